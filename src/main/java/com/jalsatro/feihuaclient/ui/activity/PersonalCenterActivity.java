/*
 * Shows the logged-in user's avatar, nickname and phone number from UserSession and lets the user
 * replace the avatar or open nickname editing. Tapping the avatar starts a single-photo picker.
 * onActivityResult previews the chosen file in a circle crop and, when the network is available,
 * hands its path to uploadHeadPic. That method compresses and uploads the image off the main
 * thread. On success it calls refreshUserPic, which fetches the user record again and stores the
 * new avatar name in UserSession, so that loadData, which builds the avatar URL from that name,
 * shows the server copy.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.UserInfo;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.ImageCompressor;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.PermissionChecker;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

/**
 * @Description: 个人中心页面
 */

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Avatar view: it is clickable, and every Glide load in this class draws into it.
     */
    private ImageView headPic;
    private TextView nickname;
    private TextView cellphone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter);
        // findViews must run before initViews, which attaches listeners to the views it looks up;
        // if the order were reversed, initViews would dereference null fields.
        findViews();
        initViews();
    }

    private void initViews() {
        // Only the avatar and the nickname react to taps; the phone number is for display only.
        headPic.setOnClickListener(this);
        nickname.setOnClickListener(this);
    }

    private void findViews() {
        headPic = (ImageView) findViewById(R.id.iv_personalcenter_headPic);
        nickname = (TextView) findViewById(R.id.tv_personalcenter_nickname);
        cellphone = (TextView) findViewById(R.id.tv_personalcenter_cellphone);
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("个人中心");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker is limited to one photo, so onActivityResult only reads the first path of
            // the returned list.
            case R.id.iv_personalcenter_headPic:
                // 点击头像选择图片
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(true)
                        .setPreviewEnabled(true)
                        .start(PersonalCenterActivity.this, PhotoPicker.REQUEST_CODE);
                break;
            case R.id.tv_personalcenter_nickname:
                // 昵称修改
                startActivity(new Intent(this, ChangeNicknameActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent ends here without touching the avatar. The
        // SELECTED_PHOTOS list is read before requestCode is checked, but it is used only for the
        // photo picker's code.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> photoList = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (requestCode == PhotoPicker.REQUEST_CODE && photoList != null) {
                // Index 0 is the single photo the picker allowed; an empty path is ignored.
                final String picPath = photoList.get(0);
                if (!TextUtils.isEmpty(picPath)) {
                    // The local file is shown at once as a preview, before any upload; if the
                    // network check below fails, the preview stays but nothing is saved to the
                    // server.
                    Glide.with(this)
                            .load(picPath)
                            .placeholder(R.drawable.logo)
                            .transform(new CircleCropTransformation(this))
                            .into(headPic);
                    // 保存头像的操作
                    if (!PermissionChecker.isNetworkAvailable(this)) {
                        CommonUtils.showNetError(this);
                    } else {
                        uploadHeadPic(picPath);
                    }
                }
            }
        }
    }

    /**
     * Reads userId and token on the calling thread, then runs the compression and the file write
     * on a new thread, from which the POST is also started, so they do not run on the thread that
     * handled the pick result.
     */
    private void uploadHeadPic(String picPath) {
        final int userId = UserSession.getUserId();
        final String token = UserSession.getToken();

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = ImageCompressor.compress(picPath);
                File file = ImageCompressor.saveToFile(bytes);
                // The upload is sent only when the compressed file exists; otherwise the method
                // ends without a message and the preview remains.
                if (file.exists()) {
                    // Multipart POST carrying userId, the image file and token.
                    PostRequest<String> request = OkGo.<String>post(ApiUrls.UPLOAD_HEAD_PIC_URL)
                            .tag(this)
                            .params("userId", userId)
                            .params("file", file)
                            .params("token", token);

                    request.execute(new ResponseCallback() {
                        @Override
                        public void onResult(Response<String> response) {
                            // The reply is parsed as a bare BaseResponseData; only its success
                            // flag and message are read.
                            Type type = new TypeToken<BaseResponseData>() {
                            }.getType();
                            BaseResponseData baseResponseData = JsonParser.parseResponse(response.body(), type);
                            if (baseResponseData != null) {
                                if (baseResponseData.isSuccess()) {
                                    // 头像修改成功
                                    ToastUtils.showShort("头像修改成功");
                                    Glide.with(PersonalCenterActivity.this)
                                            .load(picPath)
                                            .placeholder(R.drawable.logo)
                                            .transform(new CircleCropTransformation(PersonalCenterActivity.this))
                                            .into(headPic);
                                    refreshUserPic(userId, token); // 取回新头像名存入session,返回时显示的才是新头像
                                } else {
                                    // checkToken receives the server message, and the failure
                                    // toast is then shown whatever checkToken did.
                                    CommonUtils.checkToken(baseResponseData.getMessage(), PersonalCenterActivity.this);
                                    ToastUtils.showShort("头像修改失败");
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches the user record with the same userId and token used for the upload and copies only
     * its userPic into UserSession; a failed or unsuccessful reply leaves the session's old avatar
     * name in place.
     */
    private void refreshUserPic(int userId, String token) {
        OkGo.<String>post(ApiUrls.USER_INFO_URL).tag(this)
                .params("userId", userId)
                .params("token", token)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        BaseResponseData<UserInfo> data = JsonParser.parseResponse(response.body(),
                                new TypeToken<BaseResponseData<UserInfo>>() {}.getType());
                        if (data != null && data.isSuccess()) {
                            UserSession.setUserPic(data.getModel().getUserPic());
                        }
                    }
                });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // When no user is logged in, nothing is filled in and the layout defaults stay.
        if (UserSession.isLoggedIn()) {
            String userPic = UserSession.getUserPic();
            // The avatar URL is WORKER_HEAD_URL followed by the stored file name; the default head
            // image shows while loading and when the load fails.
            Glide.with(this)
                    .load(ApiUrls.WORKER_HEAD_URL + userPic)
                    .error(R.drawable.user_head_img)
                    .placeholder(R.drawable.user_head_img)
                    .transform(new CircleCropTransformation(this))
                    .into(headPic);

            nickname.setText(UserSession.getUserName()); // 设置昵称
            cellphone.setText(UserSession.getTel());
        }
    }
}
