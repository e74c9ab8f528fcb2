/*
 * Polls for window focus before showing the brand toast once, giving up when the shared foreground
 * reference no longer matches or retries run out.
 */
package app.branding.hooks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.branding.BrandingApplication;

/** Shows the brand toast once the launcher activity has window focus, retrying a limited number of times. */
public final class FocusToastRunnable implements Runnable {
    public int retryCount;
    public final Activity activity;

    public FocusToastRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!BrandingApplication.toastShown && BrandingApplication.foregroundActivity.get() == this.activity && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            if (this.activity.hasWindowFocus()) {
                Toast.makeText(this.activity, "NOVAPLAY.EXAMPLE", Toast.LENGTH_LONG).show();
                BrandingApplication.toastShown = true;
                return;
            }
            // Post-increment checks values 0 to 19, so at most 20 reposts at 250 ms apart, roughly
            // five seconds.
            if (this.retryCount++ < 20) {
                new Handler(Looper.getMainLooper()).postDelayed(this, 250L);
            }
        }
    }
}
