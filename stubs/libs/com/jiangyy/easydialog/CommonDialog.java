/* Stand-in for EasyDialog (com.jiangyy.easydialog): CommonDialog as a plain AlertDialog; only the members this app calls. */
package com.jiangyy.easydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** 标题、内容和两个按钮的提示框；点任一按钮先关闭对话框，再调用对应的监听器（可为 null） */
public class CommonDialog {

    public static class Builder {

        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final View.OnClickListener listener) {
            builder.setPositiveButton(text, (dialog, which) -> {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            });
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final View.OnClickListener listener) {
            builder.setNegativeButton(text, (dialog, which) -> {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            });
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
