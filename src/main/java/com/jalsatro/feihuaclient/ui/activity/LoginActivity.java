/*
 * Logs a user in by phone number and password. A tap trims both inputs and checks them with the
 * CommonUtils validators, then posts them with the device id as an alias and caching off. On a
 * parsed reply the server message is shown; on success the same device id is bound as the JPush
 * alias, the sign-in is reported to analytics, UserSession is marked logged in, a ProductBean
 * event is posted and the screen closes. The other two buttons open the registration and
 * password-reset screens.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.bean.ProductBean;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.UserInfo;
import com.jalsatro.feihuaclient.utils.AppLogUtils;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEdit; // 账号编辑框
    private EditText passwordEdit; // 密码编辑框
    private TextView loginButton; // 登录按钮
    private TextView registerButton; // 注册按钮
    private TextView forgotPasswordButton; // 忘记密码按钮


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login); // 设置内容
        initViews(); // 初始化各视图控件
        initListeners(); // 初始化各监听器
    }

    @Override
    public void onContentViewSet() {
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText(getResources().getString(R.string.login));
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
    }

    /**
     * Overrides the base colour so the status bar matches this screen's light title bar.
     */
    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    /**
     * 初始化各视图控件
     */
    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.et_login_account);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        loginButton = (TextView) findViewById(R.id.tv_login_login);
        registerButton = (TextView) findViewById(R.id.tv_login_registerNewAccout);
        forgotPasswordButton = (TextView) findViewById(R.id.tv_login_forgetPassword);
    }

    /**
     * 初始化视图控件监听器
     */
    private void initListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_login:
                String account = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // Login is sent only when both checks pass; otherwise this method sends nothing
                // and shows nothing.
                if (CommonUtils.isValidPhone(account) && CommonUtils.isValidPassword(password)) {
                    login(account, password);
                }
                break;
            case R.id.tv_login_registerNewAccout:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_forgetPassword:
                // Reuses the intent variable declared in the previous case, since switch cases
                // share one scope; it opens ResetPasswordActivity directly.
                intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void login(String account, String password) {
        CommonUtils.showLoading(this);
        OkGo.<String>post(ApiUrls.LOGIN_URL)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("loginName", account)
                .params("pwd", password)
                .params("userType", 0)
                .params("alias", CommonUtils.getDeviceId())
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        // Hidden first, so the loading view is dismissed for every reply that
                        // reaches onResult, whether or not it parses.
                        CommonUtils.hideLoading();
                        Type type = new TypeToken<BaseResponseData<UserInfo>>() {
                        }.getType();
                        BaseResponseData<UserInfo> result =
                                JsonParser.parseResponse(response.body(), type);
                        // 如果服务器返回不为null
                        if (result != null) {
                            // The server message is shown for both success and failure replies.
                            ToastUtils.showShort(result.getMessage());
                            // 如果请求登录成功
                            if (result.isSuccess()) {
                                UserInfo userInfo = result.getModel();
                                // 绑定极光身份ID
                                JPushInterface.setAlias(LoginActivity.this, 0, CommonUtils.getDeviceId());
                                // The returned user id, as a string, is the profile id given to
                                // the analytics sign-in.
                                MobclickAgent.onProfileSignIn(String.valueOf(result.getModel().getUserId()));
                                UserSession.setLoggedIn(true, userInfo);
                                // 通知更新
                                EventBus.getDefault().post(new ProductBean());
                                finish();
                            }
                        }
                        // The raw body is logged after handling, including replies that failed to
                        // parse.
                        AppLogUtils.log(response.body());
                    }
                });
    }
}
