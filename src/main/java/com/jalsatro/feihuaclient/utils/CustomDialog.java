/*
 * A Dialog whose content and settings come from CustomDialogBuilder. build creates the dialog and
 * applies the content view. It then sets the width and height in dp when they are non-zero, the
 * two cancel flags, the click listener and the gravity. The listener is attached to every leaf
 * view of the content tree, so callers tell buttons apart by view id inside onViewClick.
 */
package com.jalsatro.feihuaclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义弹框
 */
public class CustomDialog extends Dialog {

    /**
     * Kept so click binding can walk the tree that was set as content.
     */
    private View contentView;

    /**
     * Private, so dialogs are created only through the builder.
     */
    private CustomDialog(Context context) {
        super(context);
    }

    private void applyContentView(View view) {
        contentView = view;
        setContentView(view);
    }

    /**
     * 设置弹框宽度(单位:dp)
     * @param width
     */
    public void setWidthDp(int width){
        // Converts dp through DimenUtils, so 270 dp at density 2 gives 540 px.
        getWindow().getAttributes().width = DimenUtils.dpToPx(getContext(),width);
    }

    /**
     * 设置弹框高度(单位:dp)
     * @param height
     */
    public void setHeightDp(int height){
        getWindow().getAttributes().height = DimenUtils.dpToPx(getContext(),height);
    }

    public void setDismissable(boolean cancelable){
        setCancelable(cancelable);
    }

    public void setOutsideTouchCancelable(boolean cancelable){
        setCanceledOnTouchOutside(cancelable);
    }

    public void setGravityFlag(int gravity){
        getWindow().setGravity(gravity);
    }

    /**
     * Requires the content view to exist already, and build applies it first. A null listener
     * leaves the views without listeners.
     */
    public void setButtonClickListener(ViewClickListener viewClickListener) {
        if (contentView == null) {
            throw new RuntimeException("请先调用setContentView(View view)");
        }
        if (viewClickListener != null) {
            bindClickListeners(contentView,viewClickListener);
        }
    }

    /**
     * Recurses through ViewGroups and attaches the listener only to non-group views. Setting a
     * listener also makes plain text views clickable.
     */
    private void bindClickListeners(View view,ViewClickListener viewClickListener) {
        if (view instanceof ViewGroup) {
            View child ;
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                child = viewGroup.getChildAt(index);
                bindClickListeners(child,viewClickListener);
            }
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewClickListener != null)
                        viewClickListener.onViewClick(v,CustomDialog.this);
                }
            });
        }
    }

    public interface ViewClickListener{
        void onViewClick(View v,CustomDialog dialog);
    }

    /**
     * Defaults: cancelable both ways, centered, and width and height 0, which means the window
     * keeps its own size.
     */
    public static class CustomDialogBuilder{

        private Context context;
        private View view;
        private int height;
        private int width;
        private ViewClickListener clickListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private int gravity = Gravity.CENTER;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        private View getView() {
            return view;
        }

        public CustomDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Inflating with a null parent drops the layout parameters of the layout's root.
         */
        public CustomDialogBuilder setLayoutResId(int layoutResId){
            this.view = LayoutInflater.from(context).inflate(layoutResId, null, false);
            return this;
        }

        private int getHeight() {
            return height;
        }

        public CustomDialogBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        private int getWidth() {
            return width;
        }

        public CustomDialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        private ViewClickListener getClickListener(){
            return clickListener;
        }

        public CustomDialogBuilder setClickListener(ViewClickListener clickListener){
            this.clickListener = clickListener;
            return this;
        }


        private boolean isCancelable() {
            return cancelable;
        }

        public CustomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        private boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public CustomDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        private int getGravity() {
            return gravity;
        }

        public CustomDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The order matters: the content view must be applied before setButtonClickListener, which
         * throws when no view was given through setView or setLayoutResId.
         */
        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.applyContentView(getView());
            if (getHeight() != 0) {
                dialog.setHeightDp(getHeight());
            }

            if (getWidth() != 0) {
                dialog.setWidthDp(getWidth());
            }
            dialog.setOutsideTouchCancelable(isCanceledOnTouchOutside());
            dialog.setDismissable(isCancelable());
            dialog.setButtonClickListener(getClickListener());
            dialog.setGravityFlag(getGravity());
            return dialog;
        }
    }
}
