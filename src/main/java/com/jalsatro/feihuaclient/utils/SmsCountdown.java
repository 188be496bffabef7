/*
 * Drives one send-code countdown on a TextView through static state. start replaces any running
 * timer. Each tick disables the view, shows the whole seconds left and records the remaining
 * milliseconds. pause cancels the timer but keeps it, so resume can start a new timer from
 * lastTick with the same interval. onFinish re-enables the view and clears the timer.
 */
package com.jalsatro.feihuaclient.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码发送倒计时工具类
 */
public class SmsCountdown {

    private static CountdownTimer timer;
    private static TextView textView;
    private static long interval;
    /**
     * Remaining milliseconds at the last tick, used by resume as the new duration.
     */
    private static long lastTick;


    /**
     * Cancels any running countdown and starts a new one. The button text shows whole seconds,
     * for example 59999 ms shows as "(59)".
     */
    public static void start(TextView tvSend, long millisInFuture, long countDownInterval) {
        stop();
        timer  = new CountdownTimer(millisInFuture, countDownInterval);
        textView = tvSend;
        interval = countDownInterval;
        timer.start();
    }

    public static void stop() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    public static void pause() {
        if(timer != null) {
            timer.cancel();
        }
    }

    public static void resume() {
        if(timer != null) {
            // Continues from the last recorded tick, so a pause at 42000 ms resumes with about 42
            // seconds left.
            timer = new CountdownTimer(lastTick, interval);
            timer.start();
        }
    }




    static class CountdownTimer extends CountDownTimer {
        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            textView.setEnabled(false);
            lastTick = millisUntilFinished;
            textView.setText("(" + millisUntilFinished / 1000 + ") 秒后可再发送");
        }

        @Override
        public void onFinish() {
           textView.setEnabled(true);
            textView.setText("重新获取");
            // Clearing the timer makes a later pause or resume do nothing.
            timer = null;
        }
    }



}
