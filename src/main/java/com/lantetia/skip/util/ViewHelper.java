/*
 * Both setters scale the screen width in pixels and write the result into the view's existing
 * layout params.
 */
package com.lantetia.skip.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views as a fraction of the screen width, so equal fractions give square views.
 */
public class ViewHelper {

    public static void setWidth(Context context, View view, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (screenWidth(context) * scale);
        view.setLayoutParams(params);
    }

    public static void setHeight(Context context, View view, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Height also comes from the width, so setWidth and setHeight with 0.25 on a 1080-pixel
        // screen give a 270 by 270 view.
        params.height = (int) (screenWidth(context) * scale);
        view.setLayoutParams(params);
    }

    private static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
