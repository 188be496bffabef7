/* Stand-in for the Hyphenate (环信) IM SDK (com.hyphenate.chat): the IM service can't be had here, so this is a
 * plain in-memory one: any non-empty user name and password log in, conversations and messages live in
 * EMChatManager; answers come on the main thread. Only the members this app and the EaseUI stand-in call. */
package com.hyphenate.chat;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.util.EasyUtils;

public class EMClient {
    private static EMClient instance;
    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public void init(Context context, EMOptions options) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app instanceof Application) {
            EasyUtils.track((Application) app);
        }
    }

    /** Empty names or passwords are refused at once, as the SDK checks them before asking the service. */
    public void login(final String userName, String password, final EMCallBack callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.onError(101, "Invalid user name");  // EMError.INVALID_USER_NAME
            return;
        }
        if (TextUtils.isEmpty(password)) {
            callback.onError(102, "Invalid password");  // EMError.INVALID_PASSWORD
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (currentUser != null) {
                    callback.onError(200, "User is already login");  // EMError.USER_ALREADY_LOGIN
                } else {
                    currentUser = userName;
                    callback.onSuccess();
                }
            }
        });
    }

    /** Returns 0 (EMError.EM_NO_ERROR). */
    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
