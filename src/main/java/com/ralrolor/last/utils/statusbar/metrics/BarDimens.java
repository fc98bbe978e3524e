package com.ralrolor.last.utils.statusbar.metrics;

import android.content.Context;

/**
 * Heights of the system bars in px, from the framework dimens; 0 where the system has none.
 */
public final class BarDimens {

    public static int getStatusBarHeight(Context context) {
        return getAndroidDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getAndroidDimen(context, "navigation_bar_height");
    }

    private static int getAndroidDimen(Context context, String name) {
        // getIdentifier gives 0 for a dimen the framework lacks, so such a bar counts as 0 px.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
