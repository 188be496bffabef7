/*
 * Shows the signed-in user's product orders in a paged list, filtered by the state radio group and
 * driven by a pull-to-refresh layout. Every trigger first sets pageNum and then calls loadOrders:
 * view creation, loadData, a state change, refresh, load-more, an order change reported by the
 * adapter, and onResume. loadOrders posts the current filter and page, tagged with this fragment.
 * The response callback compares the page it was sent for with the current pageNum to drop stale
 * replies. It replaces the list for page 1, appends for later pages, and undoes a load-more
 * increment when that page fails.
 */
package com.jalsatro.feihuaclient.ui.order;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.factoryorder.ProductOrderAdapter;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.listener.OnItemClickListener;
import com.jalsatro.feihuaclient.callback.OrderChangeListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ProductOrderInfo;
import com.jalsatro.feihuaclient.model.ProductOrderListInfo;
import com.jalsatro.feihuaclient.ui.activity.OrderDetailActivity;
import com.jalsatro.feihuaclient.ui.widget.CustomNestRadioGroup;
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

public class FactoryOrderFragment extends BaseFragment
        implements OrderChangeListener, OnItemClickListener, CustomNestRadioGroup.OnCheckedChangeListener, OnLoadmoreListener, OnRefreshListener {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProductOrderAdapter adapter;
    private CustomNestRadioGroup stateGroup;
    private SmartRefreshLayout refreshLayout;

    /**
     * Page to request next, starting at 1; onLoadmore raises it before loading and the failure
     * paths in loadOrders lower it again.
     */
    private int pageNum = 1;
    /**
     * Request value derived from stateType inside loadOrders just before each request; null for
     * the all-states case.
     */
    private String orderType;
    /**
     * -1 means all states; 1 to 4 are set by the matching radio buttons in onCheckedChanged.
     */
    private int stateType = -1;


    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_factoryorder, null);
        stateGroup = (CustomNestRadioGroup) rootView.findViewById(R.id.rg_factoryorder_states);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_factoryOrder_orders);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_factoryorder_refresh);
        // Checked before bindListeners, so this initial selection does not go through
        // onCheckedChanged; the first load is started explicitly below.
        stateGroup.check(R.id.rbtn_factoryOrder_all);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        bindListeners();
        loadOrders();
        return rootView;
    }

    private void bindListeners() {
        stateGroup.setOnCheckedChangeListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadData() {
        // Only reloads for a logged-in user; loadOrders repeats the same check itself.
        if (UserSession.isLoggedIn()) {
            pageNum = 1;
            loadOrders();
        }
    }

    @Override
    public void onCheckedChanged(CustomNestRadioGroup group, int checkedId) {
        // Every known button resets to page 1 so the new filter starts from the top; an unknown id
        // keeps the previous stateType and pageNum.
        switch (checkedId) {
            case R.id.rbtn_factoryOrder_all:
                pageNum = 1;
                stateType = -1;
                break;
            case R.id.rbtn_factoryOrder_waitingForPayment:
                pageNum = 1;
                stateType = 1;
                break;
            case R.id.rbtn_factoryOrder_waitingForSend:
                pageNum = 1;
                stateType = 2;
                break;
            case R.id.rbtn_factoryOrder_waitingForDelivery:
                pageNum = 1;
                stateType = 3;
                break;
            case R.id.rbtn_factoryOrder_waitingForComment:
                pageNum = 1;
                stateType = 4;
                break;
        }
        // Cancels requests still running under this fragment's tag so a reply for the previous
        // filter cannot be shown after the switch.
        OkGo.getInstance().cancelTag(this);
        loadOrders();
    }

    /**
     * 加载产品订单
     */
    private void loadOrders() {
        // Returns before the loading indicator is shown when nobody is logged in.
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // For example, stateType 2 becomes type "2", while -1 becomes null.
        if (stateType == -1) {
            orderType = null;
        } else {
            orderType = String.valueOf(stateType);
        }
        CommonUtils.showLoading(context);
        // Snapshot of the page this request asks for; the callbacks compare it with the live
        // pageNum, which later triggers may already have changed.
        final int page = pageNum;
        OkGo.<String>post(ApiUrls.SHOP_ORDER_LIST_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("pageNum", pageNum)
                .params("type", orderType)
                .params("shopType", "1")
                .tag(this)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        // Ends the indicator that matches the request kind before any early
                        // return, so the animation stops even when the reply is discarded below.
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        // Drops stale replies: if a page 2 request is in flight and the user
                        // refreshes, pageNum becomes 1, and the page 2 reply (2 != 1) is ignored.
                        if (page != pageNum) {
                            return;
                        }
                        Type type = new TypeToken<BaseResponseData<ProductOrderListInfo>>() {
                        }.getType();
                        BaseResponseData<ProductOrderListInfo> result = JsonParser.parseResponse(response.body(), type);
                        if (result != null) {
                            if (!result.isSuccess()) {
                                // Undoes the increment made by onLoadmore, so the next load-more
                                // asks for the same page again; page 1 is not lowered.
                                if (page > 1) {
                                    pageNum--;
                                }
                                CommonUtils.checkToken(result.getMessage(), context);
                            } else {
                                ProductOrderListInfo listInfo = result.getModel();
                                // A success without a model leaves the list untouched and skips
                                // the log call.
                                if (listInfo == null) return;
                                // Load-more stays enabled only while the server reports another
                                // page.
                                refreshLayout.setEnableLoadmore(listInfo.isHasNextPage());
                                List<ProductOrderInfo> orderList = listInfo.getList();
                                // The adapter is created on the first successful reply and
                                // registers this fragment as its order listener, so onOrderChanged
                                // can reload from page 1.
                                if (adapter == null) {
                                    adapter = new ProductOrderAdapter(getActivity());
                                    recyclerView.setAdapter(adapter);
                                    adapter.setOrderListener(FactoryOrderFragment.this);
                                    adapter.replaceData(orderList);
                                } else {
                                    if (page == 1) {
                                        adapter.replaceData(orderList);
                                    } else {
                                        adapter.addData(orderList);
                                    }
                                }
                            }
                        }
                        LogUtils2.log(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                            // Rolls back the failed load-more only if no newer trigger has already
                            // changed pageNum; page 1 failures need no rollback.
                            if (page == pageNum) {
                                pageNum--;
                            }
                        }
                    }
                });
    }

    @Override
    public void setData(BaseModel baseModel) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the detail screen for the tapped order, tagged with the product intention and the
        // order id read from the adapter at that position.
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("intention", "product");
        intent.putExtra("orderId", adapter.getItem(position).getOrderId());
        startActivity(intent);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Raised before loading; the failure paths in loadOrders lower it back if this page fails.
        pageNum++;
        loadOrders();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        pageNum = 1;
        loadOrders();
    }

    @Override
    public void onOrderChanged() {
        // Reached through OrderChangeListener, which the adapter receives in loadOrders; reloads
        // the first page after an order changes.
        pageNum = 1;
        loadOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1, so coming back from the detail screen shows current
        // data.
        pageNum = 1;
        loadOrders();
    }
}
