/*
 * Lets the signed-in user change their nickname. The title bar's right-hand text acts as the
 * submit button. The trimmed field text is checked for emptiness, then posted with the session's
 * user id and token. A successful reply updates the nickname cached in UserSession and closes the
 * screen; a failed one passes the server message to CommonUtils.checkToken.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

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

public class ChangeNicknameActivity extends BaseActivity {

    private EditText nicknameEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changenickname);
        initViews();
        // initConfirm must run after initViews, because its listener reads nicknameEdit.
        initConfirm();
    }

    private void initViews() {
        nicknameEdit = findViewById(R.id.et_changenickname_nickname);
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("修改昵称");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        // Shows the right text so it can act as the submit control wired in initConfirm.
        setRightTextVisible(true);
        setRightText("修改");
    }

    private void initConfirm() {
        setRightTextClickListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                // Trimming means input made only of spaces counts as empty and is rejected with a
                // toast instead of being sent.
                final String nickname = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showShort("修改的昵称不能为空");
                } else {
                    updateNickname(nickname);
                }
            }
        });
    }

    /**
     * nickname is final because the anonymous callback uses it after the request returns, to
     * update the session.
     */
    private void updateNickname(final String nickname) {
        CommonUtils.showLoading(this);
        OkGo.<String>post(ApiUrls.EDIT_NICK_NAME_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("nickName", nickname)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                        // If the body cannot be parsed, nothing is shown and the screen stays
                        // open.
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                ToastUtils.showShort("修改成功");
                                // The session copy changes only after the server confirms, so a
                                // failed request leaves the old name in place.
                                UserSession.setUserName(nickname);
                                finish();
                            } else {
                                CommonUtils.checkToken(responseData.getMessage(), ChangeNicknameActivity.this);
                            }
                        }
                    }
                });
    }
}
