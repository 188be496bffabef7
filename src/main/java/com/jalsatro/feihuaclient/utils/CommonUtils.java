/*
 * Static helpers shared by the app's screens: number formatting, input checks that show a toast
 * and return false on bad input, a single loading dialog, a device id, handling of the
 * token-failure status, and a network-error dialog. showLoading and hideLoading share the static
 * loadingDialog and loadingImage. checkToken keeps its logout dialog in a static field between
 * calls.
 */
package com.jalsatro.feihuaclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.event.LogoutEvent;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;

public class CommonUtils {

    /**
     * Holds at most one loading dialog. showLoading creates it and hideLoading clears it.
     */
    private static DialogPlus loadingDialog;
    private static ImageView loadingImage;

    /**
     * 封装handler.post方法
     *
     * @param runnable 回调线程
     */
    public static void postToMainThread(Runnable runnable) {
        // Queues the runnable on the application's main handler, so it runs on that handler's
        // thread.
        FeiHuaClientAplicaton.mainHandler.post(runnable);
    }

    /**
     * 补足精度
     *
     * @param price 精度会缺失的浮点数
     * @return 同XXXX.XX的精度
     */
    public static String formatTwoDecimals(double price) {
        // Always prints two decimals, so 3.5 gives "3.50" and 1234.567 gives "1234.57".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(price);
    }

