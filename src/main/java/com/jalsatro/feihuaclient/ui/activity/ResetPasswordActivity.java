/*
 * Resets a forgotten password using the same two-step flow as registration: a code request for a
 * valid phone number, then a confirm that checks all fields and posts the new password. The code
 * request sends the phone as loginName, but the reset request sends it as tel. Neither request
 * sets a cache mode. A successful code request starts SmsCountdown on the code button, and the
 * countdown is stopped only in onDestroy. On a successful reset the screen simply finishes, with
 * no other screen opened.
 */
package com.jalsatro.feihuaclient.ui.activity;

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
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.jalsatro.feihuaclient.utils.SmsCountdown;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.Type;

/**
 * 忘记密码
 */

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These view fields have package visibility, unlike the private fields of the other screens.
     * initViews fills them.
     */
    EditText phoneInput;
    EditText cellCodeInput;
    TextView getCellCodeButton;
    EditText pwdInput;
    EditText confirmPwdInput;
    TextView confirmButton;

    /**
     * initViews must run before setListeners, because the listener setup uses the button fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        initViews();
        setListeners();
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

    /**
     * Configures the title bar and also colours the status bar here, since this class has no
     * separate status-bar override.
     */
    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("找回密码");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        StatusBarUtil.setColor(ResetPasswordActivity.this, getResources().getColor(R.color.colorfafafa));
    }

    //重置密码
    private void resetPassword(String phone, String pwd, String verifyCode) {

        // userType is fixed at 0, and the phone number goes out under tel rather than loginName.
        PostRequest<String> request = OkGo.<String>post(ApiUrls.EDIT_PASSWORD_URL)
                .tag(this)
                .params("tel", phone)
                .params("userType", 0)
                .params("pwd", pwd)
                .params("verifyCode", verifyCode);


        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {

                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                // When parsing yields null, there is no toast and no finish; only the log line
                // runs.
                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null) {
                    ToastUtils.showShort(responseData.getMessage());
                    if (responseData.isSuccess()) {
                        // On success the screen only closes, and the user goes back to the
                        // previous screen.
                        finish();
                    }
                }

                LogUtils2.log(response.body());

            }
        });
    }

    //获取验证码
    private void requestCellCode(String phone) {

        PostRequest<String> request = OkGo.<String>post(ApiUrls.SEND_SMS_URL)
                .tag(this)
                .params("loginName", phone);


        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {

                // Only the success flag and the message are read, so the raw type is used.
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        // Counts down 60 * 1000 = 60 000 ms in 1 000 ms steps on the code button.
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
    public void onClick(View v) {

        switch (v.getId()) {

            //获取验证码
            case R.id.tv_getCellCode: {
                String phone = phoneInput.getText().toString().trim();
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
                // The five checks stop at the first failure. resetPassword is called only when
                // every field is valid and the two passwords are equal.
                if (CommonUtils.isValidPhone(phone) && CommonUtils.isValidCode(cellCode) && CommonUtils.isValidPassword(pwd) && CommonUtils.isValidPassword(confirmPwd) && CommonUtils.isPasswordConfirmed(pwd, confirmPwd)) {
                    resetPassword(phone, pwd, cellCode);
                }
                break;
            }

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Stopped so the countdown no longer updates this screen's button.
        SmsCountdown.stop();
        super.onDestroy();
    }
}
