package com.jalsatro.feihuaclient.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口工具：同一时间只显示一个 PopupWindow
 */
public class PopupUtils {

    /** 当前的弹窗 */
    public static PopupWindow popupWindow;
    /** 与 popupWindow 是同一个弹窗 */
    public static PopupWindow dialog;

    /**
     * 显示弹窗
     *
     * @param parentViewId      弹窗依附的 view：Gravity.TOP 时显示在它下方，其它时在它里面按 gravity 显示
     * @param contentView       弹窗内容
     * @param outsideCancelable 点击弹窗外部是否关闭
     * @param dismissListener   关闭时回调，可为 null
     */
    public static void showPopup(Activity activity, int parentViewId, int gravity, View contentView,
                                 boolean outsideCancelable, PopupWindow.OnDismissListener dismissListener) {
        dismissPopup();
        // the same content view is reused for every show
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        View parent = activity.findViewById(parentViewId);
        PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, outsideCancelable);
        window.setOutsideTouchable(outsideCancelable);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(dismissListener);
        popupWindow = window;
        dialog = window;
        if (gravity == Gravity.TOP) {
            window.showAsDropDown(parent);
        } else {
            window.showAtLocation(parent, gravity, 0, 0);
        }
    }

    public static void showPopup(Activity activity, int parentViewId, int gravity, View contentView,
                                 boolean outsideCancelable) {
        showPopup(activity, parentViewId, gravity, contentView, outsideCancelable, null);
    }

    /** 关闭当前弹窗 */
    public static void dismissPopup() {
        if (popupWindow != null) {
            PopupWindow window = popupWindow;
            popupWindow = null;
            dialog = null;
            window.dismiss();
        }
    }

    public static void dismiss() {
        dismissPopup();
    }
}
