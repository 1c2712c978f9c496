// Stand-in for the vendor SDK's (com.xh.xhcore) density adaptation: a custom density replaces the
// app's display density (font scale follows it when system font size changes are forbidden) and
// setDefault puts the adapted values onto an activity.
package com.xh.xhcore.common.util;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.xh.xhcore.common.config.DensityConfigBuilder;

public class DensityUtil {
    private static float sDensity = -1;
    private static float sScaledDensity = -1;

    public static void init(Application application, DensityConfigBuilder builder) {
        if (builder == null || builder.getCustomDensity() <= 0) {
            return;
        }
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        float fontScale = application.getResources().getConfiguration().fontScale;
        sDensity = builder.getCustomDensity();
        sScaledDensity = builder.isForbidFontSizeChangeBySystem() ? sDensity : sDensity * fontScale;
        apply(metrics);
    }

    public static void setDefault(Activity activity) {
        if (sDensity > 0) {
            apply(activity.getResources().getDisplayMetrics());
        }
    }

    private static void apply(DisplayMetrics metrics) {
        metrics.density = sDensity;
        metrics.scaledDensity = sScaledDensity;
        metrics.densityDpi = (int) (sDensity * DisplayMetrics.DENSITY_DEFAULT);
    }
}
