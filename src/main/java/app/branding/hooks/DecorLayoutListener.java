package app.branding.hooks;

import android.view.View;
import android.view.ViewTreeObserver;

import app.branding.BrandingApplication;

/** Brands the decor view again on each layout pass, so text set or views added later are branded too. */
public final class DecorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View decorView;

    public DecorLayoutListener(View decorView) {
        this.decorView = decorView;
    }

    @Override
    public void onGlobalLayout() {
        BrandingApplication.applyBranding(this.decorView);
    }
}
