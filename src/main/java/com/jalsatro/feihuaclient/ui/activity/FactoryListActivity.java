/*
 * Shows a two-pane product catalog: a vertical list of top-level categories on one side and a
 * three-column grid of product groups for the selected category on the other. onCreate wires the
 * views and listeners, then loadCategories posts a request; a non-empty reply builds the category
 * adapter and at once loads products for the first category. Tapping a different category marks it
 * selected and calls loadProducts, which records requestedCategoryId so only the reply for the
 * latest request rebuilds the grid. Both requests are tagged with the activity and cancelled in
 * onDestroy.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.factory.CategoryAdapter;
import com.jalsatro.feihuaclient.adapter.factory.SecondCategoryAdapter;
import com.jalsatro.feihuaclient.adapter.tree.ProductTreeAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.listener.CategoryClickListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.CategoryInfo;
import com.jalsatro.feihuaclient.model.FactoryCategoryListInfo;
import com.jalsatro.feihuaclient.model.FactoryTreeListInfo;
import com.jalsatro.feihuaclient.model.ParentTreeInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

/**
 * 商品列表
 */

public class FactoryListActivity extends BaseActivity implements View.OnClickListener, CategoryClickListener {

    private LinearLayout backLayout;
    private RecyclerView categoryRecycler; // 商品分类
    private RecyclerView productRecycler; // 商品列表
    private EditText searchEdit;

    /**
     * Created only once the category reply arrives, so it is null until then and onItemClick can
     * only fire after it exists.
     */
    private CategoryAdapter categoryAdapter; // 分类适配器
    /**
     * Replaced by a fresh instance on every accepted products reply, and read by the span lookup
     * in initViews.
     */
    private ProductTreeAdapter productTreeAdapter; // 商品列表适配器

    private LinearLayoutManager categoryLayoutManager;
    private GridLayoutManager productLayoutManager;

    private List<CategoryInfo> categoryList;
    private int requestedCategoryId; // the category whose products were asked for last

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factorylist);
        initViews();
        initListeners();
        loadCategories();
    }

    @Override
    public void onContentViewSet() {
        setTitleLayoutVisible(false);
    }

    private void initViews() {
        categoryRecycler = (RecyclerView) findViewById(R.id.recycler_factoryList_category);
        productRecycler = (RecyclerView) findViewById(R.id.recycler_factoryList_products);
        backLayout = (LinearLayout) findViewById(R.id.linear_back);
        searchEdit = (EditText) findViewById(R.id.et_searchKeyWord);
        categoryLayoutManager = new LinearLayoutManager(this);
        // The 3 columns must match the 3 returned for full-width rows in the span lookup below.
        productLayoutManager = new GridLayoutManager(this, 3);
        // Example: an item of type 0 gets 3 of 3 spans and fills its row, while any other type
        // gets 1 span, so three such items share a row; the lookup reads productTreeAdapter, the
        // adapter attached to productRecycler.
        productLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 类型0的条目占满整行
                switch (productTreeAdapter.getItemType(position)) {
                    case 0:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        productRecycler.setLayoutManager(productLayoutManager);
    }

    private void initListeners() {
        backLayout.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
    }

    @Override
    public void onItemClick(int clickType, View view, int position) {
        // Only clickType 0, a category tap, is handled; any other value is ignored.
        switch (clickType) {
            case 0:
                // 如果点击的不是当前选中项
                if (position != categoryAdapter.getSelectedPosition()) {
                    // 设置当前选中项为该项
                    categoryAdapter.setSelectedPosition(position);

                    // 根据点击位置获取商品列表并渲染
                    CategoryInfo info = categoryList.get(position);
                    // A null entry at that position leaves the old product grid in place, though
                    // the new position is already selected.
                    if (info != null) {
                        loadProducts(info.getId());
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                this.finish();
                break;
            case R.id.et_searchKeyWord:
                Intent intent = new Intent(this, ShopSearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the category request with no parameters; nothing on screen changes until a successful,
     * non-empty reply arrives.
     */
    private void loadCategories() {
        CommonUtils.showLoading(this);
        OkGo.<String>post(ApiUrls.CATEGORY_LIST_URL).tag(this)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        // The TypeToken keeps the generic argument, so JsonParser builds a
                        // BaseResponseData holding a FactoryCategoryListInfo rather than an
                        // untyped model.
                        Type type = new TypeToken<BaseResponseData<FactoryCategoryListInfo>>() {
                        }.getType();
                        BaseResponseData<FactoryCategoryListInfo> result =
                                JsonParser.parseResponse(response.body(), type);
                        // A reply that cannot be parsed (null) or reports failure leaves the
                        // category list empty and loads no products.
                        if (result != null) {
                            if (result.isSuccess()) {
                                FactoryCategoryListInfo info = result.getModel();
                                // An empty category list leaves the screen empty: there is no first
                                // category to select and load.
                                if (info != null && info.getTopList() != null && info.getTopList().size() > 0) {
                                    // categoryList is kept because onItemClick indexes it
                                    // by adapter position, so it must stay the same list given to
                                    // the adapter.
                                    categoryList = info.getTopList();
                                    // The adapter is attached to the recycler before data is
                                    // given, and the activity is its click listener, which routes
                                    // taps to onItemClick.
                                    categoryAdapter = new CategoryAdapter();
                                    categoryAdapter.setListener(FactoryListActivity.this);
                                    categoryRecycler.setAdapter(categoryAdapter);
                                    categoryAdapter.replaceData(categoryList);
                                    // 请求默认选中的第一个商品分类的商品列表
                                    loadProducts(categoryList.get(0).getId());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Each call starts a new request for categoryId; earlier requests are not cancelled, only
     * their replies are ignored through requestedCategoryId.
     */
    private void loadProducts(int categoryId) {
        CommonUtils.showLoading(this);
        // Set before the request is sent, so a reply for an earlier tap sees a different id and
        // returns early. Example: tap category 5, then 8; if 5's reply comes last, 5 != 8 and it
        // is dropped.
        requestedCategoryId = categoryId;
        OkGo.<String>post(ApiUrls.TREE_LIST_URL).tag(this)
                .params("categoryId", categoryId).execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // A reply for a category the user has since left is dropped.
                if (categoryId != requestedCategoryId) {
                    return;
                }
                // Same TypeToken pattern as loadCategories, here for the tree of product groups.
                Type type = new TypeToken<BaseResponseData<FactoryTreeListInfo>>() {
                }.getType();
                BaseResponseData<FactoryTreeListInfo> result =
                        JsonParser.parseResponse(response.body(), type);
                if (result != null) {
                    if (result.isSuccess()) {
                        FactoryTreeListInfo info = result.getModel();
                        if (info != null) {
                            List<ParentTreeInfo> list = info.getTreeList();
                            ParentTreeInfo parentInfo;
                            // A new adapter per reply replaces the previous grid entirely instead
                            // of merging into it.
                            productTreeAdapter = new ProductTreeAdapter();
                            // One SecondCategoryAdapter per parent node, added in the order the
                            // server lists them.
                            for (Iterator<ParentTreeInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                                parentInfo = iterator.next();
                                SecondCategoryAdapter adapter = new SecondCategoryAdapter(FactoryListActivity.this, parentInfo);
                                productTreeAdapter.addAdapter(adapter);
                            }
                            productRecycler.setAdapter(productTreeAdapter);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback touches views after the
        // screen is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
