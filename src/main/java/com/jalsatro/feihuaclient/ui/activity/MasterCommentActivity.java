/*
 * Lets the user rate and review a master for one order, then posts the score and text to the
 * comment endpoint. The order id comes from an intent extra read in loadData, and the screen
 * closes when that extra is missing. A four-column grid shows the chosen photos followed by a
 * fixed "add" tile. Tapping the tile opens the photo picker, tapping a photo opens a preview that
 * can delete, and onActivityResult rebuilds imageList and photoPaths from either result. The title
 * bar's right-hand text checks the rating and submits, and a successful reply closes the screen.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.selectedimages2.SelectedImagesAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.listener.OnItemClickListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.decoration.TopRightSpaceDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.jalsatro.feihuaclient.utils.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MasterCommentActivity extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnItemClickListener {
    // 大师评论
    private NoScrollRecyclerView recyclerImages; // 图片列表
    private GridLayoutManager layoutManager; // 网格布局管理器
    private SelectedImagesAdapter imageAdapter; // 图片适配器
    /**
     * Holds the chosen photo paths in order, with the add tile's drawable id (as a string) kept as
     * the last entry. onItemClick and onActivityResult both rely on that last position being the
     * tile.
     */
    private ArrayList<String> imageList; // 图片列表
    /**
     * The list returned by the most recent picker or preview result; it is replaced on each result
     * and cleared in onDestroy.
     */
    private ArrayList<String> selectedPhotos;
    /**
     * The same entries as imageList without the trailing add tile, rebuilt at the end of every
     * onActivityResult. Because of this, a position tapped in the grid points to the same photo
     * here for the preview.
     */
    private ArrayList<String> photoPaths; // 照片列表
    private CheckBox anonymousCheckBox; // 匿名复选框
    private ImageView masterHeadImage; // 大师头像
    private RatingBar ratingBar; // 评分
    private EditText commentEdit; // 评论
    private String masterImage;

    /**
     * -1 means no order. loadData replaces it from the intent and closes the screen if it stays
     * -1, and submitComment sends whatever value it holds.
     */
    private int orderId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mastercomment);

        initViews();
        initListeners();
    }

    private void initViews() {
        recyclerImages = findViewById(R.id.recycler_masterComment_images);
        anonymousCheckBox = findViewById(R.id.rbtn_mastercomment_anonymnous);
        masterHeadImage = findViewById(R.id.iv_mastercomment_image);
        ratingBar = findViewById(R.id.rating_mastercomment_rate);
        commentEdit = findViewById(R.id.et_mastercomment_comment);

        layoutManager = new GridLayoutManager(this, 4);
        imageList = new ArrayList<>();
        photoPaths = new ArrayList<>();
        // The add tile is stored as its drawable resource id in string form, so it can sit in the
        // same string list as file paths.
        imageList.add(String.valueOf(R.drawable.selectimage_icon));
        imageAdapter = new SelectedImagesAdapter(this, imageList);
        recyclerImages.addItemDecoration(new TopRightSpaceDecoration(DimenUtils.dpToPx(this, 10.0F)));

        recyclerImages.setLayoutManager(layoutManager);
        recyclerImages.setAdapter(imageAdapter);
    }

    private void initListeners() {
        imageAdapter.setListener(this);
        anonymousCheckBox.setOnCheckedChangeListener(this);

        setRightTextClickListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                // The cast drops the fraction, so a 3.5-star rating is sent as 3, and anything
                // under one star becomes 0 and is rejected below.
                int rating = (int)ratingBar.getRating();
                if (rating <= 0) {
                    ToastUtils.showShort("请选择评分");
                    return;
                }

                // An empty comment is allowed; only the rating is required before sending.
                String content = commentEdit.getText().toString().trim();

                submitComment(rating, content);
            }
        });
    }

    private void submitComment(int rating, String content) {
        CommonUtils.showLoading(this);

        // Sends the signed-in user's id and token together with the order id, the whole-number
        // grade and the trimmed text.
        OkGo.<String>post(ApiUrls.WORKER_COMMENT_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("orderId", orderId)
                .params("commtGrade", rating)
                .params("commtDesc", content)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {}.getType();
                        BaseResponseData responseData =
                                JsonParser.parseResponse(response.body(), type);
                        // When the body cannot be parsed, the callback does nothing further.
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                // 评价成功
                                ToastUtils.showShort("评价成功");
                                finish();
                            } else {
                                // A failed reply passes its message and this activity to
                                // CommonUtils.checkToken, which decides how to react.
                                CommonUtils.checkToken(responseData.getMessage(),
                                        MasterCommentActivity.this);
                            }
                        }
                    }
                });
    }

    @Override
    protected void loadData() {
        super.loadData();

        // The -1 default matches the field's initial value, so a missing extra closes the screen
        // before anything can be submitted.
        orderId = getIntent().getIntExtra("orderId", -1);
        masterImage = getIntent().getStringExtra("masterImage");

        if (orderId == -1) {
            finish();
        } else {
            // Loads the master's avatar as a circle from WORKER_HEAD_URL plus the file name passed
            // in the intent, and shows the default head image if loading fails.
            com.bumptech.glide.Glide.with(this)
                    .load(ApiUrls.WORKER_HEAD_URL + masterImage)
                    .transform(new CircleCropTransformation(this))
                    .error(R.drawable.master_head_img)
                    .into(masterHeadImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid each time the screen comes back to the foreground.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onContentViewSet() {
        com.jaeger.library.StatusBarUtil.setColor(this,
                getResources().getColor(R.color.colorfafafa));

        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        setTitleText(getResources().getString(R.string.comment));
        setRightTextVisible(true);
        setRightText(getResources().getString(R.string.releaseComment));
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == imageList.size() - 1) { // 添加按钮
            // Caps the total at nine photos. With only the add tile present, the size is 1 and 10
            // - 1 = 9 can be picked; with three photos already chosen, the size is 4 and six more
            // are allowed.
            int maxNum = 10 - imageList.size();
            me.iwf.photopicker.PhotoPicker.builder()
                    .setPhotoCount(maxNum)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(this, me.iwf.photopicker.PhotoPicker.REQUEST_CODE);
        } else { // 点击图片
            // The preview starts from photoPaths, whose indexes match grid positions because the
            // photos come before the add tile. Request code 110 sends the edited list back to
            // onActivityResult.
            me.iwf.photopicker.PhotoPreview.builder() // 图片预览
                    .setPhotos(photoPaths)
                    .setCurrentItem(position)
                    .setShowDeleteButton(true)
                    .start(this, 110);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == me.iwf.photopicker.PhotoPicker.REQUEST_CODE) {
                selectedPhotos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                LogUtils2.log("MasterComment", selectedPhotos.size()+"");
                if (selectedPhotos != null && selectedPhotos.size() >= 0) {
                    // Removes the add tile so new photos go after the existing ones, then puts the
                    // tile back at the end.
                    imageList.remove(imageList.size()-1);
                    imageList.addAll(selectedPhotos);
                    imageList.add(String.valueOf(R.drawable.selectimage_icon));

                    imageAdapter.notifyDataSetChanged();
                }
            }
            if (requestCode == 110) {
                selectedPhotos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (selectedPhotos != null && selectedPhotos.size() >= 0) {
                    // The preview returns the whole remaining list after deletions, so it replaces
                    // everything rather than appending.
                    imageList.clear();
                    imageList.addAll(selectedPhotos);
                    imageList.add(String.valueOf(R.drawable.selectimage_icon));

                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
        // Runs for every result, including cancelled ones, which keeps photoPaths equal to
        // imageList minus its last entry.
        photoPaths.clear();
        photoPaths.addAll(imageList.subList(0, imageList.size()-1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbtn_mastercomment_anonymnous:
                // Toggles the view's selected state, which is separate from the checked state
                // reported to onCheckedChanged.
                anonymousCheckBox.setSelected(!anonymousCheckBox.isSelected());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }
        if (photoPaths != null) {
            photoPaths.clear();
            photoPaths = null;
        }
        if (selectedPhotos != null) {
            selectedPhotos.clear();
            selectedPhotos = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only shows a toast naming the new anonymous setting.
        if (isChecked) {
            ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), "匿名");
        } else {
            ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), "不匿名");
        }
    }
}
