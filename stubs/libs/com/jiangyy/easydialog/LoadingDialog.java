/* Stand-in for EasyDialog (com.jiangyy.easydialog): LoadingDialog as a plain ProgressDialog; only the members this app calls. */
package com.jiangyy.easydialog;

import android.app.ProgressDialog;
import android.content.Context;

/** 转圈加文字的等待框；Builder 持有同一个对话框，可反复 show / dismiss */
public class LoadingDialog extends ProgressDialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final LoadingDialog dialog;

        public Builder(Context context) {
            dialog = new LoadingDialog(context);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** 等待框上显示的文字 */
        public Builder setTitle(CharSequence title) {
            dialog.setMessage(title);
            return this;
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }
}
