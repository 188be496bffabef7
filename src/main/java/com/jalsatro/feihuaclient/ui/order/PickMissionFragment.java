/*
 * Shows a paged, pull-to-refresh list of the user's pick missions. Each trigger (loadData,
 * onResume, becoming visible, pull-down, or an IndexBean event on EventBus) resets pageNum to 1
 * and calls loadPickMissions, while load-more increments pageNum first. loadPickMissions posts the
 * page request and handles the reply in onCacheSuccess, which onSuccess also routes through. That
 * handler ends the refresh or load-more animation, takes the server's page number and hasNextPage,
 * and replaces the adapter contents on page 1 or appends to them otherwise. The fragment registers
 * with EventBus in createContentView and unregisters in onDestroy.
 */
package com.jalsatro.feihuaclient.ui.order;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.MissionListAdapter;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.bean.IndexBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *任务列表界面
 */
public class PickMissionFragment extends BaseFragment implements com.scwang.smartrefresh.layout.listener.OnLoadmoreListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;

    private MissionListAdapter adapter;

    /**
     * Page to request next; starts at 1, is overwritten by the page number the server reports, and
     * goes back by one when a later page fails.
     */
    private int pageNum = 1;
    private boolean hasNextPage;

    private List<PickMissionInfo> pickMissions;
    private View rootView;

    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_submit_list, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_pick_mission);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_pick_mission);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        //装饰recyclerview
        recyclerView.addItemDecoration(new BottomGapDecoration(DimenUtils.dpToPx(context, 2.0F)));
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // This registration pairs with the unregister in onDestroy; onBaseEvent receives events
        // only between those two calls.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void loadData() {
         if (!UserSession.isLoggedIn())
             return;
         pageNum = 1;
         loadPickMissions();
    }

    @Override
    public void setData(BaseModel baseModel) {
       
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload while context is null, because the load needs it for the loading dialog
        // and the adapter.
        if (context == null){
            return;
        }
        pageNum = 1;
        loadPickMissions();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads page 1; together with onResume and loadData this can send more
        // than one page-1 request, and each reply replaces the list.
        if (isVisibleToUser && context != null){
            pageNum = 1;
            loadPickMissions();
        }
    }

    // 加载更多
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Example: on page 2, load-more requests page 3; if that fails, onError or the failure
        // branch moves pageNum back to 2.
        pageNum++;
        loadPickMissions();
    }

    // 下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        pageNum = 1;
        loadPickMissions();
    }

    /**
     * 加载任务列表
     */
    private void loadPickMissions() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // A user id of 0 stops here, before the spinner is shown or any request is sent.
        if (userId == 0)
            return;
        CommonUtils.showLoading(context);
        OkGo.<String>post(ApiUrls.USER_GRAB_LIST_URL)
                .params("userId", userId)
                .params("pageNum", pageNum)
                .params("type", 0)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        // Which animation ends depends on the current pageNum: page 1 ends the
                        // pull-down refresh, and any other page ends load-more.
                        if (pageNum == 1)
                            refreshLayout.finishRefresh();
                        else
                            refreshLayout.finishLoadmore();

                        LogUtils.d(response.body());
                        Type type = new TypeToken<BaseResponseData<PickMissionListInfo>>(){}.getType();
                        BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                        if (responseData != null){
                            if (responseData.isSuccess()) {
                                PickMissionListInfo listInfo = (PickMissionListInfo) responseData.getModel();
                                //分页信息
                                pageNum = listInfo.getPageNum();
                                hasNextPage = listInfo.isHasNextPage();
                                pickMissions = listInfo.getList();
                                // Load-more stays enabled only while the server reports a next
                                // page, so onLoadmore cannot go past the last page.
                                refreshLayout.setEnableLoadmore(hasNextPage);
                                // The adapter is created on the first successful reply and then
                                // reused; page 1 replaces its items and later pages append to
                                // them.
                                if (adapter == null) {
                                    adapter = new MissionListAdapter(context, getActivity(), 0);
                                    recyclerView.setAdapter(adapter);
                                    adapter.replaceData(pickMissions);
                                }else{
                                    if (pageNum == 1){
                                        adapter.replaceData(pickMissions);
                                    }else{
                                        adapter.addData(pickMissions);
                                    }
                                }

                            }else{
                                // 数据加载失败
                                if (pageNum > 1)
                                    pageNum--;
                                CommonUtils.checkToken(responseData.getMessage(), context);

                            }
                        }

                        CommonUtils.hideLoading();
                        super.onCacheSuccess(response);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Network replies take the same path as cached ones, so all reply handling
                        // lives in onCacheSuccess.
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CommonUtils.hideLoading();
                        if (pageNum == 1)
                            refreshLayout.finishRefresh();
                        else {
                            // A failed load-more moves pageNum back, for example from 3 to 2, so
                            // the next load-more asks for page 3 again.
                            pageNum--;
                            refreshLayout.finishLoadmore();
                        }
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseModel event){
        // Only IndexBean events reload; other BaseModel events are ignored.
        if (event instanceof IndexBean) {
            pageNum = 1;
            loadPickMissions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
