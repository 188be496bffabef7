/*
 * Shows the details of one customer order, identified by the int extra "mission", and offers two
 * actions: viewing the workers who have grabbed the order, and cancelling it. onCreate builds the
 * views and calls loadMissionDetail. That method POSTs the order id with the session's userId and
 * token, fills the text fields, time labels and photo grid, and only then makes both buttons
 * clickable. A confirmed cancel runs cancelMission, which sends status 0, posts an IndexBean event
 * on the default EventBus so subscribers can refresh, and closes the screen.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.MissionPicAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.bean.IndexBean;
import com.jalsatro.feihuaclient.decoration.GridLeftEdgeDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MissionDetailInfo;
import com.jalsatro.feihuaclient.model.MissionInfo;
import com.jalsatro.feihuaclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class PickMissionDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order id sent as orderId in both the detail request and the cancel request, and forwarded to
     * the grabber list.
     */
    private int missionId;
    private TextView orderPerson;
    private TextView customer;
    private TextView customerAddress;
    private TextView appointTime;
    private TextView otherRequest;
    private NoScrollRecyclerView photoRecycler;
    private MissionPicAdapter photoAdapter;
    private TextView missionCode;
    /**
     * Shows the grab count; tapping it opens the grabber list only when grabCount is above zero.
     */
    private TextView grabCountButton;
    private TextView cancelButton;
    private int status;
    /**
     * Number of grabs from the last loaded detail; it stays 0 until a load succeeds.
     */
    private int grabCount;
    /**
     * Non-cancelable loading dialog builder, reused for each cancel request.
     */
    private com.jiangyy.easydialog.LoadingDialog.Builder loadingDialog;
    private TextView submitTime;
    private String shopTel;
    private int source;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra, missionId is 0, and that id is sent to the server as is.
        missionId = intent.getIntExtra("mission", 0);

        setContentView(R.layout.activity_pick_mission_detail);
        initViews();
        loadMissionDetail();
    }

    private void initViews() {
        loadingDialog = new com.jiangyy.easydialog.LoadingDialog.Builder(this).setCancelable(false);
        orderPerson = (TextView) findViewById(R.id.pick_missiondetail_orderPerson);
        customer = (TextView) findViewById(R.id.pick_missiondetail_customer);
        customerAddress = (TextView) findViewById(R.id.pick_missiondetail_customerAddress);
        appointTime = (TextView) findViewById(R.id.pick_missiondetail_appointTime);
        otherRequest = (TextView) findViewById(R.id.pick_missiondetail_otherRequest);
        photoRecycler = (NoScrollRecyclerView) findViewById(R.id.recycler_pick_missiondetail_photos);
        missionCode = (TextView) findViewById(R.id.pick_missiondetail_missionCode);
        grabCountButton = (TextView) findViewById(R.id.pick_missiondetail_btn);
        cancelButton = (TextView) findViewById(R.id.pick_missiondetail_btn_tip);
        grabCountButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitTime = (TextView) findViewById(R.id.pick_missiondetail_submit_time);
        // Three-column grid with a 5 dp left-edge decoration, converted to pixels for this screen.
        photoRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        photoRecycler.addItemDecoration(new GridLeftEdgeDecoration(DimenUtils.dpToPx(this, 5.0F)));

        photoAdapter = new MissionPicAdapter(this);
        // setOnClickListener above makes a view clickable, so these calls must come after it to
        // keep both buttons inert until a detail reply with a model arrives.
        grabCountButton.setClickable(false);
        cancelButton.setClickable(false);
    }

    private void loadMissionDetail() {
        // 加载任务详情 接口
        final int userId = UserSession.getUserId();
        final String token = UserSession.getToken();
        PostRequest<String> stringPostRequest = OkGo.<String>post(ApiUrls.ORDER_DETAIL_URL)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("orderId", missionId)
                .params("userId", userId)
                .params("token", token);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Type type = new TypeToken<BaseResponseData<MissionDetailInfo>>() {}.getType();
                LogUtils.d(response.body());
                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        // 解析
                        MissionDetailInfo missionDetailInfo = (MissionDetailInfo) responseData.getModel();
                        if (missionDetailInfo != null) {
                            // The buttons are enabled once the model exists, even if its order
                            // turns out to be null and no fields are filled.
                            grabCountButton.setClickable(true);
                            cancelButton.setClickable(true);
                            MissionInfo order = missionDetailInfo.getOrder();
                            if (order != null) {
                                String shopName = missionDetailInfo.getShopName();// 店铺名称
                                shopTel = missionDetailInfo.getShopTel();// 联系电话
                                status = order.getStatus();
                                source = order.getSource();
                                String orderTime = order.getOrderTime();
                                String linkman = order.getLinkman();
                                String address = order.getAddress();
                                String demand = order.getDemand();
                                String createTime = order.getCreateTime();
                                String name = missionDetailInfo.getWorkTypeName();
                                String tel = order.getTel();// 联系电话
                                grabCount = missionDetailInfo.getGrabCount();// 抢单数量

                                orderPerson.setText(name);
                                customer.setText(linkman);
                                customerAddress.setText(address);
                                // The label is the count followed by a fixed suffix; for example,
                                // 3 gives "3人已抢单".
                                grabCountButton.setText(grabCount + "人已抢单");
                                customerAddress.setTextColor(getResources().getColor(R.color.color333333));
                                try {
                                    // Drops the text from the last colon on, so a time such as
                                    // "14:30:00" shows as "14:30"; a value with no colon makes
                                    // substring(0, -1) throw, the exception is swallowed, and the
                                    // label keeps its layout text.
                                    if (!TextUtils.isEmpty(orderTime)) {
                                        appointTime.setText(
                                                orderTime.substring(0, orderTime.lastIndexOf(":")));
                                    }
                                } catch (Exception e) {}
                                try {
                                    if (!TextUtils.isEmpty(createTime)) {
                                        // Same trimming as the appointment time, applied to the
                                        // creation time.
                                        submitTime.setText(createTime.substring(0, createTime.lastIndexOf(":")));
                                    }
                                } catch (Exception e) {}

                                otherRequest.setText(demand);
                                missionCode.setText(order.getOrderNo());

                                String photos = order.getDemandPic();

                                // DemandPic holds comma-separated entries, so "a.jpg,b.jpg"
                                // becomes two grid cells; the adapter is attached only when the
                                // string is non-empty, so an order without photos leaves the grid
                                // empty.
                                if (!TextUtils.isEmpty(photos)) {
                                    List<String> list = Arrays.asList(photos.split(","));

                                    photoAdapter.replaceData(list);
                                    photoRecycler.setAdapter(photoAdapter);
                                }
                            }
                        }
                    } else {
                        // An unsuccessful reply passes the server message to checkToken; the
                        // fields and buttons stay as initialised.
                        CommonUtils.checkToken(responseData.getMessage(), PickMissionDetailActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // When the detail request fails, only this toast is shown and both buttons stay
                // unclickable.
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(
                R.color.colorfafafa));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setLeftIconVisible(true);
        setRightIconVisible(false);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleText("任务详情");
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // 取消订单 接口
            // 显示对话框
            showCancelDialog();
        } else if (v == grabCountButton) {
            // 显示抢单列表
            if (grabCount == 0) {
                // With no grabbers yet, a toast is shown instead of opening the list.
                ToastUtils.showShort("暂时还没有人抢单");
            } else {
                Intent intent = new Intent(this, PickMissionMasterListActivity.class);

                // The grabber list receives the order id under the same "mission" key that this
                // screen reads.
                intent.putExtra("mission", missionId);
                startActivity(intent);
            }
        }
    }

    private void showCancelDialog() {
        // Only the positive button triggers the cancel request; the negative button is given no
        // listener.
        new com.jiangyy.easydialog.CommonDialog.Builder(this).setTitle("提示").setMessage("确定要取消订单吗").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消订单 接口
                cancelMission();
            }
        }).setNegativeButton("取消", null).show();
    }

    private void cancelMission() {
        // The dialog is not cancelable, so it stays up until the reply or an error dismisses it.
        loadingDialog.setTitle("正在处理...").show();

        final int userId = UserSession.getUserId();
        final String token = UserSession.getToken();
        PostRequest<String> stringPostRequest = OkGo.<String>post(ApiUrls.CUSTOMER_UPDATE_ORDER_URL)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("orderId", missionId)
                .params("userId", userId)
                .params("token", token)
                .params("status", 0);

        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The dialog is dismissed first, so it closes on every success callback, whether
                // or not the body parses.
                loadingDialog.dismiss();
                Type type = new TypeToken<BaseResponseData<MissionDetailInfo>>() {}.getType();
                LogUtils.d(response.body());
                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        ToastUtils.showShort("取消成功！");
                        // 发送更新消息
                        EventBus.getDefault().post(new IndexBean());
                        // finish runs only after a successful cancel; on any other outcome the
                        // screen stays open.
                        finish();
                    } else {
                        CommonUtils.checkToken(responseData.getMessage(), PickMissionDetailActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The error path also dismisses the dialog, so it does not stay up after a failed
                // request.
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }
}
