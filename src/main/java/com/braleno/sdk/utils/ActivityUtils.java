/*
 * Activity helpers that check lifecycle state, add views over the content, check manifest
 * registration and test whether the content view is showing.
 */
package com.braleno.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ActivityUtils {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isActivityDestroyed(Activity activity) {
        // A null or finishing activity counts as destroyed; isDestroyed exists only from API 17,
        // so older devices rely on isFinishing alone.
        return activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    public static void addFullScreenView(Activity activity, View view) {
        addViewToActivity(activity, view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void addViewToActivity(Activity activity, View view, ViewGroup.LayoutParams layoutParams) {
        if (activity != null) {
            activity.addContentView(view, layoutParams);
        }
    }

    public static boolean isActivityRegistered(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        // resolveActivity returns null when nothing matches this explicit intent, which means the
        // class is not declared in the manifest.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (resolveInfo != null);
    }

    public static boolean isContentVisible(Activity activity) {
        View contentView = activity.findViewById(android.R.id.content);
        // Falls back to searching from the window's decor view; the result is false if no view is
        // found or if the view or an ancestor is not visible.
        if (contentView == null)
            contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return contentView != null && contentView.isShown();
    }
}
