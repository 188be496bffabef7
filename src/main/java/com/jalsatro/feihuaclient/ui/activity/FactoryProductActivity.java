/*
 * Lists the products of one category passed in through intent extras, with sort tabs for comments,
 * sales and price, plus pull-to-refresh and load-more paging. sortType and pageNum are shared
 * state: setSortType resets pageNum to 1 and requests page 1, onLoadmore raises pageNum before
 * requesting, and onRefresh resets it to 1. Each request captures the page and sort it asked for;
 * a reply that no longer matches both is dropped, and a failed later page lowers pageNum again so
 * the next load-more retries it. Page 1 replaces the list data and later pages append to it.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.list.ProductAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.listener.OnItemClickListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ProductInfo;
import com.jalsatro.feihuaclient.model.ProductListInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Desc：工厂商品界面
 */
public class FactoryProductActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener,
        com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private RecyclerView productRecycler; // 商品列表

    private FrameLayout priceFrame; // 价格筛选
    private TextView priceText; // 展示价格筛选状态
    private FrameLayout commentFrame; // 评论筛选
    private TextView commentText; // 展示评论筛选状态
    private FrameLayout salesFrame; // 销售筛选
    private TextView salesText; // 展示筛选状态
    private FrameLayout filterFrame; // 筛选条件筛选

    private LinearLayoutManager layoutManager;
    private ProductAdapter productAdapter;

    private SmartRefreshLayout refreshLayout;

    /**
     * These values are sent as the request's type parameter, and sortType holds one of them once
     * the first sort is set.
     */
    private final int priceUpType = 3; // 价格升序
    private final int priceDownType = 2; // 价格降序
    private final int salesType = 1; // 销售类型
    private final int commentType = 0; // 评价类型

    private String categoryName;
    /**
     * -1 matches none of the four sort values, so the first setSortType call from initData always
     * passes its change check and sends a request.
     */
    private int sortType = -1;
    /**
     * -1 is also the default used when the extra is missing; initData then closes the screen.
     */
    private int categoryId = -1; // 上个界面跳过来时传递的参数
    /**
     * Pages count from 1; onLoadmore raises it and the reply handlers lower it again when a later
     * page fails.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factoryproduct);
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setTitleText("商品");
        setLeftIconResource(R.drawable.back_arrow_white);
    }

    private void initViews() {
        productRecycler = (RecyclerView) findViewById(R.id.recycler_factoryProduct_list);
        priceFrame = (FrameLayout) findViewById(R.id.frame_factoryProduct_price);
        priceText = (TextView) findViewById(R.id.tv_factoryProduct_filterPrice);
        commentFrame = (FrameLayout) findViewById(R.id.frame_factoryProduct_commentPriority);
        commentText = (TextView) findViewById(R.id.tv_factoryProduct_commentPriority);
        salesFrame = (FrameLayout) findViewById(R.id.frame_factoryProduct_salesPriority);
        salesText = (TextView) findViewById(R.id.tv_factoryProduct_salesPriority);
        filterFrame = (FrameLayout) findViewById(R.id.frame_factoryProduct_filter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_factoryProduct_refresh);

        layoutManager = new LinearLayoutManager(this);
        productRecycler.setLayoutManager(layoutManager);
    }

    private void initListeners() {
        priceFrame.setOnClickListener(this);
        salesFrame.setOnClickListener(this);
        commentFrame.setOnClickListener(this);
        filterFrame.setOnClickListener(this);

        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_factoryProduct_price:
                // 如果当前选中的是升序
                if (sortType == priceUpType) {
                    setSortType(priceDownType); // 切换为降序
                } else {
                    if (sortType == priceDownType) { // 如果当前选中的是降序
                        setSortType(priceUpType); // 切换为升序
                    } else { // 如果是非价格选中
                        setSortType(priceDownType); // 设置选中为降序
                    }
                }
                break;
            case R.id.frame_factoryProduct_salesPriority: // 销售优先
                setSortType(salesType);
                break;
            case R.id.frame_factoryProduct_commentPriority: // 评论优先
                setSortType(commentType);
                break;
        }
    }

    /**
     * Any type other than 2 or 3 shows the grey neutral icon, which is how choosing sales or
     * comments switches the price tab off.
     */
    public void updatePriceIcon(int type) {
        if (type == priceDownType) {
            priceText.setTextColor(getResources().getColor(R.color.tabColorRed));
            priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_down, 0);
            return;
        }
        if (type == priceUpType) {
            priceText.setTextColor(getResources().getColor(R.color.tabColorRed));
            priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_up, 0);
            return;
        }
        priceText.setTextColor(getResources().getColor(R.color.color666666));
        priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_enable, 0);
    }

    private void setSortType(int type) {
        // 如果选中的类型不同
        if (sortType != type) {
            if (type == salesType) {
                salesText.setSelected(true);
                commentText.setSelected(false);
            }
            if (type == commentType) {
                commentText.setSelected(true);
                salesText.setSelected(false);
            }
            // A price sort deselects both other tabs; its own state is shown by updatePriceIcon.
            if (type == priceUpType || type == priceDownType) {
                salesText.setSelected(false);
                commentText.setSelected(false);
            }
            // 首先清空页码
            pageNum = 1;
            // 然后设置排序方式
            sortType = type;
            // 更改价格排序图标
            updatePriceIcon(sortType);
            // 根据筛选类型和当前页数请求数据更新列表
            loadProducts(sortType);
        }
    }

    /**
     * productAdapter exists here because items can only be clicked after a reply has filled it.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("productId", productAdapter.getItem(position).getProductId());
        startActivity(intent);
    }

    /**
     * The first load happens here, once from onCreate (not loadData, which BaseActivity.onStart
     * re-runs and would reset the chosen sort on every return): a valid categoryId sets the comment
     * sort, which triggers the request.
     */
    private void initData() {
        categoryId = getIntent().getIntExtra("categoryId", -1);
        categoryName = getIntent().getStringExtra("categoryName");
        // -1 is both the missing-extra default and the closing signal, so a caller cannot pass -1
        // as a real category id.
        if (categoryId == -1) {
            finish();
        } else {
            setTitleText(categoryName);
            setSortType(commentType);
        }
    }

    /**
     * type is the sort value sent to the server; it is compared with sortType in the reply to find
     * stale answers.
     */
    private void loadProducts(int type) {
        CommonUtils.showLoading(this);
        // The page this request asks for, so a late reply can be told from the current one.
        final int page = pageNum;
        OkGo.<String>post(ApiUrls.PRODUCT_LIST_URL)
                .params("categoryId", categoryId)
                .params("pageNum", pageNum)
                .params("type", type)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        // 结束更新
                        if (page == 1) {
                            // Runs before the stale check below, so the refresh or load-more
                            // spinner stops even when this reply is then dropped.
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        // A reply for a page or sort (the type sent) that a later sort change or
                        // refresh has replaced is dropped.
                        if (page != pageNum || type != sortType) {
                            return;
                        }
                        // Declared after the stale check, so the type compared above is still the
                        // int sort sent with the request.
                        Type type = new TypeToken<BaseResponseData<ProductListInfo>>() {
                        }.getType();
                        BaseResponseData<ProductListInfo> result = JsonParser.parseResponse(response.body(), type);
                        // A failed later page is asked for again on the next load-more.
                        if ((result == null || !result.isSuccess()) && page > 1) {
                            pageNum--;
                        }
                        if (result != null) {
                            if (result.isSuccess()) {
                                ProductListInfo info = result.getModel();
                                if (info != null) {
                                    // Load-more stays on only while the server reports a further
                                    // page, so scrolling past the last page sends no request.
                                    refreshLayout.setEnableLoadmore(info.isHasNextPage());
                                    List<ProductInfo> list = info.getList();
                                    // The first successful reply creates and attaches the adapter;
                                    // after that page 1 replaces the data and later pages append.
                                    if (productAdapter == null) {
                                        productAdapter = new ProductAdapter(FactoryProductActivity.this);
                                        productRecycler.setAdapter(productAdapter);
                                        productAdapter.replaceData(list);
                                    } else {
                                        if (pageNum == 1) {
                                            productAdapter.replaceData(list);
                                        } else {
                                            productAdapter.addData(list);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Mirrors onResult's spinner handling; the page is rolled back only if
                        // pageNum still equals it. Example: a refresh reset pageNum to 1 while
                        // page 3 was pending, so 3 != 1 and the reset is kept.
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                            if (page == pageNum) {
                                pageNum--;
                            }
                        }
                    }
                });
    }

    // 滚动到底部加载更多，进行分页
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Raised before the request so the request asks for the next page; a failed reply brings
        // it back down.
        pageNum++;
        loadProducts(sortType);
    }

    // 刷新界面，重置pageNum=1
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The current sort is kept, and the page-1 reply replaces the list rather than appending
        // to it.
        pageNum = 1;
        loadProducts(sortType);
    }
}
