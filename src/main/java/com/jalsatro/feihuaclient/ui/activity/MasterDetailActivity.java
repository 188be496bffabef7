/*
 * Shows a master's profile (name, rate or quoted price, rating, service count, type, address,
 * avatar, work cases and comments) loaded from the worker detail endpoint, and lets the user call,
 * locate, book or choose the master. The intent's masterId is required. orderId picks the mode: 0
 * means browsing, where the main button opens a booking screen; a non-zero value means choosing a
 * master for an existing order, where the button confirms and posts the choice. loadMasterInfo
 * fills the views and stores the phone number, address, name and case image URLs that the click
 * handlers use afterwards. A successful choice posts an event and returns to the main screen.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.comment.CommentAdapter;
import com.jalsatro.feihuaclient.adapter.comment.MasterCaseAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.bean.IndexBean;
import com.jalsatro.feihuaclient.listener.OnItemClickListener2;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ActivityStack;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MasterCommentInfo;
import com.jalsatro.feihuaclient.model.MasterDetailInfo;
import com.jalsatro.feihuaclient.model.MissionDetailInfo;
import com.jalsatro.feihuaclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MasterDetailActivity extends BaseActivity implements View.OnClickListener,
        OnItemClickListener2 {
    private NoScrollRecyclerView commentRecycler; // 评论列表
    private RelativeLayout moreCommentLayout; // 查看大师所有评论
    private TextView guaranteeIcon; // 保证金
    private ImageView callButton; // 联系大师
    private TextView appointButton; // 预约
    private TextView masterNameText; // 大师名字
    private TextView wageText; // 工资
    private ImageView headImage; // 头像
    private TextView addressText; // 地址
    private TextView workerTypeText; // 工种
    private TextView serviceText; // 服务描述
    private TextView serviceTimeText; // 服务次数
    private RatingBar ratingBar; // 评分
    private NoScrollRecyclerView caseRecycler; // 大师案例
    /**
     * Case items in the order the server sends them. picUrls is built in this same order, so a
     * tapped grid position matches the right image.
     */
    private List<MasterDetailInfo.MasterCaseInfo> caseList; // 大师案例列表
    /**
     * Set only after the detail load succeeds; the call button does nothing while it is empty.
     */
    private String tel; // 电话

    /**
     * Stored by loadMasterInfo and passed to the map screen; it is null until the load succeeds.
     */
    private String address;
    private String workerName; // 大师的名字

    /**
     * -1 when the intent lacks it, which makes onCreate close the screen.
     */
    private int masterId; // 大师id
    /**
     * Taken from the intent; when empty, it is replaced by the server's worker type text.
     */
    private String workerType; // 工种
    /**
     * 0, the default when the extra is missing, means browsing. Any other value means choosing a
     * master for that order, which changes the button text, the wage line and what the main button
     * does.
     */
    private int orderId; // 订单id
    /**
     * Quoted price from the intent, shown only when orderId is non-zero.
     */
    private String price; // 报价

    /**
     * Full case image addresses (WORKER_CASE_IMAGE_URL plus each case's picUrl) that the preview
     * opens.
     */
    private ArrayList<String> picUrls;

    /**
     * Built once in onCreate as non-cancelable and reused by submitAppoint. It is shown before the
     * request and dismissed in both the success and error callbacks.
     */
    private com.jiangyy.easydialog.LoadingDialog.Builder loadingDialog; // 等待框


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_masterdetail);

        masterId = getIntent().getIntExtra("masterId", -1);
        workerType = getIntent().getStringExtra("masterWorkerType");
        orderId = getIntent().getIntExtra("orderId", 0);
        price = getIntent().getStringExtra("price");
        // Without a master id there is nothing to load, so the activity closes before any views,
        // listeners or dialog are set up.
        if (masterId == -1) {
            finish();
        } else {
            loadingDialog = new com.jiangyy.easydialog.LoadingDialog.Builder(this)
                    .setCancelable(false);

            initViews();
            initListeners();
            loadMasterInfo();
        }
    }

    private void initViews() {
        commentRecycler = findViewById(R.id.recycler_comment);
        moreCommentLayout = findViewById(R.id.relative_moreComment);
        callButton = findViewById(R.id.iv_masterdetail_callMaster);
        appointButton = findViewById(R.id.tv_masterdetail_appoint);
        guaranteeIcon = findViewById(R.id.tv_masterdetail_id_icon);
        masterNameText = findViewById(R.id.tv_masterdetail_masterName);
        wageText = findViewById(R.id.tv_masterdetail_wage);
        addressText = findViewById(R.id.tv_masterdetail_address);
        workerTypeText = findViewById(R.id.tv_masterdetail_workerType);
        headImage = findViewById(R.id.iv_masterdetail_image);
        serviceText = findViewById(R.id.tv_masterdetail_service);
        ratingBar = findViewById(R.id.rating_masterdetail_rate);
        serviceTimeText = findViewById(R.id.tv_masterdetail_serviceTime);
        caseRecycler = findViewById(R.id.recycler_masterdetail_cases);


        // Neither list takes focus. Comments stack vertically, and cases show two per row.
        commentRecycler.setFocusable(false);
        caseRecycler.setFocusable(false);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this));
        caseRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        // In choose mode, the main button reads as a choice rather than a booking.
        if (orderId != 0) appointButton.setText("选择TA");
    }

    @Override
    public void onContentViewSet() {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));

        setLeftIconVisible(true);
        setRightIconVisible(false);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("大师傅主页");
    }

    private void initListeners() {
        moreCommentLayout.setOnClickListener(this);
        callButton.setOnClickListener(this);
        appointButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_masterdetail_address:
                // Opens the map screen with the address and name stored by loadMasterInfo; both
                // are null if the load has not succeeded.
                Intent intent = new Intent(this, MapLocationActivity.class);
                intent.putExtra("type", "大师傅位置");
                intent.putExtra("address", address);
                intent.putExtra("name", workerName);
                startActivity(intent);
                break;
            case R.id.iv_masterdetail_callMaster:
                // ACTION_CALL dials directly, which needs the CALL_PHONE runtime permission, so it
                // is requested first. tel is set only by loadMasterInfo, so there is nothing to
                // dial before it.
                if (TextUtils.isEmpty(tel)) {
                    break;
                }
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.CALL_PHONE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + tel));
                                startActivity(intent);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), "拨打电话权限被拒绝，无法拨打电话");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Goes on with the system permission request without showing any
                                // explanation first.
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            case R.id.tv_masterdetail_appoint:
                // 预约，跳转预约页面
                if (CommonUtils.isLoggedIn()) {
                    if (orderId == 0) {
                        Intent appointIntent = new Intent(this, AppointmentActivity.class);
                        appointIntent.putExtra("masterId", masterId);
                        startActivity(appointIntent);
                    } else {
                        new com.jiangyy.easydialog.CommonDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("是否选择此大师傅进行施工")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitAppoint();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                } else {
                    ToastUtils.showShort("请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.relative_moreComment:
                Intent commentIntent = new Intent(this, CommentActivity.class);
                commentIntent.putExtra("id", masterId);
                commentIntent.putExtra("type", "master");
                startActivity(commentIntent);
                break;
        }
    }

    private void submitAppoint() {
        // Shows the non-cancelable dialog before the request so the user cannot act while it is
        // pending.
        loadingDialog.setTitle("正在处理...")
                .show();

        int userId  = UserSession.getUserId();
        String token = UserSession.getToken();

        // Tagged with this activity and sent without caching. It carries the user's id and token,
        // the master as workerId, and the order id.
        OkGo.<String>post(ApiUrls.CHOICE_WORKER_URL)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("userId", userId)
                .params("token", token)
                .params("workerId", masterId)
                .params("orderId", orderId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        loadingDialog.dismiss();
                        Type type = new TypeToken<BaseResponseData<MissionDetailInfo>>() {}.getType();
                        LogUtils.d(response.body());
                        BaseResponseData<MissionDetailInfo> responseData = JsonParser
                                .parseResponse(response.body(), type);
                        // An unparseable body only dismisses the dialog, with no message.
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                // On success, posts an IndexBean with index 1 on the default
                                // EventBus, then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
                                // That flag finishes any activities above an existing MainActivity
                                // in the task.
                                IndexBean indexBean = new IndexBean();
                                indexBean.setIndex(1);
                                org.greenrobot.eventbus.EventBus.getDefault().post(indexBean);

                                ToastUtils.showShort("选择成功！");
                                Intent intent = new Intent(MasterDetailActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                // A failed reply passes its message and this activity to
                                // CommonUtils.checkToken.
                                CommonUtils.checkToken(responseData.getMessage(), MasterDetailActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network or HTTP error dismisses the dialog and asks the user to check
                        // the network.
                        loadingDialog.dismiss();
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }

    private void loadMasterInfo() {
        // Only workerId is sent, with no user credentials, so the profile loads for guests too.
        CommonUtils.showLoading(this);

        OkGo.<String>post(ApiUrls.WORKER_DETAIL_URL)
                .params("workerId", masterId)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData<MasterDetailInfo>>() {}.getType();
                        BaseResponseData<MasterDetailInfo> responseData =
                                JsonParser.parseResponse(response.body(), type);

                        // Views are filled only when the reply parses, reports success, and has a
                        // model and a worker; otherwise the layout defaults stay.
                        if (responseData != null && responseData.isSuccess()) {
                            MasterDetailInfo detailInfo = responseData.getModel();
                            if (detailInfo != null) {
                                MasterDetailInfo.MasterInfo masterInfo = detailInfo.getWorker();
                                MasterDetailInfo.CommentListInfo commentList = detailInfo.getCommentList();
                                caseList = detailInfo.getCaseList();
                                if (masterInfo != null) {
                                    // The guarantee badge shows only when the server's flag equals
                                    // 1.
                                    guaranteeIcon.setVisibility(masterInfo.getGuarantee() == 1 ? View.VISIBLE : View.GONE);
                                    workerName = masterInfo.getWorkerName();
                                    masterNameText.setText(workerName);
                                    // Browse mode shows the hourly rate formatted by
                                    // CommonUtils.formatTwoDecimals. Choose mode shows the
                                    // intent's price unchanged, for example "报价：300元" for a price
                                    // of 300.
                                    if (orderId == 0) {
                                        wageText.setText("¥" +
                                                CommonUtils.formatTwoDecimals(masterInfo.getServicePrice()) +
                                                "/时");

                                    } else {
                                        wageText.setText("报价：" + price + "元");
                                    }

                                    serviceTimeText.setText("服务" + masterInfo.getServiceTimes() + "次");
                                    // Rounds to the nearest whole star: a score of 3.6 becomes 4,
                                    // 3.4 becomes 3, and 3.5 becomes 4.
                                    ratingBar.setRating(Math.round((float) masterInfo.getScore()));
                                    // A type passed in the intent takes precedence over the
                                    // server's value.
                                    if (TextUtils.isEmpty(workerType)) {
                                        workerType = masterInfo.getWorkerTypeStr();
                                    }
                                    workerTypeText.setText(workerType);
                                    address = masterInfo.getAddress();
                                    addressText.setText(address);
                                    tel = masterInfo.getTel();

                                    // Uses the same default head image as both placeholder and
                                    // error image, with no fade, and crops it to a circle.
                                    Glide.with(MasterDetailActivity.this)
                                            .load(ApiUrls.WORKER_HEAD_URL + masterInfo.getWorkerPic())
                                            .transform(new CircleCropTransformation(MasterDetailActivity.this))
                                            .dontAnimate()
                                            .placeholder(R.drawable.master_head_img)
                                            .error(R.drawable.master_head_img)
                                            .into(headImage);

                                    String serviceInfo = masterInfo.getServiceInfo();
                                    // Overwrites the text only when the server sends a
                                    // description, so the layout's default text stays otherwise.
                                    if (!TextUtils.isEmpty(serviceInfo)) serviceText.setText(serviceInfo);

                                    // A new case adapter is made on each load, with this activity
                                    // as listener, so taps reach onItemClick.
                                    MasterCaseAdapter caseAdapter = new MasterCaseAdapter(MasterDetailActivity.this);
                                    caseAdapter.setListener(MasterDetailActivity.this);
                                    caseRecycler.setAdapter(caseAdapter);
                                    caseAdapter.replaceData(caseList);

                                    if (caseList.size() > 0) {
                                        picUrls = new ArrayList<>();
                                        picUrls.clear();
                                        for (MasterDetailInfo.MasterCaseInfo caseInfo : caseList) {
                                            picUrls.add(ApiUrls.WORKER_CASE_IMAGE_URL + caseInfo.getPicUrl());
                                        }
                                    }

                                    if (commentList != null) {
                                        List<MasterCommentInfo> commentInfoList = commentList.getList();

                                        // The "more comments" row shows only when the preview list
                                        // has entries; the same list fills the comment adapter.
                                        if (commentInfoList.size() > 0) {
                                            moreCommentLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            moreCommentLayout.setVisibility(View.GONE);
                                        }

                                        CommentAdapter adapter = new CommentAdapter(MasterDetailActivity.this);
                                        commentRecycler.setAdapter(adapter);
                                        adapter.replaceData(commentInfoList);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Only taps on the case grid are handled; they open a read-only preview of picUrls
        // starting at the tapped position.
        if (adapter instanceof MasterCaseAdapter) {
            me.iwf.photopicker.PhotoPreview.builder()
                    .setPhotos(picUrls)
                    .setCurrentItem(position)
                    .setShowDeleteButton(false)
                    .start(this, 1001);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityStack and releases the case image list.
        ActivityStack.removeActivity(this);

        if (picUrls != null) {
            picUrls.clear();
            picUrls = null;
        }
    }
}