    /**
     * One decimal place, for example 12.34 gives "12.3".
     */
    public static String formatOneDecimal(double distance) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(distance);
    }

    /**
     * The empty check comes first, so each kind of bad input gets its own toast.
     */
    public static boolean isValidPhone(String phone) {

        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showShort("您的手机号不能为空哦");
            return false;
        }

        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShort("请输入正确的手机号码");
            return false;
        }
        return true;
    }

    public static boolean isValidCode(String code) {
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showShort("您的验证码不能为空哦");
            return false;
        }

        // isMatch must match the whole input, so exactly six digits pass: "123456" passes, while
        // "12345" and "12345a" fail.
        if (!RegexUtils.isMatch("[0-9]{6}$", code)) {
            ToastUtils.showShort("请输入6位数字验证码");
            return false;
        }
        return true;
    }


    /**
     * Inflates a fresh view and starts its animation on each call. The dialog is built only when
     * none is held, so a second call before hideLoading shows the existing dialog, while
     * loadingImage then points at the newly inflated view.
     */
    public static void showLoading(Context context) {
        View loadingView = View.inflate(context, R.layout.layout_dialog_loading, null);
        loadingImage = (ImageView) loadingView.findViewById(R.id.iv_loading);
        loadingImage.setImageResource(R.drawable.loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animationDrawable.start();

        if (loadingDialog == null) {
            // Not cancelable, so back does not close it. Only hideLoading does. The content is a
            // 100 dp square.
            loadingDialog = DialogPlus.newDialog(context)
                    .setGravity(Gravity.CENTER)
                    .setContentHolder(new ViewHolder(loadingView))
                    .setContentBackgroundResource(R.drawable.shape_loading_bg)
                    .setOverlayBackgroundResource(R.drawable.shape_loading_bg)
                    .setContentWidth(DimenUtils.dpToPx(context, 100))
                    .setContentHeight(DimenUtils.dpToPx(context, 100)).setCancelable(false)
                    .create();
        }

        loadingDialog.show();
    }




    /**
     * Nulling both fields makes the next showLoading build a new dialog with its own context.
     */
    public static void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (loadingImage != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
            animationDrawable.stop();
            loadingImage = null;
        }
    }



    /**
     * Length is checked before content, so "abc12" gets the length toast and "abc_123" gets the
     * letters-and-digits toast.
     */
    public static boolean isValidPassword(String password) {
        if (StringUtils.isEmpty(password)) {
            ToastUtils.showShort("您的密码不能为空哦");
            return false;
        } else if (StringUtils.length(password) < 6 || StringUtils.length(password) > 12) {
            ToastUtils.showShort("请输入6-12位长度的密码");
            return false;
        }

        if (!RegexUtils.isMatch("^[A-Za-z0-9]{6,12}$", password)) {
            ToastUtils.showShort("请输入6-12位由字母、数字组成的密码");
            return false;
        }

        return true;
    }

    /**
     * Both entries pass the same empty, length and character checks before they are compared, so a
     * mismatch toast only appears for two otherwise valid passwords.
     */
    public static boolean isPasswordConfirmed(String password, String passwordConfirm) {
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(passwordConfirm)) {
            ToastUtils.showShort("您的密码不能为空哦");
            return false;
        } else if (StringUtils.length(password) < 6 || StringUtils.length(password) > 12
                || StringUtils.length(passwordConfirm) < 6 || StringUtils.length(passwordConfirm) > 12) {
            ToastUtils.showShort("请输入6-12位长度的密码");
            return false;
        }

        if (!RegexUtils.isMatch("^[A-Za-z0-9]{6,12}$", password)
                || !RegexUtils.isMatch("^[A-Za-z0-9]{6,12}$", passwordConfirm)) {
            ToastUtils.showShort("请输入6-12位由字母、数字组成的密码");
            return false;
        }

        if (!TextUtils.equals(password, passwordConfirm)) {
            ToastUtils.showShort("两次输入的密码不一致");
            return false;
        }


        return true;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        // When both values are non-empty, the id is the Android ID followed by the MAC with its
        // colons removed, so "AA:BB" becomes "AABB". Otherwise the stored phone number is appended
        // to the Android ID instead.
        String androidID = DeviceUtils.getAndroidID();
        String mac = DeviceUtils.getMacAddress();
        String uniqueId = null;
        if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(androidID)) {
            uniqueId = androidID + mac.replace(":", "");
        } else {
            uniqueId = androidID + UserSession.getTel();
        }
        return uniqueId;
    }

    /**
     * Kept between calls so repeated token failures show the same dialog rather than stacking new
     * ones.
     */
    private static CustomDialog forceLogoutDialog;

    /**
     * 验证token是否有效
     *
     * @param status 服务端返回的信息
     * @param context 上下文
     * @return true:有效，false:无效
     */
    public static boolean checkToken(String status, Context context) {
        // Only the exact text "token校验失败" counts as invalid. Empty or any other status returns
        // true.
        if(TextUtils.isEmpty(status)) {
            return true;
        } else if(TextUtils.equals(status, "token校验失败")) {
            if(forceLogoutDialog == null) {
                // The width 270 is in dp, converted by CustomDialog. The dialog cannot be
                // cancelled by back or by an outside touch, so confirming is the only way out.
                forceLogoutDialog = new CustomDialog.CustomDialogBuilder(context).setLayoutResId(R.layout.
                        dialog_forcelogout).setWidth(270).setCancelable(false).setCanceledOnTouchOutside(false).setClickListener(new CustomDialog.ViewClickListener() {
                    @Override
                    public void onViewClick(View view, CustomDialog dialog) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                //关闭最上层的非主页activity，然后跳转到登录页面
                                Activity lastActivity = ActivityUtils.getTopActivity();
                                // Closes the top activity unless its simple class name is
                                // MainActivity, so the main screen stays under the login page.
                                if(lastActivity != null &&
                                        !TextUtils.equals("MainActivity", lastActivity.getClass().getSimpleName())) {
                                    lastActivity.finish();
                                }
                                // Uses the context from the checkToken call that built this
                                // dialog.
                                context.startActivity(new Intent(context, LoginActivity.class));
                                UserSession.setLoggedIn(false, null);
                                //发出退出登录事件
                                EventBus.getDefault().post(new LogoutEvent());
                                // Cleared so the next token failure builds a fresh dialog with its
                                // caller's context.
                                forceLogoutDialog = null;
                                break;
                            default:
                                break;
                        }
                    }
                }).build();
            }
            forceLogoutDialog.show();
            return false;
        } else {
            return true;
        }

    }


    /**
     * 显示网络出错弹框，确认后关闭当前页面
     */
    public static void showNetError(final Activity activity) {
        // Builds a new dialog on every call. Confirming dismisses it and finishes the given
        // activity.
        DialogPlus.newDialog(activity).setGravity(Gravity.CENTER).setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_neterror))
                .setContentWidth(DimenUtils.dpToPx(FeiHuaClientAplicaton.getApplication(), 270)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_confirm:
                        dialog.dismiss();
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }).setOnDismissListener(new com.orhanobut.dialogplus.OnDismissListener() {
            @Override
            public void onDismiss(DialogPlus dialog) {
            }
        }).create().show();
    }

    /**
     * 判断是否已经登录
     */
    public static boolean isLoggedIn(){
        // Delegates to UserSession.
        return UserSession.isLoggedIn();
    }
}
