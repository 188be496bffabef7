/*
 * Shows a paged list of user comments for one product or one worker, chosen by the "id" and "type"
 * intent extras. The type string picks one of two loaders. Each loader posts the target id, a
 * filter code and pageNum, parses the reply with JsonParser and fills an adapter that is created
 * on the first successful reply. pageNum and filterType are shared state: a filter change or
 * pull-to-refresh sets pageNum to 1 so the reply replaces the list, and load-more increments it so
 * the reply is appended. The first load comes from initData in onCreate, after the listeners are
 * bound.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.comment.CommentAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MasterCommentListInfo;
import com.jalsatro.feihuaclient.model.ProductCommentListInfo;
import com.jalsatro.feihuaclient.ui.widget.CustomNestRadioGroup;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;

/**
 * Acts as its own listener for the filter group and for both refresh gestures, so every reload
 * goes through the same two loaders.
 */
public class CommentActivity extends BaseActivity implements CustomNestRadioGroup.OnCheckedChangeListener,
        com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {
    private RecyclerView commentRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private CustomNestRadioGroup filterRadioGroup;
    private LinearLayoutManager layoutManager;

    /**
     * One adapter per comment type. Only the one matching commentType is ever created and
     * attached, because commentType is set once in initData and each loader builds only its own
     * adapter.
     */
    private com.jalsatro.feihuaclient.productdetail.CommentAdapter productCommentAdapter;
    private CommentAdapter masterCommentAdapter;

    /**
     * Id of the product or worker from the "id" extra; the default of -1 means the extra is
     * missing, and initData then closes the activity.
     */
    private int targetId;
    private String commentType;
    /**
     * Sent unchanged as the request's "type" parameter; onCheckedChanged maps each radio button to
     * one of them.
     */
    private final int filterAll = 0;
    private final int filterGood = 1;
    private final int filterMedium = 2;
    private final int filterBad = 3;
    private int filterType = filterAll;
    /**
     * 1-based page for the next request. Page 1 replaces the list and ends a refresh; any higher
     * page appends and ends a load-more. Example: starting at 1, two load-mores request pages 2
     * and 3, and a filter change then goes back to 1.
     */
    private int pageNum = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public void onContentViewSet() {
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setLeftIconVisible(true);
        setRightIconVisible(false);
        setTitleText("用户评价");
        setTitleTextColor(getResources().getColor(R.color.color333333));
    }

    private void initViews() {
        commentRecyclerView = (RecyclerView) findViewById(R.id.recycler_comment_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_comment_refresh);
        filterRadioGroup = (CustomNestRadioGroup) findViewById(R.id.rg_comment_fiters);

        layoutManager = new LinearLayoutManager(this);
        commentRecyclerView.setLayoutManager(layoutManager);
        // Checked before bindListeners sets the listener, so this first selection does not start a
        // load; initData makes the first request instead.
        filterRadioGroup.check(R.id.rbtn_comment_all);
    }

    private void bindListeners() {
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        filterRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Posts workerId, the filter code and pageNum to COMMENT_LIST_URL. The callback ends the
     * gesture that matches pageNum. After a successful parse with a model, it enables load-more
     * only when there is a next page. It then creates and attaches masterCommentAdapter with the
     * first list, replaces the adapter's data on page 1, or appends on later pages.
     */
    private void loadMasterComments(int type) {
        CommonUtils.showLoading(this);
        CommonUtils.showLoading(this);
        PostRequest request = OkGo.post(ApiUrls.COMMENT_LIST_URL)
                .params("workerId", targetId)
                .params("type", type)
                .params("pageNum", pageNum);
        request.execute(new ResponseCallback() {
            @Override
            public void onResult(com.lzy.okgo.model.Response<String> response) {
                // Chosen by pageNum alone, so the initial load and filter changes, which also use
                // page 1, call finishRefresh too.
                if (pageNum == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
                // The TypeToken keeps the full generic type, which a plain class literal would
                // lose through erasure.
                Type type = new TypeToken<BaseResponseData<MasterCommentListInfo>>() {
                }.getType();
                BaseResponseData<MasterCommentListInfo> baseResponseData = JsonParser.parseResponse(response.body(), type);
                // A null parse, a failed response or a null model leaves both the list and the
                // load-more setting unchanged.
                if (baseResponseData != null && baseResponseData.isSuccess()) {
                    MasterCommentListInfo info = baseResponseData.getModel();
                    if (info != null) {
                        refreshLayout.setEnableLoadmore(info.isHasNextPage());
                        if (masterCommentAdapter == null) {
                            masterCommentAdapter = new CommentAdapter(CommentActivity.this);
                            commentRecyclerView.setAdapter(masterCommentAdapter);
                            masterCommentAdapter.replaceData(info.getList());
                        } else {
                            if (pageNum == 1) {
                                masterCommentAdapter.replaceData(info.getList());
                            } else {
                                masterCommentAdapter.addData(info.getList());
                            }
                        }
                    }
                }
            }
        });
    }

    // Run once from onCreate, not as loadData: BaseActivity.onStart re-runs loadData on every
    // return, which would append the current page again.
    private void initData() {
        // A missing id finishes the activity at once and no request is made.
        targetId = getIntent().getIntExtra("id", -1);
        commentType = getIntent().getStringExtra("type");

        if (targetId == -1) {
            finish();
        } else {
            // Maps the type string to a local code; any other string leaves -1, and no load is
            // started.
            int type = -1;
            switch (commentType) {
                case "product":
                    type = 0;
                    break;
                case "master":
                    type = 1;
                    break;
            }
            switch (type) {
                case 0:
                    loadProductComments(filterType);
                    break;
                case 1:
                    loadMasterComments(filterType);
                    break;
            }
        }
    }

    /**
     * Same flow as loadMasterComments, but posts productId to PRODUCT_COMMENT_URL and fills
     * productCommentAdapter. The parameter shadows the field; callers pass the field's current
     * value.
     */
    private void loadProductComments(int filterType) {
        CommonUtils.showLoading(this);
        PostRequest request = OkGo.post(ApiUrls.PRODUCT_COMMENT_URL)
                .params("productId", targetId)
                .params("type", filterType)
                .params("pageNum", pageNum);
        request.execute(new ResponseCallback() {
            @Override
            public void onResult(com.lzy.okgo.model.Response<String> response) {
                if (pageNum == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
                Type type = new TypeToken<BaseResponseData<ProductCommentListInfo>>() {
                }.getType();
                BaseResponseData<ProductCommentListInfo> baseResponseData = JsonParser.parseResponse(response.body(), type);
                if (baseResponseData != null && baseResponseData.isSuccess()) {
                    ProductCommentListInfo info = baseResponseData.getModel();
                    if (info != null) {
                        refreshLayout.setEnableLoadmore(info.isHasNextPage());
                        if (productCommentAdapter == null) {
                            productCommentAdapter = new com.jalsatro.feihuaclient.productdetail.CommentAdapter(CommentActivity.this);
                            commentRecyclerView.setAdapter(productCommentAdapter);
                            productCommentAdapter.replaceData(info.getList());
                        } else {
                            if (pageNum == 1) {
                                productCommentAdapter.replaceData(info.getList());
                            } else {
                                productCommentAdapter.addData(info.getList());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Each of the four buttons resets pageNum to 1 and stores its filter code. Any other id leaves
     * both unchanged but still reloads.
     */
    @Override
    public void onCheckedChanged(CustomNestRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbtn_comment_all:
                pageNum = 1;
                filterType = filterAll;
                break;
            case R.id.rbtn_comment_good:
                pageNum = 1;
                filterType = filterGood;
                break;
            case R.id.rbtn_comment_medium:
                pageNum = 1;
                filterType = filterMedium;
                break;
            case R.id.rbtn_comment_bad:
                pageNum = 1;
                filterType = filterBad;
                break;
        }

        // The local codes here are the reverse of initData's (master 0, product 1), but each
        // switch still sends every type to its own loader.
        int type = -1;
        switch (commentType) {
            case "master":
                type = 0;
                break;
            case "product":
                type = 1;
                break;
        }
        switch (type) {
            case 0:
                loadMasterComments(filterType);
                break;
            case 1:
                loadProductComments(filterType);
                break;
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Incremented before the request, so the loader asks for the next page and its reply is
        // appended.
        pageNum++;
        switch (commentType) {
            case "product":
                loadProductComments(filterType);
                break;
            case "master":
                loadMasterComments(filterType);
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Goes back to page 1 and keeps the current filter, so the reply replaces the list and
        // finishRefresh ends the gesture.
        pageNum = 1;
        switch (commentType) {
            case "product":
                loadProductComments(filterType);
                break;
            case "master":
                loadMasterComments(filterType);
                break;
        }
    }
}
