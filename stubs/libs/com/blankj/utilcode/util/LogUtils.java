/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util.LogUtils): debug logs to logcat, tagged with the
   caller's class; only the members this app calls. */
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(Object... contents) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        String tag = className.substring(className.lastIndexOf('.') + 1);
        int inner = tag.indexOf('$');
        if (inner > 0) {
            tag = tag.substring(0, inner);
        }
        StringBuilder sb = new StringBuilder();
        if (contents == null) {
            sb.append("null");
        } else {
            for (int i = 0; i < contents.length; i++) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(contents[i]);
            }
        }
        Log.d(tag, caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") " + sb);
    }
}
