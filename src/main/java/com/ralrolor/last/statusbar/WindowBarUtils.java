package com.ralrolor.last.statusbar;

import android.os.Build;
import android.view.Window;

/**
 * 设置状态栏和导航栏的颜色和透明与否
 */

public final class  WindowBarUtils{

    /**
     * Never read or written by the code shown here.
     */
    private static int defaultFlag = -1;
    /**
     * 可以修改statusbar颜色和navigationbar的颜色，提供了状态栏和导航栏的透明与否设置（根据android机型定制化透明能力）
     * @param window 窗口
     * @param statusBarColor 状态栏的颜色
     * @param navigationBarColor 导航栏的颜色
     */
    public static void setBarAppearance(Window window, Integer statusBarColor, Integer navigationBarColor) {
        // Null for both "below" flags leaves any tags stored by an earlier call on the content
        // view unchanged.
        setBarAppearance(window,statusBarColor,navigationBarColor,null,null);
    }

    /**
     * 可以修改statusbar颜色和navigationbar的颜色，提供了状态栏和导航栏的透明与否设置（根据android机型定制化透明能力）
     * @param window 窗口
     * @param statusBarColor 状态栏的颜色
     * @param navigationBarColor 导航栏的颜色
     * @param statusBarBelow 状态栏是否在view的下面
     * @param navigationBarBelow 导航栏是否在view的下面
     */
    public static void setBarAppearance(Window window, Integer statusBarColor, Integer navigationBarColor,Boolean statusBarBelow,Boolean navigationBarBelow) {
        // A null window is ignored.
        if(window ==null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 (the minSdk) the bar colours can be set directly.
            LollipopBarHelper.applyLollipopBars(window,statusBarColor,navigationBarColor,statusBarBelow,navigationBarBelow);
        }
    }

}
