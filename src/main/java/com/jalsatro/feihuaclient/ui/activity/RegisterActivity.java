/*
 * Lets a user create an account in two steps: a tap on the code button sends the trimmed phone
 * number to the SMS endpoint, and a tap on confirm checks all four fields before posting the
 * registration. Both requests are tagged with this activity and use CacheMode.NO_CACHE, and each
 * reply body is parsed into BaseResponseData before any toast or navigation. A successful code
 * request starts SmsCountdown on the code button, and the lifecycle methods pause it in onStop,
 * resume it in onStart and stop it in onDestroy. A successful registration opens LoginActivity and
 * finishes this screen.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.UserInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.jalsatro.feihuaclient.utils.SmsCountdown;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.Type;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText cellCodeInput;
    private TextView getCellCodeButton;
    private EditText pwdInput;
    private EditText confirmPwdInput;
    private TextView confirmButton;

    /**
     * initViews must run before setListeners, because setListeners reads the button fields that
     * initViews fills; in the other order they would still be null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        setListeners();
    }

    /**
     * Sets up the title bar with a light background, the register title string, dark text and a
     * visible left icon.
     */
    @Override
    public void onContentViewSet() {
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText(getResources().getString(R.string.register));
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
    }

    /**
     * Colours the status bar with the same light colour as the title bar background.
     */
    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        cellCodeInput = (EditText) findViewById(R.id.et_cellCode);
        getCellCodeButton = (TextView) findViewById(R.id.tv_getCellCode);
        pwdInput = (EditText) findViewById(R.id.et_pwd1);
        confirmPwdInput = (EditText) findViewById(R.id.et_pwd2);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
    }

    private void setListeners() {
        getCellCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            //获取验证码
            case R.id.tv_getCellCode: {
                String phone = phoneInput.getText().toString().trim();
                // When the phone check fails, no request is sent from here.
                if (CommonUtils.isValidPhone(phone)) {
                    requestCellCode(phone);
                }
                break;
            }

            //确定
            case R.id.tv_confirm: {
                String phone = phoneInput.getText().toString().trim();
                String cellCode = cellCodeInput.getText().toString().trim();
                String pwd = pwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();
                // The checks run left to right and stop at the first failure. register is called
                // only when the phone, code and both passwords are valid and the two passwords
                // match.
                if (CommonUtils.isValidPhone(phone) && CommonUtils.isValidCode(cellCode) && CommonUtils.isValidPassword(pwd) && CommonUtils.isValidPassword(confirmPwd) && CommonUtils.isPasswordConfirmed(pwd, confirmPwd)) {
                    register(phone, pwd, cellCode);
                }
                break;
            }
            default:
                break;

        }
    }

    //注册
    private void register(String phone, String pwd, String verifyCode) {

        // The phone number is sent as loginName, with userType fixed at 0. The verification code
        // is passed as the third argument of register but goes out under verifyCode.
        PostRequest<String> request = OkGo.<String>post(ApiUrls.REGISTER_URL)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("loginName", phone)
                .params("userType", 0)
                .params("pwd", pwd)
                .params("verifyCode", verifyCode);

        request.execute(new ResponseCallback() {

            @Override
            public void onResult(Response<String> response) {

                // The anonymous TypeToken subclass keeps the full generic type
                // BaseResponseData<UserInfo>, which a plain class literal would lose, so the
                // parser knows the payload type.
                Type type = new TypeToken<BaseResponseData<UserInfo>>() {
                }.getType();
                BaseResponseData<UserInfo> responseData = JsonParser.parseResponse(response.body(), type);
                // When parseResponse returns null, no toast is shown and the screen stays open;
                // only the log line below still runs.
                if (responseData != null) {
                    ToastUtils.showShort(responseData.getMessage());
                    if (responseData.isSuccess()) {
                        // finish removes the register screen, so pressing back on the login screen
                        // does not return here.
                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                        finish();
                    }
                }
                // The raw body is logged whether or not it parsed.
                LogUtils2.log(response.body());

            }
        });
    }

    //获取验证码
    private void requestCellCode(String phone) {

        PostRequest<String> request = OkGo.<String>post(ApiUrls.SEND_SMS_URL)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("loginName", phone);

        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {

                // This endpoint's payload is not read, so the raw BaseResponseData type is enough.
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        // The countdown gets the code button, a total of 60 * 1000 = 60 000 ms and
                        // a 1 000 ms step, which is 60 ticks.
                        SmsCountdown.start(getCellCodeButton, 60 * 1000, 1000);
                        ToastUtils.showShort("验证码发送成功，请注意查收");
                    } else {
                        ToastUtils.showShort(responseData.getMessage());
                    }
                }

                LogUtils2.log(response.body());
            }
        });
    }

    @Override
    protected void onStart() {
        // Resumes the countdown that onStop paused, so it continues when the screen comes back.
        SmsCountdown.resume();
        super.onStart();
    }

    @Override
    protected void onStop() {
        SmsCountdown.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the activity and its button are torn down.
        SmsCountdown.stop();
        super.onDestroy();
    }
}
