/*
 * Requires two back presses within two seconds to finish the activity. The first press sets
 * exitPending, shows a toast and schedules resetExitTask on the main looper after 2000 ms. A
 * second press while the flag is set cancels that reset and the toast, then finishes the activity.
 */
package com.jalsatro.feihuaclient.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

public class DoubleBackExit {

    private Handler handler;
    private boolean exitPending;  //记录标志位
    private final Activity activity;//当前activity
    private Toast toast;


    public DoubleBackExit(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
    }

    private Runnable resetExitTask = new Runnable() {
        @Override
        public void run() {
            // Runs two seconds after a first press and clears the flag, so a later press starts
            // over.
            exitPending = false;
            if(toast != null) {
                toast.cancel();
            }
        }
    };

    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(exitPending) {
                // Removing the pending reset stops it from running against an activity that is
                // finishing.
                handler.removeCallbacks(resetExitTask);

                //第二次点击时把toast隐藏
                if(toast != null) {
                    toast.cancel();
                }
                activity.finish();
                return true;
            } else {
                exitPending = true;
                if(toast == null) {
                    toast = Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT);
                }
                toast.show();
                // 2000 ms is the window in which a second press exits.
                handler.postDelayed(resetExitTask, 2000);
                return true;
            }
        }
        return false;  //事件没有处理，后续的事件处理器会继续处理
    }

    /**
     * Lets the activity hide the prompt, for example when it leaves the screen.
     */
    public void cancelToast(){
        if(toast != null) {
            toast.cancel();
        }
    }

}
