/*
 * Shows the refund history of one order and offers actions that depend on the last history entry's
 * status: cancel the refund, or ask the platform to step in. onCreate reads orderId and loads the
 * detail, and pull-to-refresh repeats the same request. The first successful reply builds the
 * adapter with its model and sets the order number. Every successful load replaces the rows and
 * recomputes which buttons show. Each confirm dialog leads to its own POST. A successful
 * intervention request refreshes this screen. A successful cancel posts an index event and returns
 * to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.RefundDetailAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.bean.IndexBean;
import com.jalsatro.feihuaclient.decoration.BottomGapDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.RefoundItemInfo;
import com.jalsatro.feihuaclient.model.RefundInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.List;

public class RefoundDetailActivity extends BaseActivity implements View.OnClickListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private View loadingView;
    /**
     * Order id from the "orderId" intent extra, 0 when absent, sent with all three requests on
     * this screen.
     */
    int orderId;
    private TextView orderNoView;
    /**
     * Rows from the latest successful load. updateButtons decides from the last element.
     */
    private List<RefoundItemInfo> itemList;
    private RefundDetailAdapter adapter;
    /**
     * Container for both action buttons. Hiding it hides both, whatever their own visibility.
     */
    private View btnView;
    private TextView cancelBtn;
    private TextView complainBtn;
    String[] statusLabels = new String[]{
            "取消退款",//0
            "申请",//1
            "同意",//2
            "拒绝",//3
            "自动退款",//4
            "平台同意",//5
            "平台拒绝",//6
            "平台审核中"};//7

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        orderId = getIntent().getIntExtra("orderId", 0);
        initViews();
        initData();
    }


    public void initViews() {
        btnView = findViewById(R.id.activity_refund_btn_view);
        cancelBtn = findViewById(R.id.activity_refund_cancel_btn);
        complainBtn = findViewById(R.id.activity_refund_complain_btn);

        // Both buttons share onClick, which tells them apart by comparing references.
        cancelBtn.setOnClickListener(this);
        complainBtn.setOnClickListener(this);
        orderNoView = findViewById(R.id.activity_refund_order);
        recyclerView = findViewById(R.id.activity_refund_recycler);
        refreshLayout = findViewById(R.id.activity_refund_refresh);
        loadingView = findViewById(R.id.loding);
        refreshLayout.setOnRefreshListener(this);
        // Only the refresh listener is registered. Load-more is turned off once at setup and
        // never changed.
        refreshLayout.setEnableLoadmore(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a 10dp gap, converted to pixels for this context, below each item.
        recyclerView.addItemDecoration(new BottomGapDecoration(DimenUtils.dpToPx(this, 10.0f)));
    }

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setTitleText("退款详情");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
    }

    protected void initData() {
        loadRefundDetail();
    }

    /**
     * Called from initData and onRefresh, and triggered again through autoRefresh after a
     * successful intervention request.
     */
    private void loadRefundDetail() {

        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        PostRequest<String> request = OkGo.<String>post(ApiUrls.USER_REFUND_LIST_URL)
                .tag(this)
                .params("userId", userId)
                .params("orderId", orderId)
                .params("token", token);
        request.execute(new StringCallback() {
            // onSuccess forwards here, so a network body and a cached body go through the same
            // parsing and view updates.
            @Override
            public void onCacheSuccess(Response<String> response) {
                // The loading view is hidden and the refresh ends before parsing, so a failure or
                // an empty model still stops the spinner.
                loadingView.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
                Type type = new TypeToken<BaseResponseData<RefundInfo>>() {
                }.getType();
                BaseResponseData<RefundInfo> responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        RefundInfo model = responseData.getModel();
                        if (model == null) {
                            return;
                        }
                        // The adapter and the order number are set only from the first successful
                        // model. Later refreshes keep that model in the adapter and only replace
                        // its rows.
                        if (adapter == null) {
                            orderNoView.setText("订单号：" + model.getOrderNo());
                            adapter = new RefundDetailAdapter(model, RefoundDetailActivity.this);
                            recyclerView.setAdapter(adapter);
                        }
                        itemList = model.getList();

                        // A null list leaves both the rows and the buttons as they were.
                        if (itemList != null) {
                            adapter.replaceData(itemList);
                            updateButtons(itemList);
                        }
                    } else {
                        // A failure message goes to checkToken together with this activity; no
                        // toast is shown here.
                        CommonUtils.checkToken(responseData.getMessage(), RefoundDetailActivity.this);
                    }
                }
                super.onCacheSuccess(response);
            }

            @Override
            public void onSuccess(Response<String> response) {
                onCacheSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                refreshLayout.finishRefresh();
                loadingView.setVisibility(View.GONE);
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }

    /**
     * Reads the status of the last row. For example, rows with statuses 1 then 3 give 3, which
     * shows the bar with both buttons.
     */
    private void updateButtons(List<RefoundItemInfo> itemList) {
        // An empty list returns early and leaves the buttons as the layout or the last update set
        // them.
        if (itemList.size() == 0) {
            return;
        }
        RefoundItemInfo itemInfo = itemList.get(itemList.size() - 1);
        int status = itemInfo.getStatus();
        // Statuses 1 and 7 show the cancel button only, and 3 shows cancel and complain. Statuses
        // 0, 2, 4, 5 and 6 hide the whole bar. Any other value matches no case and changes
        // nothing.
        switch (status) {
            case 0:
                btnView.setVisibility(View.GONE);
                break;
            case 1:
                btnView.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                complainBtn.setVisibility(View.GONE);
                break;
            case 2:
                btnView.setVisibility(View.GONE);
                break;
            case 3:
                btnView.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                complainBtn.setVisibility(View.VISIBLE);
                break;
            case 4:
                btnView.setVisibility(View.GONE);
                break;
            case 5:
                btnView.setVisibility(View.GONE);
                break;
            case 6:
                btnView.setVisibility(View.GONE);
                break;
            case 7:
                btnView.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                complainBtn.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadRefundDetail();
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent until the positive button is pressed; the negative button has a null
        // listener.
        if (v == cancelBtn) { //取消退款
            new com.jiangyy.easydialog.CommonDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确定要取消退款吗")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelRefund();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else if (v == complainBtn) {//申请平台介入
            new com.jiangyy.easydialog.CommonDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确定申请平台介入吗")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyPlatformIntervention();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private void applyPlatformIntervention() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // The loading indicator is hidden again in both onCacheSuccess and onError.
        CommonUtils.showLoading(this);
        PostRequest<String> request = OkGo.<String>post(ApiUrls.REFUND_INTERVENTION_URL)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("orderId", orderId)
                .params("userId", userId)
                .params("token", token);
               // Same delegation as the detail load: onSuccess runs the onCacheSuccess handler.
               request.execute(new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                Type type = new TypeToken<BaseResponseData>() {

                }.getType();
                LogUtils.d(response.body());
                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        ToastUtils.showShort("申请成功！");
                        // After success, autoRefresh() is called on the refresh layout rather than
                        // loadRefundDetail() directly.
                        refreshLayout.autoRefresh();
                    } else {
                        // A failure message goes to checkToken, and the screen keeps its current
                        // state.
                        CommonUtils.checkToken(responseData.getMessage(), RefoundDetailActivity.this);
                    }
                }
                // Runs after handling whether or not the body parsed, so the indicator never stays
                // up after a reply.
                CommonUtils.hideLoading();
                super.onCacheSuccess(response);
            }

            @Override
            public void onSuccess(Response<String> response) {
                onCacheSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                CommonUtils.hideLoading();
                // Errors end the loading indicator and any refresh in progress, then show the
                // network toast.
                refreshLayout.finishRefresh();
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }

    /**
     * Called only from the cancel dialog's positive button. On success it leaves this screen
     * instead of refreshing it.
     */
    private void cancelRefund() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        CommonUtils.showLoading(this);
        PostRequest<String> request = OkGo.<String>post(ApiUrls.REFUND_CANCEL_URL)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("orderId", orderId)
                .params("userId", userId)
                .params("token", token);
        request.execute(new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                Type type = new TypeToken<BaseResponseData>() {

                }.getType();
                LogUtils.d(response.body());
                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        ToastUtils.showShort("取消成功！");
                        // An IndexBean with index 1 goes out on the default EventBus before
                        // navigation, for whichever subscriber listens for that type.
                        IndexBean indexBean = new IndexBean();
                        indexBean.setIndex(1);
                        org.greenrobot.eventbus.EventBus.getDefault().post(indexBean);
                        Intent intent = new Intent(RefoundDetailActivity.this, MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                        // MainActivity in the task, so this screen is closed as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        CommonUtils.checkToken(responseData.getMessage(), RefoundDetailActivity.this);
                    }
                }
                // Hidden after handling, including when the body failed to parse.
                CommonUtils.hideLoading();
                super.onCacheSuccess(response);
            }

            @Override
            public void onSuccess(Response<String> response) {
                onCacheSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Same error handling as the intervention request: hide the indicator, end any
                // refresh, and show the network toast.
                CommonUtils.hideLoading();
                refreshLayout.finishRefresh();
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }
}
