/*
 * Shows the password-recovery screen, whose confirm button only opens ResetPasswordActivity; this
 * activity sends no request and stays on the back stack behind it.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jaeger.library.StatusBarUtil;

/**
 * 忘记密码界面
 */

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView confirmButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        initViews();
        initListeners();
    }

    @Override
    public void onContentViewSet() {
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("找回密码");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        // The status bar is tinted the same colour as the title bar background set above.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    private void initViews() {
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
    }

    private void initListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // No extras are passed, so ResetPasswordActivity gets nothing from this screen.
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }
}
