/*
 * Builds rounded top-to-bottom gradient backgrounds whose colours come from array resources chosen
 * by a progress percentage.
 */
package com.privatix.sophy.app.util;

import android.graphics.drawable.GradientDrawable;

import com.privatix.sophy.app.R;

public class ColorUtils {

    public static GradientDrawable generateGradientDrawable(int[] colors) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setDither(true);
        // Reads the radius through AppManager's context, so AppManager.init must have run first.
        gd.setCornerRadius(AppManager.getContext().getResources().getDimensionPixelSize(R.dimen.cell_corner_radius));
        return gd;
    }

    /**
     * The bands are below 25 (negatives included) yellow, 25 to 49 gray, 50 to 74 blue, and 75 or
     * more green; 60 gives blue, and 100 or more stays green.
     */
    public static int[] getColorArrayForProgress(int progressInPercentage) {
        if (progressInPercentage >= 25 && progressInPercentage < 50) {
            return AppManager.getContext().getResources().getIntArray(R.array.gray_gradient);
        } else if (progressInPercentage >= 50 && progressInPercentage < 75) {
            return AppManager.getContext().getResources().getIntArray(R.array.blue_gradient);
        } else if (progressInPercentage >= 75) {
            return AppManager.getContext().getResources().getIntArray(R.array.green_gradient);
        }
        return AppManager.getContext().getResources().getIntArray(R.array.yellow_gradient);
    }

    public static GradientDrawable getBackgroundDrawableForPatientProgress(int progressInPercentage) {
        return generateGradientDrawable(getColorArrayForProgress(progressInPercentage));
    }
}
