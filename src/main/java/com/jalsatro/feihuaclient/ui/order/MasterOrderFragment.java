/*
 * Shows one type of the user's orders, chosen through newInstance, as a paged list with
 * pull-to-refresh and load-more. Each trigger sets pageNum and calls loadOrders: view creation,
 * loadData, refresh, load-more, the adapter's onReload, becoming visible, and onResume. loadOrders
 * posts the type and page, tagged with this fragment. The callbacks read the live pageNum field,
 * and a successful reply overwrites it with the page number the server returns, so later load-more
 * requests continue from the server's page. Page 1 replaces the adapter data and later pages
 * append to it.
 */
package com.jalsatro.feihuaclient.ui.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.masterorder.MasterOrderAdapter;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.callback.PagedReloadListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MasterOrderInfo;
import com.jalsatro.feihuaclient.model.MasterOrderListInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.List;

public class MasterOrderFragment extends BaseFragment implements PagedReloadListener, OnLoadmoreListener, OnRefreshListener {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MasterOrderAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    private int pageNum = 1;
    /**
     * Order type sent as the type parameter; stays 1 when the fragment has no arguments.
     */
    private int orderType = 1;

    /**
     * Passes the type through the arguments Bundle so onCreate can read it back after the fragment
     * is created.
     */
    public static MasterOrderFragment newInstance(int type) {
        MasterOrderFragment fragment = new MasterOrderFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent from a non-null Bundle.
            orderType = args.getInt("type");
        }
    }

    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_master_order, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_masterOrder_orders);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_masterOrder_refresh);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        bindListeners();

        loadOrders();
        return rootView;
    }

    private void bindListeners() {
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadData() {
        // Only reloads for a logged-in user; loadOrders checks this again.
        if (UserSession.isLoggedIn()) {
            pageNum = 1;
            loadOrders();
        }
    }

    private void loadOrders() {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        CommonUtils.showLoading(context);
        OkGo.<String>post(ApiUrls.STATUS_ORDER_LIST_URL)
                .tag(this)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("source", 0)
                .params("type", orderType)
                .params("pageNum", pageNum)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        // Reads the live pageNum, not the page the request was sent for, so a
                        // trigger that changed pageNum meanwhile decides which indicator is
                        // finished.
                        if (pageNum == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        Type type = new TypeToken<BaseResponseData<MasterOrderListInfo>>() {
                        }.getType();

                        BaseResponseData<MasterOrderListInfo> result = JsonParser.parseResponse(response.body(), type);
                        if (result != null) {
                            if (!result.isSuccess()) {
                                // Undoes the increment made by onLoadmore so the next load-more
                                // retries the same page.
                                if (pageNum > 1) {
                                    pageNum--;
                                }
                                CommonUtils.checkToken(result.getMessage(), context);
                            } else {
                                MasterOrderListInfo listInfo = result.getModel();
                                // Returns early, without the log call, when a successful reply has
                                // no model.
                                if (listInfo == null) return;
                                // The server's page number replaces the local one. For example,
                                // after load-more raised pageNum to 3, a reply reporting 3 leaves
                                // it unchanged, and the next load-more asks for 4.
                                pageNum = listInfo.getPageNum();
                                // Load-more stays enabled only while the server reports another
                                // page.
                                refreshLayout.setEnableLoadmore(listInfo.isHasNextPage());
                                List<MasterOrderInfo> orderList = listInfo.getList();
                                // Created on the first successful reply; registering this fragment
                                // as the refresh listener lets the adapter trigger onReload.
                                if (adapter == null) {
                                    adapter = new MasterOrderAdapter(getActivity());
                                    recyclerView.setAdapter(adapter);
                                    adapter.setRefreshListener(MasterOrderFragment.this);
                                    adapter.replaceData(orderList);
                                } else
                                    if (pageNum == 1) {
                                        adapter.replaceData(orderList);
                                    } else {
                                        adapter.addData(orderList);
                                    }
                            }
                        }
                        LogUtils2.log(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (pageNum == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            // Rolls back the load-more increment; a page 1 error leaves pageNum at
                            // 1.
                            pageNum--;
                            refreshLayout.finishLoadmore();
                        }
                        // Shows a network-check toast before the base callback's own error
                        // handling runs.
                        ToastUtils.showLong("请检查您的网络");
                        super.onError(response);
                    }
                });
    }

    @Override
    public void setData(BaseModel baseModel) {

    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        pageNum++;
        loadOrders();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
            pageNum = 1;
            loadOrders();
    }

    @Override
    public void onReload() {
        pageNum = 1;
        loadOrders();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads page 1 whenever the pager marks this fragment visible. The context check skips
        // this while there is no context yet, since setUserVisibleHint can be called before the
        // fragment is attached.
        if (isVisibleToUser && context != null) {
            pageNum = 1;
            loadOrders();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same context guard as above; every resume with a context reloads from page 1.
        if (context != null) {
            pageNum = 1;
            loadOrders();
        }
    }
}
