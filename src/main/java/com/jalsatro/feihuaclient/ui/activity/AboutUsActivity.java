/*
 * Shows the about screen: onCreate inflates the layout and fills the version label, while
 * onContentViewSet styles the status bar and the title bar that BaseActivity provides.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jaeger.library.StatusBarUtil;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseActivity{

    private TextView versionText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initViews();
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.tv_aboutus_version);
        // The label shows the app's own version name with a leading V, so version name 2.1.0
        // appears as V2.1.0.
        versionText.setText("V" + AppUtils.getAppVersionName());
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));

        setTitleLayoutVisible(true);
        setLeftIconVisible(true);
        setTitleText("关于我们");
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleTextColor(getResources().getColor(R.color.color333333));
    }
}
