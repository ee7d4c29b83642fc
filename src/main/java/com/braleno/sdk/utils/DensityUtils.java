/*
 * Converts dp to pixels by scaling with densityDpi over the 160 dpi baseline, so 10 dp at 480 dpi
 * gives 30 px.
 */
package com.braleno.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static float dpToPx(int dp, Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) * dp;
    }
}
