/*
 * Robolectric tests of the branding application, run against the application the manifest starts,
 * a LauncherActivity that each test fills with its own views, and the paused main looper. The
 * helpers build and resume a launcher that shows given views, read what a TextView displays
 * through its transformation, advance delayed main-thread work, and search the captured log. Two
 * pieces of state outlive a single test and are reset around each one: the static toastShown flag
 * and the avm.updates.latest system property that UpdateChecker reads as the server's answer.
 */
package app.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import apk.apkvision.games.doom3.LauncherActivity;

import app.branding.hooks.BrandTransformationMethod;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics gives real pixel data, so the badge test can read exact colours from the drawn
 * bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandingApplicationTest {
    @Before
    public void resetToast() {
        // The flag is static, so a toast shown in an earlier test would otherwise block the toast
        // a later test expects.
        BrandingApplication.toastShown = false;
    }

    @After
    public void clearUpdateServer() {
        // With the property absent, UpdateChecker.check throws, which is the unreachable-server
        // case; clearing it keeps the "2" set in one test from reaching the others.
        System.clearProperty("avm.updates.latest");
    }

    /**
     * Returns the same view with its own type, so views can be built inline inside argument lists.
     */
    private static <T extends TextView> T text(T view, String value) {
        view.setText(value);
        return view;
    }

    // What the view displays: its text through the installed transformation.
    private static String shown(TextView view) {
        return view.getTransformationMethod().getTransformation(view.getText(), view).toString();
    }

    /**
     * The main looper is paused, so posted and delayed tasks run only when this advances the
     * clock.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    /**
     * The content view is set between create and start, so the views are already attached when the
     * resume callbacks run; visible() attaches the window so layout passes happen.
     */
    private static ActivityController<LauncherActivity> launcherShowing(View... views) {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).create();
        LinearLayout root = new LinearLayout(controller.get());
        for (View view : views) {
            root.addView(view);
        }
        controller.get().setContentView(root);
        return controller.start().resume().visible();
    }

    @Test
    public void startsFromManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BrandingApplication);
        assertSame(RuntimeEnvironment.getApplication(), BrandingApplication.instance);
        assertTrue(logged("AV-Doom-3", "Native initialization completed"));
    }

    @Test
    public void brandsLauncherOnResume() {
        Context app = RuntimeEnvironment.getApplication();
        TextView portal = text(new TextView(app), "Old Games Portal");
        TextView site = text(new TextView(app), "Visit www.oldgames.example");
        FrameLayout child = new FrameLayout(app);
        child.addView(site);
        TextView plain = text(new TextView(app), "Play");
        Button more = text(new Button(app), "MORE GAMES");
        more.setOnClickListener(view -> { });
        launcherShowing(portal, child, plain, more);

        assertEquals("NOVAPLAY", shown(portal));
        assertEquals("Visit NOVAPLAY.EXAMPLE", shown(site));
        assertEquals("Old Games Portal", portal.getText().toString());
        // Text without a brand name gets no BrandTransformationMethod.
        assertFalse(plain.getTransformationMethod() instanceof BrandTransformationMethod);
        assertEquals(View.GONE, more.getVisibility());
        assertFalse(more.isEnabled());
        assertFalse(more.hasOnClickListeners());
    }

    @Test
    public void brandsViewsAddedLaterAndOtherActivities() {
        Context app = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(app);
        launcherShowing(root);
        TextView late = text(new TextView(app), "OLD GAMES PORTAL");
        Button more = text(new Button(app), "MORE GAMES");
        root.addView(late);
        root.addView(more);
        TextView elsewhere = text(new TextView(app), "oldgames.example");
        // A plain Activity is used here, so branding is expected beyond the launcher; idling lets
        // the layout passes reach both the late views and this one.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(elsewhere);
        idle(100);

        assertEquals("NOVAPLAY", shown(late));
        assertEquals("NOVAPLAY.EXAMPLE", shown(elsewhere));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void unreachableUpdateServerIsLoggedAndBrandingGoesOn() {
        TextView portal = text(new TextView(RuntimeEnvironment.getApplication()), "Old Games Portal");
        launcherShowing(portal);
        // No property is set, so the check throws; the test expects a log entry and branding that
        // still applies.
        assertTrue(logged("AV-Doom-3", "Update check unavailable"));
        assertEquals("NOVAPLAY", shown(portal));
    }

    @Test
    public void newerVersionIsReported() {
        // The assertion relies on the installed version code being below 2.
        System.setProperty("avm.updates.latest", "2");
        launcherShowing();
        assertTrue(logged("UpdateChecker", "Update available: 2"));
    }

    @Test
    public void toastWaitsForFocusAndShowsOnce() {
        ActivityController<LauncherActivity> launcher = launcherShowing();
        // The launcher is resumed but has no window focus yet, so no toast is expected.
        idle(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        launcher.windowFocusChanged(true);
        idle(250);
        assertEquals("NOVAPLAY.EXAMPLE", ShadowToast.getTextOfLatestToast());
        // A second resume must not show the toast again.
        launcher.pause().resume();
        idle(1000);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void noToastForPausedLauncherOrAfterRetries() {
        launcherShowing().pause().windowFocusChanged(true);
        idle(1000);
        ActivityController<LauncherActivity> late = launcherShowing();
        // The launcher waits 700 + 20 × 250 = 5700 ms without focus, and the test expects focus
        // that arrives after that to show nothing.
        idle(700 + 20 * 250);
        late.windowFocusChanged(true);
        idle(1000);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void onlyTheLauncherIsTracked() {
        ActivityController<LauncherActivity> launcher = launcherShowing();
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        // The plain Activity runs through its whole lifecycle without replacing the tracked
        // launcher, and pausing the launcher clears the reference.
        assertSame(launcher.get(), BrandingApplication.foregroundActivity.get());
        launcher.pause();
        assertNull(BrandingApplication.foregroundActivity.get());
    }

    @Test
    public void backgroundDecodesAsset() {
        Bitmap background = BrandingApplication.background();
        assertEquals(64, background.getWidth());
        assertEquals(36, background.getHeight());
    }

    @Test
    public void badgeDrawsCircleAndText() {
        Bitmap badge = BrandingApplication.badge();
        assertEquals(192, badge.getHeight());
        // A corner value of 0 means a fully transparent pixel outside the circle.
        assertEquals(0, badge.getPixel(0, 0));
        assertEquals(-1761984, badge.getPixel(96, 20));
        boolean white = false;
        // Pure white is -1 as an ARGB int; the test looks for at least one such pixel along the
        // middle row, where the text is drawn.
        for (int x = 40; x < 152; x++) {
            white |= badge.getPixel(x, 96) == -1;
        }
        assertTrue(white);
    }
}
