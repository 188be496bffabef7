/*
 * Shows the signed-in user's own comments in two tabs, product comments and master comments, each
 * fetched one page at a time from its own endpoint using the session user id and token. The radio
 * group, pull-to-refresh and load-more callbacks all set pageNum and commentType and then call the
 * matching request method. Each response callback reads those same fields to choose between
 * finishing a refresh or a load-more, replacing or appending data, and keeping or dropping a
 * response that no longer matches the visible tab. The single RecyclerView shows whichever adapter
 * the latest accepted response filled.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.comment2.MasterCommentAdapter;
import com.jalsatro.feihuaclient.adapter.comment2.ProductCommentAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.decoration.BottomSpaceDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MasterCommentInfo;
import com.jalsatro.feihuaclient.model.MasterCommentListInfo;
import com.jalsatro.feihuaclient.model.MyProductCommentListInfo;
import com.jalsatro.feihuaclient.ui.widget.CustomNestRadioGroup;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的评价界面
 */

public
class MyCommentActivity extends BaseActivity implements CustomNestRadioGroup.OnCheckedChangeListener,
        OnLoadmoreListener, OnRefreshListener {

    private CustomNestRadioGroup radioGroup;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page index sent to the server. It is reset to 1 on a tab switch or refresh and
     * incremented before each load-more. Callbacks read it when the response arrives, not when the
     * request was sent.
     */
    private int pageNum = 1;
    //评论类型，0：产品评论，1：师傅评论
    private int commentType = 0;

    /**
     * The product adapter is created in initViews. The master adapter stays null until the first
     * accepted master response creates it.
     */
    private ProductCommentAdapter productAdapter;
    private MasterCommentAdapter masterAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycomment);
        // initViews must run before initListeners, because the listeners are attached to views
        // looked up there.
        initViews();

        initListeners();
        //默认请求产品评论
        requestProductComments();
    }

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_myComment_comments);
        radioGroup = (CustomNestRadioGroup) findViewById(R.id.rg_myComment_states);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_mycomment_refresh);

        productAdapter = new ProductCommentAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 10dp bottom gap under every list item, converted to pixels for this screen.
        recyclerView.addItemDecoration(new BottomSpaceDecoration(DimenUtils.dpToPx(this, 10.0F)));
        recyclerView.setAdapter(productAdapter);

        // The product tab is checked before initListeners registers this activity as the listener,
        // so this does not trigger a request; onCreate makes the first request explicitly.
        radioGroup.check(R.id.rbtn_myComment_productcomment);

    }

    private void initListeners(){
        radioGroup.setOnCheckedChangeListener(this);
        //加载更多监听
        refreshLayout.setOnLoadmoreListener(this);
        //下拉刷新监听
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("我的评价");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
    }

    @Override
    public void onCheckedChanged(CustomNestRadioGroup group, int checkedId) {
        // Setting commentType before requesting lets each callback drop stale responses. For
        // example, if the user taps the master tab while a product page is loading, the product
        // response arrives with commentType 1 and is ignored.
        switch (checkedId){
            case R.id.rbtn_myComment_productcomment:

                pageNum = 1;
                commentType = 0;
                requestProductComments();

                break;
            case R.id.rbtn_myComment_mastercomment:

                pageNum = 1;
                commentType = 1;
                requestMasterComments();

                break;
        }
    }

    /**
     * 请求产品评论列表
     */
    private void requestProductComments(){
        CommonUtils.showLoading(this);
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // The request is tagged with this activity, which lets OkGo cancel requests by that tag.
        OkGo.<String>post(ApiUrls.ORDER_COMMENT_LIST_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .params("source", 2)   //source=2
                .params("pageNum", pageNum)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {

                        LogUtils2.log(response.body());

                        //第一页结束刷新，否则结束加载更多
                        if (pageNum == 1){
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }

                        Type type = new TypeToken<BaseResponseData<MyProductCommentListInfo>>() {}.getType();
                        BaseResponseData<MyProductCommentListInfo> responseData = JsonParser.parseResponse(response.body(), type);
                        // If parsing fails and responseData is null, only the refresh or load-more
                        // indicator is stopped and the list is left unchanged.
                        if (responseData != null){
                            if (responseData.isSuccess()){
                                MyProductCommentListInfo commentListInfo = responseData.getModel();
                                if (commentListInfo != null && commentType == 0){
                                    // Load-more stays enabled only while the server reports
                                    // another page, so onLoadmore is not offered past the last
                                    // page.
                                    refreshLayout.setEnableLoadmore(commentListInfo.isHasNextPage());
                                    List<MyProductCommentListInfo.ProductCommentInfo> commentInfos = commentListInfo.getList();
                                    if (productAdapter == null){
                                        productAdapter = new ProductCommentAdapter(MyCommentActivity.this);
                                        productAdapter.replaceData(commentInfos);
                                    } else {
                                        // Page 1 replaces the list and later pages append to it.
                                        // For example, a pull-to-refresh after pages 1 to 3 were
                                        // loaded sets pageNum to 1, so the three pages are
                                        // replaced by the fresh first page.
                                        if (pageNum == 1){
                                            productAdapter.replaceData(commentInfos);
                                        } else {
                                            productAdapter.addData(commentInfos);
                                        }
                                    }
                                    // The adapter is set again on every accepted response so the
                                    // list switches back from the master adapter after a tab
                                    // change.
                                    recyclerView.setAdapter(productAdapter);
                                }

                            } else {
                                // A non-success response passes its message and this activity to
                                // CommonUtils.checkToken, and the list is not touched.
                                CommonUtils.checkToken(responseData.getMessage(), MyCommentActivity.this);
                            }
                        }

                    }
                });
    }

    /**
     * 请求师傅评论列表
     */
    private void requestMasterComments(){
        CommonUtils.showLoading(this);
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // Mirrors the product request but uses the worker comment endpoint, parses
        // MasterCommentListInfo, accepts the response only while commentType is 1, and does not
        // log the body.
        OkGo.<String>post(ApiUrls.WORKER_COMMENT_LIST_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .params("source", 2)
                .params("pageNum", pageNum)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {

                        if (pageNum == 1){
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }

                        Type type = new TypeToken<BaseResponseData<MasterCommentListInfo>>() {}.getType();
                        BaseResponseData<MasterCommentListInfo> responseData = JsonParser.parseResponse(response.body(), type);
                        if (responseData != null){
                            if (responseData.isSuccess()){
                                MasterCommentListInfo commentListInfo = responseData.getModel();
                                if (commentListInfo != null && commentType == 1){
                                    refreshLayout.setEnableLoadmore(commentListInfo.isHasNextPage());
                                    List<MasterCommentInfo> commentInfos = commentListInfo.getList();
                                    // The master adapter is created lazily here, on the first
                                    // accepted master response.
                                    if (masterAdapter == null){
                                        masterAdapter = new MasterCommentAdapter(MyCommentActivity.this);
                                        masterAdapter.replaceData(commentInfos);
                                    } else {
                                        if (pageNum == 1){
                                            masterAdapter.replaceData(commentInfos);
                                        } else {
                                            masterAdapter.addData(commentInfos);
                                        }
                                    }
                                    recyclerView.setAdapter(masterAdapter);
                                }
                            } else {
                                CommonUtils.checkToken(responseData.getMessage(), MyCommentActivity.this);
                            }
                        }
                    }
                });
    }

    //加载更多
    @Override public void onLoadmore(RefreshLayout refreshLayout) {
        // The page is advanced before the request is sent, so a load-more from page 1 asks for
        // page 2 and the callback then appends instead of replacing.
        pageNum ++;
        // Only commentType values 0 and 1 trigger a request; any other value makes load-more do
        // nothing.
        switch (commentType){
            case 0:
                requestProductComments();
                break;
            case 1:
                requestMasterComments();
                break;
        }
    }

    //下拉刷新
    @Override public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting to page 1 makes the callback call finishRefresh and replace the adapter data.
        pageNum = 1;
        switch (commentType){
            case 0:
                requestProductComments();
                break;
            case 1:
                requestMasterComments();
                break;
        }
    }

}
