/* Stand-in for StatusBarUtil (com.jaeger.library): sets the window's status bar colour; only the members this app calls. */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /** 状态栏设为给定颜色 */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Sets the colour unchanged. StatusBarUtil's setColor first lays its default translucent
        // dark mask over the colour, and on KitKat, which lacks setStatusBarColor, it draws a
        // coloured view instead.
        window.setStatusBarColor(color);
    }

    /** 状态栏设为给定颜色，不加半透明遮罩（这个替身的 setColor 本来也不加） */
    public static void setColorNoTranslucent(Activity activity, int color) {
        setColor(activity, color);
    }

    /**
     * 内容延伸到状态栏下面（适合顶部是图片的页面），状态栏为透明度 statusBarAlpha 的黑色；
     * needOffsetView 不为 null 时，它的上边距加上状态栏高度，避免被状态栏盖住。
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (needOffsetView != null && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            params.topMargin += height;
            needOffsetView.setLayoutParams(params);
        }
    }

    /** 同 setTranslucentForImageView，用于页面内容在 Fragment 里的 Activity */
    public static void setTranslucentForImageViewInFragment(Activity activity, int statusBarAlpha, View needOffsetView) {
        setTranslucentForImageView(activity, statusBarAlpha, needOffsetView);
    }
}
