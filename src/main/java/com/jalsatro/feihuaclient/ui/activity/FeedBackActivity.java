/*
 * Collects complaint or suggestion text, shows a live character count, and submits it with the
 * logged-in user's id when the title bar's right text is tapped. Text that trims to empty shows a
 * toast instead of sending. A successful reply shows a toast and closes the screen; a failure
 * reply shows the server's message and keeps the text for another try.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;

/**
 * 反馈与建议
 */

public class FeedBackActivity extends BaseActivity {

    private EditText feedbackEdit;
    private TextView wordCountText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initListeners();
        // Set by hand because the watcher only runs when the text changes, so the counter would
        // otherwise start blank.
        wordCountText.setText("0");
    }

    private void initViews() {
        feedbackEdit = (EditText) findViewById(R.id.et_feedback_feedback);
        wordCountText = (TextView) findViewById(R.id.tv_feedback_num);
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("投诉与建议");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        setRightTextVisible(true);
        setRightText("提交");
    }

    private void initListeners() {
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, spaces included, while submission trims. Example: "  ab "
                // shows 5 but sends "ab".
                wordCountText.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        setRightTextClickListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                // Trimmed first, so text made only of spaces counts as empty and is not sent.
                String feedback = feedbackEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(feedback)) {
                    submitFeedback(feedback);
                } else {
                    ToastUtils.showShort("请输入评论");
                }
            }
        });
    }

    /**
     * The user id is read from UserSession at submit time, so it reflects whoever is logged in at
     * that moment.
     */
    private void submitFeedback(String feedback) {
        CommonUtils.showLoading(this);
        int userId = UserSession.getUserId();
        OkGo.<String>post(ApiUrls.FEEDBACK_SUBMIT_URL)
                .params("userId", userId)
                .params("comment", feedback)
                .params("userType", "0")
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        // A raw BaseResponseData is enough because only the success flag and
                        // message are read, not a model.
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData result =
                                JsonParser.parseResponse(response.body(), type);
                        // A reply that cannot be parsed gives no toast and leaves the screen open.
                        if (result != null) {
                            if (result.isSuccess()) {
                                ToastUtils.showShort("反馈成功");
                                finish();
                            } else {
                                ToastUtils.showShort(result.getMessage());
                            }
                        }
                    }
                });
    }
}
