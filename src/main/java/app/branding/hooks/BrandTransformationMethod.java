package app.branding.hooks;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import app.branding.BrandingApplication;

/** Shows the new brand names while the TextView keeps its stored text. */
public final class BrandTransformationMethod implements TransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return BrandingApplication.replaceBrandNames(source.toString());
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
