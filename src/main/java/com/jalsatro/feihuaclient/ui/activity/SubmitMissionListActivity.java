/*
 * Shows the logged-in user's missions page by page, with request type 0, inside a pull-to-refresh
 * layout. pageNum is the shared state: a refresh sets it to 1, load-more increments it, and both
 * then call loadMissions. The response handler reads pageNum to decide which pull indicator to end
 * and whether to replace the list or append to it. A success takes pageNum and hasNextPage from
 * the server, while a failed later page steps pageNum back by one.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.MissionListAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.decoration.BottomGapDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.PickMissionInfo;
import com.jalsatro.feihuaclient.model.PickMissionListInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Paged mission list (request type 0). It is registered as both refresh callbacks, load-more and refresh, below.
 */
public class SubmitMissionListActivity extends BaseActivity implements com.scwang.smartrefresh.layout.listener.OnLoadmoreListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private View loadingView;
    private List<PickMissionInfo> missionList;
    /**
     * Starts at 1; the first load and every refresh ask for page 1.
     */
    private int pageNum = 1;
    /**
     * Taken from each successful response and used to turn load-more on or off.
     */
    private boolean hasNextPage;
    private MissionListAdapter missionAdapter;

    /**
     * Captured when the activity is built so that the callbacks can use it as the context.
     */
    private final Context context = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_list);
        initViews();
        // Without a login, no request is made and the list stays empty until the user pulls.
        loadIfLoggedIn();
    }

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setLeftIconResource(R.drawable.back_arrow_white);
        setTitleText("任务列表");
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_pick_mission);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_pick_mission);
        loadingView = findViewById(R.id.loding);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // A 2 dp gap, converted to pixels, is drawn below each row.
        recyclerView.addItemDecoration(new BottomGapDecoration(DimenUtils.dpToPx(this, 2.0F)));
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    private void loadIfLoggedIn() {
        if (UserSession.isLoggedIn()) {
            loadMissions();
        }
    }

    private void loadMissions() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // A userId of 0 stops the request before the loading indicator is shown, and ends a pull
        // that called it.
        if (userId == 0) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
            return;
        }
        CommonUtils.showLoading(this);
        OkGo.<String>post(ApiUrls.USER_GRAB_LIST_URL)
                .params("userId", userId)
                .params("pageNum", pageNum)
                .params("type", 0)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> data) {
                        CommonUtils.hideLoading();
                        loadingView.setVisibility(View.GONE);
                        // pageNum still holds the requested page, so page 1 ends the refresh and
                        // any later page ends load-more.
                        if (pageNum == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        LogUtils.d(data.body());
                        Type type = new TypeToken<BaseResponseData<PickMissionListInfo>>() {
                        }.getType();
                        BaseResponseData<PickMissionListInfo> responseData
                                = JsonParser.<PickMissionListInfo>parseResponse(data.body(), type);
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                PickMissionListInfo list = responseData.getModel();
                                // The page number returned by the server replaces the local one,
                                // so the next load-more continues from the server's page.
                                pageNum = list.getPageNum();
                                hasNextPage = list.isHasNextPage();
                                missionList = list.getList();
                                // On the last page load-more is turned off, so further pulls up do
                                // nothing until a refresh.
                                refreshLayout.setEnableLoadmore(hasNextPage);
                                // The first response creates the adapter whatever the page. After
                                // that, page 1 replaces the data and a later page appends to it: a
                                // page 2 response goes after page 1's rows.
                                if (missionAdapter == null) {
                                    missionAdapter = new MissionListAdapter(context,SubmitMissionListActivity.this,0);
                                    recyclerView.setAdapter(missionAdapter);
                                    missionAdapter.replaceData(missionList);
                                } else {
                                    if (pageNum == 1) {
                                        missionAdapter.replaceData(missionList);
                                    } else {
                                        missionAdapter.addData(missionList);
                                    }
                                }
                            } else {
                                CommonUtils.checkToken(responseData.getMessage(), context);
                            }
                        }
                        // The base handling runs last, after the list has been updated.
                        super.onCacheSuccess(data);
                    }

                    @Override
                    public void onSuccess(Response<String> data) {
                        onCacheSuccess(data);
                    }

                    @Override
                    public void onError(Response<String> data) {
                        super.onError(data);
                        CommonUtils.hideLoading();
                        if (pageNum == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                            // Undoes the increment made by onLoadmore so that a retry asks for the
                            // same page. If page 3 fails, pageNum goes back to 2 and the next pull
                            // asks for 3 again.
                            pageNum--;
                        }
                        loadingView.setVisibility(View.GONE);
                        // The same network toast is shown for every kind of failure.
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }

    // 加载下一页
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Incremented before the request, so the response and error handlers both see the page
        // that was requested.
        pageNum++;
        loadMissions();
    }

    // 下拉刷新，从第一页重新加载
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resetting to 1 makes the response replace the whole list and end the refresh indicator.
        pageNum = 1;
        loadMissions();
    }
}
