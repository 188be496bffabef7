/*
 * Shows a paged list of workers for one mission, fetched by POST with the signed-in user's id and
 * token. onCreate reads the mission id and loads page 1. Pull-to-refresh resets the shared pageNum
 * field to 1, and load-more increments it, before each calls loadData. The callback then uses
 * pageNum to choose which spinner to end and whether to replace or append rows. A page after the
 * first that fails is rolled back by decrementing pageNum, so the next load-more asks for the same
 * page again.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.master.PickMasterAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.PickMasterListInfo;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.List;

public class PickMissionMasterListActivity extends BaseActivity implements OnLoadmoreListener,
        OnRefreshListener {
    /**
     * Mission id from the "mission" intent extra, 0 when absent. It is sent as orderId and also
     * handed to the adapter.
     */
    private int missionId;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View loadingView;
    private PickMasterAdapter adapter;
    /**
     * One-based page number of the request being made. Load-more raises it before the request,
     * refresh resets it, and the failure paths lower it again.
     */
    private int pageNum = 1;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_mission_master_list);
        missionId = getIntent().getIntExtra("mission", 0);
        initViews();
        // The first load runs with pageNum 1 while the loading view is showing; the response
        // callback hides it.
        loadData();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_pick_mission_master_list);
        refreshLayout = findViewById(R.id.refresh_pick_mission_master_list);
        loadingView = findViewById(R.id.loding);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The activity handles both gestures itself, and each one only adjusts pageNum before
        // calling loadData.
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setLeftIconResource(R.drawable.back_arrow_white);
        setTitleText("抢单列表");
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Incremented before the request, so a load-more after page 2 asks for page 3. If that
        // request fails, pageNum drops back to 2.
        pageNum++;
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Back to page 1, so the callback ends the refresh spinner and replaces the adapter's rows
        // instead of appending.
        pageNum = 1;
        loadData();
    }

    protected void loadData() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // With no stored user id (0), no request is sent and no callback runs.
        if (userId != 0) {
            // tag(this) marks the request with this activity, the handle OkGo uses to cancel by
            // tag. NO_CACHE makes every page come from the network.
            PostRequest<String> request = OkGo.<String>post(ApiUrls.GRAB_ORDER_WORKER_LIST_URL)
                    .tag(this)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("userId", userId)
                    .params("orderId", missionId)
                    .params("pageNum", pageNum)
                    .params("token", token);
            request.execute(new ResponseCallback() {
                @Override
                public void onResult(Response<String> response) {
                    // Both views switch on any result, including one that does not parse.
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Page 1 comes from onCreate or onRefresh and is closed with finishRefresh(). Later
                    // pages are closed with finishLoadmore(). onError uses the same split.
                    if (pageNum == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                    Type type = new TypeToken<BaseResponseData<PickMasterListInfo>>() {
                    }.getType();
                    // parseResponse can return null; in that case only the log line below runs.
                    BaseResponseData<PickMasterListInfo> responseData = JsonParser.parseResponse(response.body(), type);
                    if (responseData != null) {
                        if (responseData.isSuccess()) {
                            PickMasterListInfo pickMasterList = responseData.getModel();
                            // A success without a model returns early, leaving the rows and
                            // load-more state unchanged and skipping the log.
                            if (pickMasterList == null) {
                                return;
                            }
                            boolean hasNextPage = pickMasterList.isHasNextPage();
                            // The server's hasNextPage is passed to setEnableLoadmore on every successful
                            // page.
                            refreshLayout.setEnableLoadmore(hasNextPage);

                            List<PickMasterListInfo.PickMasterInfo> list = pickMasterList.getList();


                            // The first successful response creates the adapter, whatever the
                            // page. After that, page 1 replaces the rows and later pages append.
                            // For pages 1, 2, 3 this gives replaceData, addData, addData, and
                            // onRefresh then goes back to replaceData.
                            if (adapter == null) {
                                adapter = new PickMasterAdapter(PickMissionMasterListActivity.this,missionId);
                                recyclerView.setAdapter(adapter);
                                adapter.replaceData(list);
                            } else if (pageNum == 1) {
                                adapter.replaceData(list);
                            } else {
                                adapter.addData(list);
                            }
                        } else {
                            // A server-side failure on page 3 sets pageNum back to 2, so the next
                            // load-more retries page 3. Page 1 is never lowered.
                            if (pageNum > 1) {
                                pageNum--;
                            }
                            ToastUtils.showShort(responseData.getMessage());
                        }
                    }
                    LogUtils.d(response.body());
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // pageNum is checked before the decrement. A failed page 2 therefore ends
                    // load-more and then returns pageNum to 1.
                    if (pageNum == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                        pageNum--;
                    }
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.showLong("请检查您的网络");
                }
            });
        }

    }

}
