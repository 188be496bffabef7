/*
 * Lists the user's collected items one page at a time: pull-to-refresh restarts at page 1 and
 * load-more asks for the next page. loadData, onRefresh and onCollectionChanged reset pageNum to
 * 1, onLoadmore raises it, and loadCollections posts whatever pageNum holds. Each reply is checked
 * against the page it asked for. Stale replies are dropped, failed later pages roll pageNum back,
 * and successful ones replace or extend the adapter's list. The adapter is created on the first
 * successful reply and reports item changes through onCollectionChanged.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.collection.MyCollectionAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.OnCollectionChangedListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.decoration.BottomSpaceDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MyCollectionInfo;
import com.jalsatro.feihuaclient.ui.widget.SwipeUsedRecylerView;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.List;

public class MyCollectionActivity extends BaseActivity implements OnCollectionChangedListener,
        OnLoadmoreListener, OnRefreshListener{
    private SwipeUsedRecylerView recyclerView;
    private MyCollectionAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * The page most recently asked for, starting at 1. Every load path shares it, and replies read
     * it to tell whether they are still current.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mycollection);

        initViews();
        initListeners();
    }

    private void initViews() {
        recyclerView = (SwipeUsedRecylerView) findViewById(R.id.recycler_mycollection_collections);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_mycollection_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new BottomSpaceDecoration(DimenUtils.dpToPx(this, 1.0F)));

    }

    private void initListeners() {
        // Any change in scroll state closes items that were swiped open.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter exists only after the first successful load.
                if (adapter != null) {
                    adapter.closeOpenItems();
                }
            }
        });
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onContentViewSet() {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setLeftIconVisible(true);
        setTitleText("我的收藏");

        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);

    }

    @Override
    protected void loadData() {
        super.loadData();
        // 每次回到页面都从第一页重新加载，避免把当前页再追加一遍
        pageNum = 1;
        loadCollections();
    }

    /**
     * Posts the session user id, token and current page to the collection list endpoint, then
     * handles the reply against the page captured at send time.
     */
    private void loadCollections() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // The page this request asks for, so a late reply can be told from the current one.
        final int page = pageNum;

        PostRequest<String> postRequest = OkGo.<String>post(ApiUrls.COLLECTION_LIST_URL)
                .params("userId",userId)
                .params("token",token)
                .params("pageNum",pageNum);

        postRequest.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // The indicator that started this request is stopped first, even for a reply that
                // is dropped below.
                if (page == 1){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadmore();
                }
                // A reply for a page that a refresh or reload has since replaced is dropped.
                if (page != pageNum){
                    return;
                }
                Type type = new TypeToken<BaseResponseData<MyCollectionInfo>>() {
                }.getType();
                BaseResponseData<MyCollectionInfo> responseData = JsonParser.parseResponse(response.body(), type);
                // A failed later page is asked for again on the next load-more.
                if ((responseData == null || !responseData.isSuccess()) && page > 1){
                    // For example, if the request for page 3 fails, pageNum goes back to 2, so the
                    // next load-more asks for page 3 again.
                    pageNum--;
                }
                if (responseData != null){
                    if (responseData.isSuccess()){
                        MyCollectionInfo model = responseData.getModel();
                        if (model != null){
                            // Load-more stays enabled only while the server reports a further
                            // page.
                            refreshLayout.setEnableLoadmore(model.isHasNextPage());
                            List<MyCollectionInfo.CollectionProductInfo> list = model.getList();
                            // The first successful reply creates the adapter, registers this
                            // activity for collection changes and fills the list with that page's
                            // items.
                            if (adapter == null){
                                adapter = new MyCollectionAdapter(MyCollectionActivity.this);
                                adapter.setListener(MyCollectionActivity.this);
                                recyclerView.setAdapter(adapter);
                                adapter.replaceData(list);
                            }else {
                                // pageNum equals page here, so page 1 replaces the list and later
                                // pages are appended.
                                if (pageNum == 1){
                                    adapter.replaceData(list);
                                }else {
                                    adapter.addData(list);
                                }
                            }
                        }

                    }else {
                        // A failed reply passes its message to the token check.
                        CommonUtils.checkToken(responseData.getMessage(),MyCollectionActivity.this);

                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (page == 1){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadmore();
                    if (page == pageNum){
                        pageNum--;
                    }
                }
            }
        });
    }

    // load the next page
    @Override
    public void onLoadmore(RefreshLayout layout) {
        pageNum++;
        loadCollections();
    }

    // reload from the first page
    @Override
    public void onRefresh(RefreshLayout layout) {
        pageNum = 1;
        loadCollections();
    }

    @Override
    public void onCollectionChanged() {
        pageNum = 1;
        loadCollections();
    }
}
