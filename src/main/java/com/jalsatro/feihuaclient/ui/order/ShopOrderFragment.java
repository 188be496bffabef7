/*
 * Shows the user's shop orders in a paged, pull-to-refresh list, filtered by a row of state radio
 * buttons. The checked button sets stateFilter, which loadOrders turns into the type parameter
 * (null for all orders). Every trigger resets pageNum to 1 except load-more, which increments it.
 * loadOrders saves pageNum as page before posting; a reply is dropped if pageNum has changed
 * since, otherwise page 1 replaces the adapter's items and later pages append to them. Changing
 * the filter cancels requests tagged with this fragment, and the adapter calls onOrderChanged to
 * reload from page 1.
 */
package com.jalsatro.feihuaclient.ui.order;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.factoryorder.ProductOrderAdapter;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.callback.OrderChangeListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ProductOrderInfo;
import com.jalsatro.feihuaclient.model.ProductOrderListInfo;
import com.jalsatro.feihuaclient.ui.widget.CustomNestRadioGroup;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.List;

/**
 *订单列表界面
 */
public class ShopOrderFragment extends BaseFragment implements
        OrderChangeListener,
        CustomNestRadioGroup.OnCheckedChangeListener, com.scwang.smartrefresh.layout.listener.OnLoadmoreListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener{

    private CustomNestRadioGroup radioGroup;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;

    private ProductOrderAdapter adapter;

    private int pageNum = 1;
    /**
     * -1 means no state filter; 1 to 4 match the waiting-for-payment, waiting-for-send,
     * waiting-for-delivery and waiting-for-comment buttons.
     */
    private int stateFilter = -1;
    /**
     * String form of stateFilter, sent as type, or null when stateFilter is -1; it is recomputed
     * at the start of every load.
     */
    private String orderType;

    private View rootView;

    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_shoporder, null);
        radioGroup = (CustomNestRadioGroup) rootView.findViewById(R.id.rg_shoporder_states);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_shopOrder_orders);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_shoporder_refresh);

        // The all button is checked before bindListeners, so this first check does not call
        // onCheckedChanged and start a second load.
        radioGroup.check(R.id.rbtn_shopOrder_all);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        bindListeners();

        // A first load starts as soon as the view exists; loadData and onResume also load page 1,
        // so several page-1 requests may overlap.
        loadOrders();

        return rootView;
    }

    private void bindListeners() {
        radioGroup.setOnCheckedChangeListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadData() {
        if (!UserSession.isLoggedIn())
            return;

        pageNum = 1;
        loadOrders();
    }

    @Override
    public void setData(BaseModel baseModel) {
        
    }

    @Override
    public void onCheckedChanged(CustomNestRadioGroup group, int checkedId) {
        // Each known button resets pageNum to 1; an unknown id keeps the current pageNum and
        // filter but still cancels pending requests and reloads.
        switch (checkedId){
            case R.id.rbtn_shopOrder_all:
                pageNum = 1;
                stateFilter = -1;
                break;
            case R.id.rbtn_shopOrder_waitingForPayment:
                pageNum = 1;
                stateFilter = 1;
                break;
            case R.id.rbtn_shopOrder_waitingForSend:
                pageNum = 1;
                stateFilter = 2;
                break;
            case R.id.rbtn_shopOrder_waitingForDelivery:
                pageNum = 1;
                stateFilter = 3;
                break;
            case R.id.rbtn_shopOrder_waitingForComment:
                pageNum = 1;
                stateFilter = 4;
                break;
        }

        //cancel pending calls tagged with this fragment
        OkGo.getInstance().cancelTag(this);

        loadOrders();
    }

    /**
     * 加载订单数据
     */
    private void loadOrders() {
        if (!UserSession.isLoggedIn())
            return;
        // Example: stateFilter 3 gives orderType "3", while -1 gives null.
        if (stateFilter == -1)
            orderType = null;
        else
            orderType = String.valueOf(stateFilter);

        CommonUtils.showLoading(context);
        // page holds the requested page for the callbacks, which compare it with pageNum to spot
        // replies that are no longer current.
        final int page = pageNum;

        OkGo.<String>post(ApiUrls.SHOP_ORDER_LIST_URL)
                .tag(this)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("pageNum", pageNum)
                .params("type", orderType)
                .params("shopType", "2")
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        // page is the requested page; this fragment never takes the page number
                        // from the response. A response for a page no longer current is dropped.
                        if (page == 1)
                            refreshLayout.finishRefresh();
                        else
                            refreshLayout.finishLoadmore();
                        // Example: load-more raises pageNum to 3, then a pull-down resets it to 1
                        // before page 3's reply arrives; that reply has page 3, which differs from
                        // pageNum 1, so it only ends the load-more animation and is dropped.
                        if (page != pageNum)
                            return;

                        Type type = new TypeToken<BaseResponseData<ProductOrderListInfo>>(){}.getType();//获得泛型值
                        BaseResponseData data = JsonParser.parseResponse(response.body(), type);
                        if (data != null){
                            if (data.isSuccess()) {
                                ProductOrderListInfo listInfo = (ProductOrderListInfo) data.getModel();
                                // A successful reply without a model changes nothing and also
                                // skips the log line.
                                if (listInfo == null)
                                    return;
                                // Load-more stays enabled only while the server reports another
                                // page.
                                refreshLayout.setEnableLoadmore(listInfo.isHasNextPage());
                                List<ProductOrderInfo> orders = listInfo.getList();
                                if (adapter == null) {
                                    adapter = new ProductOrderAdapter(getActivity());
                                    recyclerView.setAdapter(adapter);
                                    // The adapter reports order changes back through onOrderChanged().
                                    adapter.setOrderListener(ShopOrderFragment.this);
                                    adapter.replaceData(orders);
                                }else{
                                    // Page 1 replaces the list and later pages append.
                                    if (page == 1){
                                        adapter.replaceData(orders);
                                    }else{
                                        adapter.addData(orders);
                                    }
                                }

                            }else{
                                // 数据加载失败
                                if (page > 1)
                                    pageNum--;
                                // The token check receives the server's message whenever the reply
                                // is not a success; just above, a failed later page moved pageNum
                                // back so the next load-more asks for it again.
                                CommonUtils.checkToken(data.getMessage(), context);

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
                            // Only a failure for the current page moves pageNum back; if pageNum
                            // has already changed, for example reset to 1 by a refresh, it is left
                            // alone.
                            if (page == pageNum)
                                pageNum--;
                        }
                    }
                });
    }

    // 加载更多
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        pageNum++;
        loadOrders();
    }

    // 下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        pageNum = 1;
        loadOrders();
    }

    @Override
    public void onOrderChanged() {
        // Any change the adapter reports reloads from page 1 with the current filter, so the list
        // shows the change.
        pageNum = 1;
        loadOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment reloads page 1; if the user is not logged in, loadOrders
        // returns before sending any request.
        pageNum = 1;
        loadOrders();
    }
}
