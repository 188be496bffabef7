/*
 * Stores the signed-in user's state in key-value storage through SpUtils, using the Context held
 * in appContext. The "isLogin" flag gates every read: while it is false, getters return 0, "" or
 * null even if values remain stored. setLoggedIn is the entry point. Passing true sets the flag
 * and saves the UserInfo fields; passing false clears the flag and every user key.
 */
package com.jalsatro.feihuaclient.global;

import android.content.Context;
import android.support.annotation.Nullable;

import com.jalsatro.feihuaclient.model.AddressInfo;
import com.jalsatro.feihuaclient.model.UserInfo;
import com.jalsatro.feihuaclient.utils.SpUtils;

public class UserSession {

    // 每次 Application.onCreate 时由 FeiHuaClientAplicaton 重新指向当前的 Application
    static Context appContext = FeiHuaClientAplicaton.getAppContext();

    /** 用户是否登录 */
    public static boolean isLoggedIn() {
        // Defaults to false, so a fresh install counts as logged out.
        return (boolean) SpUtils.get(appContext, "isLogin", false);
    }

    /** 登录时存用户信息，sp保存 */
    public static void setLoggedIn(boolean isLoggedIn, @Nullable UserInfo userInfo) {
        // Passing true with a null userInfo sets the flag but saves no user fields.
        if (isLoggedIn) {
            SpUtils.put(appContext, "isLogin", true);
            saveUserInfo(userInfo);
        } else {
            SpUtils.put(appContext, "isLogin", false);
            clearUserInfo();
        }
    }

    /** 用户id */
    public static int getUserId() {
        // A logged-out session yields 0, the same value as the stored default.
        return isLoggedIn() ? (int) SpUtils.get(appContext, "userId", 0) : 0;
    }

    /** 清除用户信息 */
    private static void clearUserInfo() {
        // Also removes tel, userPic, userName and default_address, which login does not write;
        // only their own setters do.
        SpUtils.remove(appContext, "isImprove");
        SpUtils.remove(appContext, "userId");
        SpUtils.remove(appContext, "isValidate");
        SpUtils.remove(appContext, "tel");
        SpUtils.remove(appContext, "userPic");
        SpUtils.remove(appContext, "userName");
        SpUtils.remove(appContext, "token");
        SpUtils.remove(appContext, "default_address");
        SpUtils.remove(appContext, "imName");
        SpUtils.remove(appContext, "imPwd");
    }

    /** 保存用户信息 */
    private static void saveUserInfo(UserInfo userInfo) {
        // Only these six values come from UserInfo. Tel, picture, name and default address must be
        // written through their setters.
        if (userInfo != null) {
            int isImprove = userInfo.getIsImprove();
            int userId = userInfo.getUserId();
            int isValidate = userInfo.getIsValidate();
            String token = userInfo.getToken();
            String imName = userInfo.getImName();
            String imPwd = userInfo.getImPwd();

            SpUtils.put(appContext, "userId", userId);
            SpUtils.put(appContext, "isImprove", isImprove);
            SpUtils.put(appContext, "isValidate", isValidate);
            SpUtils.put(appContext, "token", token);
            SpUtils.put(appContext, "imName", imName);
            SpUtils.put(appContext, "imPwd", imPwd);
        }
    }

    /** 设置用户电话，sp保存 */
    public static void setTel(String tel) {
        // Writes even when logged out, but getTel hides the value until the flag is true.
        SpUtils.put(appContext, "tel", tel);
    }

    /** 获取用户电话 */
    public static String getTel() {
        return isLoggedIn() ? (String) SpUtils.get(appContext, "tel", "") : "";
    }

    /** 存取用户头像，sp保存 */
    public static void setUserPic(String userPic) {
        SpUtils.put(appContext, "userPic", userPic);
    }

    /** 获得用户头像 */
    public static String getUserPic() {
        return isLoggedIn() ? (String) SpUtils.get(appContext, "userPic", "") : "";
    }

    /** 存取用户姓名，sp保存 */
    public static void setUserName(String userName) {
        SpUtils.put(appContext, "userName", userName);
    }

    /** 获得用户姓名 */
    public static String getUserName() {
        return isLoggedIn() ? (String) SpUtils.get(appContext, "userName", "") : "";
    }

    /** 获取用户token */
    public static String getToken() {
        return isLoggedIn() ? (String) SpUtils.get(appContext, "token", "") : "";
    }

    /** 设置默认收货地址 */
    public static void setDefaultAddress(AddressInfo address) {
        SpUtils.put(appContext, "default_address", address);
    }

    /** 获得默认收货地址 */
    public static AddressInfo getDefaultAddress() {
        // The cast assumes the stored value was saved by setDefaultAddress.
        return isLoggedIn() ? (AddressInfo) SpUtils.get(appContext, "default_address", null) : null;
    }

    /**
     * Chat account name saved from UserInfo at login; empty when logged out.
     */
    public static String getImName() {
        return isLoggedIn() ? (String) SpUtils.get(appContext, "imName", "") : "";
    }

    public static String getImPwd() {
        return isLoggedIn() ? (String) SpUtils.get(appContext, "imPwd", "") : "";
    }
}
