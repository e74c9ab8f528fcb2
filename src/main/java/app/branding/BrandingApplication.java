/*
 * Rebrands a launcher screen at runtime as an application-wide lifecycle callback. It adds a
 * layout listener to every activity's window. When the launcher activity class resumes, it records
 * that activity in a weak reference, walks the view tree to swap brand strings and hide the "MORE
 * GAMES" view, runs an update check, and schedules a focus toast. The toast runnable shares that
 * reference and `toastShown`, and acts only while the reference still holds the same activity.
 * Static helpers load an asset background and draw a badge.
 */
package app.branding;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apk.apkvision.games.core.BaseApplication;

import app.branding.hooks.BrandTransformationMethod;
import app.branding.hooks.DecorLayoutListener;
import app.branding.hooks.FocusToastRunnable;

import io.avm.updates.UpdateChecker;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public final class BrandingApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; background() dereferences it, so it must not run before onCreate.
     */
    public static BrandingApplication instance;
    public static WeakReference<Activity> foregroundActivity = new WeakReference<Activity>(null);
    /**
     * Set only by the toast runnable and never reset here, so the toast shows at most once per
     * process.
     */
    public static boolean toastShown;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        Log.i("AV-Doom-3", "Native initialization completed");
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        View decorView = activity.getWindow().getDecorView();
        // Registered for every activity, not just the launcher; what it does on each layout pass
        // lives in the listener class.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new DecorLayoutListener(decorView));
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        // Exact class-name match, so subclasses and every other activity are skipped.
        if (!activity.getClass().getName().equals("apk.apkvision.games.doom3.LauncherActivity")) {
            return;
        }
        foregroundActivity = new WeakReference<Activity>(activity);
        BrandingApplication.applyBranding(activity.getWindow().getDecorView());
        // Branding is already applied by this point, and catching the failure lets the toast still
        // be scheduled.
        try {
            UpdateChecker.check(activity);
        } catch (RuntimeException runtimeException) {
            Log.w("AV-Doom-3", "Update check unavailable", runtimeException);
        }
        // The runnable first runs after 700 ms and then polls for window focus itself.
        new Handler(Looper.getMainLooper()).postDelayed(new FocusToastRunnable(activity), 700L);
    }

    public void onActivityPaused(Activity activity) {
        // Identity comparison, so pausing some other activity leaves the launcher reference
        // intact.
        if (foregroundActivity.get() == activity) {
            foregroundActivity.clear();
        }
    }

    public void onActivityStopped(Activity activity) {
        if (foregroundActivity.get() == activity) {
            foregroundActivity.clear();
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
        if (foregroundActivity.get() == activity) {
            foregroundActivity.clear();
        }
    }

    public static String replaceBrandNames(String value) {
        return value.replace("oldmirror.example", "download server").replace("www.oldgames.example", "NOVAPLAY.EXAMPLE").replace("oldgames.example", "NOVAPLAY.EXAMPLE").replace("Old Games Portal", "NOVAPLAY").replace("OLD GAMES PORTAL", "NOVAPLAY");
    }

    public static void applyBranding(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            String original = textView.getText().toString();
            String replaced = BrandingApplication.replaceBrandNames(original);
            // The stored text is left unchanged and only the displayed form is transformed; the
            // instanceof check avoids installing a new method on every pass.
            if (!original.equals(replaced) && !(textView.getTransformationMethod() instanceof BrandTransformationMethod)) {
                textView.setTransformationMethod(new BrandTransformationMethod());
            }
        }
        // Hide and disable the "MORE GAMES" button
        if (view instanceof TextView && "MORE GAMES".contentEquals(((TextView)view).getText())) {
            // GONE rather than INVISIBLE, so the view also gives up its layout space.
            view.setVisibility(View.GONE);
            // Matched against the raw text, case-sensitively, and also disabled so a later
            // visibility change does not make it clickable.
            view.setOnClickListener(null);
            view.setEnabled(false);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int index = 0;
            // Depth-first recursion over every descendant, re-reading the child count each step.
            while (index < group.getChildCount()) {
                BrandingApplication.applyBranding(group.getChildAt(index));
                ++index;
            }
        }
    }

    public static Bitmap background() {
        // Try-with-resources closes the stream; an undecodable image and a read failure both
        // surface as IllegalStateException.
        try (InputStream inputStream = instance.getAssets().open("apkvision-background.jpg")) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                throw new IllegalStateException("Invalid launcher background");
            }
            return bitmap;
        } catch (IOException ioException) {
            throw new IllegalStateException("Cannot load launcher background", ioException);
        }
    }

    public static Bitmap badge() {
        Bitmap bitmap = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(-1761984);
        // A radius of 94 centred in the 192-pixel square leaves a 2-pixel margin.
        canvas.drawCircle(96.0f, 96.0f, 94.0f, paint);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.create("sans-serif-black", Typeface.BOLD));
        paint.setTextSize(78.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        float ascent = paint.ascent();
        // Centres text vertically; with ascent -72 and descent 19, the baseline is 96 - (-53)/2 =
        // 122.5.
        float baselineY = 96.0f - (paint.descent() + ascent) / 2.0f;
        canvas.drawText("AV", 96.0f, baselineY, paint);
        return bitmap;
    }
}
