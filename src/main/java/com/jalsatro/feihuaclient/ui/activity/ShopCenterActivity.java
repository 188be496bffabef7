/*
 * Shows one shop, passed in the intent as a ShopInfo: a header with name, rating, address, logo
 * and cover image, and two paged lists of products and comments. The two lists share one
 * RecyclerView and one SmartRefreshLayout. loadData fills the header and calls switchTab(0), which
 * resets pageNum and starts that tab's first request. Pull-to-refresh and load-more reuse the
 * shared pageNum and currentTab, and each reply checks both fields before touching the list. A
 * bottom popup offers chat with the shop's IM account, a phone call, or cancel.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.list.CommentAdapter;
import com.jalsatro.feihuaclient.adapter.list.ProductAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ProductInfo;
import com.jalsatro.feihuaclient.model.ProductListInfo;
import com.jalsatro.feihuaclient.model.ShopCommentListInfo;
import com.jalsatro.feihuaclient.model.ShopListInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.PopupUtils;
import com.jalsatro.feihuaclient.utils.SpUtils;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 店铺中心
 */

public class ShopCenterActivity extends BaseActivity implements View.OnClickListener,
        com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {
    private final int firstPageNum = 1;                    //分页第一页num
    private final int allGoodsTab = 0;
    /**
     * Starts at -1 so the first switchTab call, for either index, never matches and always loads.
     */
    private int currentTab = -1;                           //当前被选中的tab
    /**
     * Shared by both tabs. Refresh and tab switches reset it to firstPageNum, load-more raises it
     * before the request, and a failed later page lowers it again.
     */
    private int pageNum = firstPageNum;                    //请求的页数
    private int shopId = -1;                               //门店id
    /**
     * Only the value 2 changes behaviour here: the address gets a map hint and tapping it opens
     * MapLocationActivity.
     */
    private int shopType = -1;                             //门店类型
    /**
     * Filled from the shop's IM name in loadData. When empty, the online-service button does
     * nothing.
     */
    private String imUserId;                               //门店聊天id
    private String shopName;                               //门店名称
    private String tel;                                    //门店电话
    private String address;                                //门店地址

    private TextView shopNameText;                         //门店名称
    private TextView shopAddressText;                      //门店地址
    private TextView telServiceText;                       //客服电话
    private TextView onlineServiceText;                    //在线服务
    private TextView cancelText;                           //取消
    private TextView allGoodsText;                         //全部商品
    private TextView allCommentsText;                      //全部评论
    private RatingBar ratingBar;                           //评分
    private ImageView shopImage;                           //门店图片
    private ImageView bgImage;                             //背景
    private FrameLayout contactServiceLayout;              //联系客服
    private RecyclerView listView;                         //数据
    private FrameLayout bgLayout;                          //背景
    private FrameLayout allGoodsLayout;                    //全部商品
    private FrameLayout allCommentsLayout;                 //全部评论
    private RelativeLayout searchLayout;                   //搜索
    private LinearLayout backLayout;                       //返回
    private LinearLayout titleLayout;                      //title
    private SmartRefreshLayout refreshLayout;

    private View contactDialogView;                        //联系客服对话框view
    private LinearLayoutManager layoutManager;             //布局管理器
    private ShopListInfo.ShopInfo shopInfo;
    private CommentAdapter commentAdapter;
    private ProductAdapter goodsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcenter);

        initViews();
        setListeners();
    }

    @Override
    protected void applyStatusBarColor() {
        // Alpha 0 gives a fully transparent status bar. titleLayout is passed as the view the
        // library offsets so it is not drawn under the bar.
        StatusBarUtil.setTranslucentForImageView(this, 0, titleLayout);
    }

    @Override
    public void onContentViewSet() {
        // Hides the base activity's title bar, since this layout supplies its own back button and
        // search header.
        setTitleLayoutVisible(false);
    }

    /**
     * Must run before setListeners. initContactDialog creates the popup's text views here, and
     * setListeners attaches click handlers to them.
     */
    private void initViews() {
        bgLayout = (FrameLayout) findViewById(R.id.linear_shopcenter_bg);
        titleLayout = (LinearLayout) findViewById(R.id.linear_shopcenter_title);
        bgImage = (ImageView) findViewById(R.id.iv_shopcenter_bg);

        allCommentsLayout = (FrameLayout) findViewById(R.id.frame_shopcenter_allComments);
        allGoodsLayout = (FrameLayout) findViewById(R.id.frame_shopcenter_allGoods);
        allCommentsText = (TextView) findViewById(R.id.tv_shopcenter_allComments);
        allGoodsText = (TextView) findViewById(R.id.tv_shopcenter_allGoods);

        listView = (RecyclerView) findViewById(R.id.recycler_shopcenter_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_shopcenter_refresh);
        shopNameText = (TextView) findViewById(R.id.tv_shopName);
        backLayout = (LinearLayout) findViewById(R.id.linear_back);
        shopAddressText = (TextView) findViewById(R.id.tv_shopAddress);
        ratingBar = (RatingBar) findViewById(R.id.rating_shopInfo);
        searchLayout = (RelativeLayout) findViewById(R.id.relative_shopcenter_search);
        contactServiceLayout = (FrameLayout) findViewById(R.id.frame_shopcenter_contactService);
        shopImage = (ImageView) findViewById(R.id.iv_shopImage);

        // The name and address colours are set in code to white rather than left to the layout.
        shopNameText.setTextColor(getResources().getColor(R.color.white));
        shopAddressText.setTextColor(getResources().getColor(R.color.white));

        // One layout manager serves both tabs. Switching tabs swaps only the adapter, not the
        // manager.
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);

        initContactDialog();
    }

    /**
     * 加载店铺封面
     */
    private void loadSignPic() {
        // Reads shopInfo, so it is only safe after loadData has checked that shopInfo is not null.
        // The gray colour shows until the image arrives.
        Glide.with(this).load(ApiUrls.SHOP_SIGN_URL + shopInfo.getSignPic())
                .placeholder(R.color.color60606060)
                .into(bgImage);
    }

    /**
     * 初始化联系客服对话框
     */
    private void initContactDialog() {
        // Inflated once with no parent and kept. The same view is handed to PopupUtils each time
        // the contact button is tapped, so its listeners survive between showings.
        contactDialogView = LayoutInflater.from(ShopCenterActivity.this).inflate
                (R.layout.dialog_contactservice, null);
        onlineServiceText = (TextView) contactDialogView.findViewById(R.id
                .tv_shopcenter_onlineservice);
        telServiceText = (TextView) contactDialogView.findViewById(R.id.tv_shopcenter_telservice);
        cancelText = (TextView) contactDialogView.findViewById(R.id.tv_shopcenter_cancel);
    }

    private void setListeners() {
        allGoodsLayout.setOnClickListener(this);
        allCommentsLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        contactServiceLayout.setOnClickListener(this);
        onlineServiceText.setOnClickListener(this);
        telServiceText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        shopAddressText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // All clickable views, including those inside the popup, share this one handler and are
        // told apart by view id.
        switch (view.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.relative_shopcenter_search:
                intent = new Intent(ShopCenterActivity.this, ShopSearchActivity.class);
                // Passes the shop id so the search screen works within this shop. It is -1 if
                // loadData has not set it.
                intent.putExtra("shopId", shopId);
                startActivity(intent);
                break;
            case R.id.frame_shopcenter_allGoods:
                switchTab(0);
                break;
            case R.id.frame_shopcenter_allComments:
                switchTab(1);
                break;
            case R.id.frame_shopcenter_contactService:                //联系客服对话框
                PopupUtils.showPopup(ShopCenterActivity.this, R.id.main_shopcenter, Gravity
                        .BOTTOM, contactDialogView, true);
                break;
            case R.id.tv_shopcenter_onlineservice:                    //在线服务
                // Not logged in: shows a toast and opens login while the popup stays up. Logged in
                // with an empty imUserId: nothing happens and the popup also stays open.
                if (!CommonUtils.isLoggedIn()) {
                    ToastUtils.showShort("请先登录");
                    startActivity(new Intent(ShopCenterActivity.this, LoginActivity.class));
                } else {
                    if (!TextUtils.isEmpty(imUserId)) {
                        // Stores the displayed shop name against the IM user id before the chat
                        // opens.
                        SpUtils.saveImUserName(ShopCenterActivity.this, imUserId, shopNameText
                                .getText().toString().trim());

                        intent = new Intent(ShopCenterActivity.this, ChatActivity.class);
                        intent.putExtra("userId", imUserId);
                        startActivity(intent);

                        PopupUtils.dismissPopup();
                    }
                }
                break;
            case R.id.tv_shopcenter_telservice:                        //联系客服
                // The popup is dismissed right away, while the permission check in callShop may
                // still be pending.
                callShop();
                PopupUtils.dismissPopup();                           //关闭对话框
                break;
            case R.id.tv_shopcenter_cancel:
                PopupUtils.dismissPopup();
                break;
            case R.id.tv_shopAddress:
                // Other shop types show the address without the map hint, and tapping it does
                // nothing.
                if (shopType == 2) {
                    intent = new Intent(ShopCenterActivity.this, MapLocationActivity.class);
                    intent.putExtra("type", "门店位置");
                    intent.putExtra("address", address);
                    intent.putExtra("name", shopName);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 打电话给门店
     */
    private void callShop() {
        // The number is read only after CALL_PHONE is granted. If it is denied, the denied
        // callback is empty and no call or message follows.
        Dexter.withActivity(this).withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // Uses the number shown in the popup, which loadData set from tel. Dashes
                        // are stripped, so "12-34" dials "1234".
                        String phone = telServiceText.getText().toString().trim()
                                .replace("-", "");
                        Intent call = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + phone);
                        call.setData(data);
                        startActivity(call);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest,
                                                                   PermissionToken permissionToken) {
                        // Continues straight to the system prompt without showing any rationale of
                        // its own.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    protected void loadData() {
        // With no shop in the intent the screen closes at once, and none of the fields or requests
        // below are set up.
        shopInfo = (ShopListInfo.ShopInfo) getIntent().getSerializableExtra("shopInfo");
        if (shopInfo == null) {
            finish();
        } else {
            shopType = shopInfo.getShopType();
            shopId = shopInfo.getId();
            shopName = shopInfo.getShopName();
            shopNameText.setText(shopName);
            // The cast drops the fraction, so a score of 4.7 shows as 4 stars.
            ratingBar.setRating((int) shopInfo.getScore());
            imUserId = shopInfo.getShopImName();
            String logoPic = shopInfo.getLogoPic();
            tel = shopInfo.getTel();
            telServiceText.setText(tel);

            address = shopInfo.getAddress();
            if (shopType == 2) {
                // The suffix matches the tap handling in onClick, where only this shop type opens
                // the map.
                shopAddressText.setText(address + "    [查看地图]");
            } else {
                shopAddressText.setText(address);
            }

            // 加载店铺logo
            Glide.with(this).load(ApiUrls.SHOP_LOGO_URL + logoPic)
                    .centerCrop()
                    .placeholder(R.drawable.shop_logo_img)
                    .error(R.drawable.shop_logo_img)
                    .into(shopImage);

            loadSignPic();

            // currentTab is still -1 here, so this always starts the first product request and
            // selects the goods tab.
            switchTab(0);
        }
    }

    /**
     * 加载商品
     */
    private void loadProducts() {
        // The loading indicator is shown on every call, including refresh and load-more.
        CommonUtils.showLoading(this);
        // The page this request asks for, so a late reply can be told from the current one.
        final int page = pageNum;
        // Sends the counter as it is now. onLoadmore has already raised it, so the second page
        // goes out as pageNum 2.
        PostRequest postRequest = OkGo.post(ApiUrls.SHOP_DETAIL_URL)
                .params("shopId", shopId)
                .params("pageNum", pageNum);
        postRequest.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // This reads the page the request was sent with. The calls run before parsing, so
                // they also run when the body fails to parse or reports failure.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
                // A reply that a refresh or a tab switch has since replaced is dropped, so it
                // neither replaces the list nor shows under the other tab.
                if (page != pageNum || currentTab != 0) {
                    return;
                }

                Type type = new TypeToken<BaseResponseData<ProductListInfo>>() {
                }.getType();
                BaseResponseData<ProductListInfo> data = JsonParser.parseResponse(response.body(),
                        type);
                // A failed later page is asked for again on the next load-more.
                if ((data == null || !data.isSuccess()) && page > 1) {
                    // Example: page 1 is shown, load-more raises pageNum to 2, and the page-2
                    // reply fails. pageNum returns to 1, so the next load-more asks for 2 again.
                    pageNum--;
                }
                if (data == null) {
                    return;
                }

                if (!data.isSuccess()) {
                    return;
                }

                ProductListInfo model = data.getModel();
                if (model == null) {
                    return;
                }

                boolean hasNextPage = model.isHasNextPage();
                // Load-more stays switched off once the server reports no next page. Refreshing or
                // switching tabs turns it back on only when a later reply says there is more.
                refreshLayout.setEnableLoadmore(hasNextPage);

                List<ProductInfo> list = model.getList();

                // The adapter is created and attached on the tab's first successful reply. On
                // later visits switchTab reattaches it at once, so the cached list shows while
                // page 1 reloads.
                if (goodsAdapter == null) {
                    goodsAdapter = new ProductAdapter(ShopCenterActivity.this);
                    goodsAdapter.replaceData(list);
                    listView.setAdapter(goodsAdapter);
                } else {
                    // The check above has already made pageNum equal page, so page 1 replaces the
                    // list and any later page is appended.
                    if (pageNum == firstPageNum) {
                        goodsAdapter.replaceData(list);
                    } else {
                        goodsAdapter.addData(list);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                    // Only a failure for the current page rolls the counter back. A stale failure
                    // must not lower a counter that a newer request has already moved.
                    if (page == pageNum) {
                        pageNum--;
                    }
                }
            }
        });
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        // Mirrors loadProducts, but with the comment endpoint, comment models and tab index 1.
        CommonUtils.showLoading(this);

        // The page this request asks for, so a late reply can be told from the current one.
        final int page = pageNum;
        PostRequest postRequest = OkGo.post(ApiUrls.SHOP_COMMENT_URL)
                .params("shopId", shopId)
                .params("pageNum", pageNum);
        postRequest.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // Either animation is ended before the stale and parse checks, so a dropped or
                // failed reply never leaves the spinner running.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
                // A reply that a refresh or a tab switch has since replaced is dropped, so it
                // neither replaces the list nor shows under the other tab.
                if (page != pageNum || currentTab != 1) {
                    return;
                }

                Type type = new TypeToken<BaseResponseData<ShopCommentListInfo>>() {
                }.getType();
                BaseResponseData<ShopCommentListInfo> data = JsonParser.parseResponse(response.body(),
                        type);
                // A failed later page is asked for again on the next load-more.
                if ((data == null || !data.isSuccess()) && page > 1) {
                    // On page 1 nothing is rolled back, and the current list stays as it was.
                    pageNum--;
                }
                if (data == null) {
                    return;
                }

                if (!data.isSuccess()) {
                    return;
                }

                ShopCommentListInfo model = data.getModel();
                if (model == null) {
                    return;
                }

                boolean hasNextPage = model.isHasNextPage();
                List<ShopCommentListInfo.ShopCommentInfo> list =
                        model.getList();

                refreshLayout.setEnableLoadmore(hasNextPage);

                // Built and attached only on the comment tab's first successful reply. Until then
                // the RecyclerView keeps showing whatever adapter was attached last.
                if (commentAdapter == null) {
                    commentAdapter = new CommentAdapter(ShopCenterActivity.this);
                    commentAdapter.replaceData(list);
                    listView.setAdapter(commentAdapter);
                } else {
                    if (pageNum == firstPageNum) {
                        commentAdapter.replaceData(list);
                    } else {
                        commentAdapter.addData(list);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                    // A failed first page leaves pageNum at 1, since the counter never drops below
                    // firstPageNum.
                    if (page == pageNum) {
                        pageNum--;
                    }
                }
            }
        });
    }

    /**
     * 切换tab
     *
     * @param tabIndex tab标志
     */
    private void switchTab(int tabIndex) {
        // Tapping the tab that is already shown does nothing. It neither reloads nor resets the
        // page.
        if (currentTab != tabIndex) {
            switch (tabIndex) {
                case 0:
                    pageNum = firstPageNum;
                    allGoodsText.setSelected(true);
                    allCommentsText.setSelected(false);

                    // The request starts before the cached adapter is reattached. It reads
                    // pageNum, which has just been reset, so it always asks for page 1.
                    loadProducts();
                    if (goodsAdapter != null) {
                        listView.setAdapter(goodsAdapter);
                    }
                    break;
                case 1:
                    pageNum = firstPageNum;
                    allGoodsText.setSelected(false);
                    allCommentsText.setSelected(true);

                    loadComments();
                    if (commentAdapter != null) {
                        listView.setAdapter(commentAdapter);
                    }
                    break;
            }

            // This is set after the request starts. The load callbacks read it only when the
            // response arrives, to drop a reply for a tab no longer shown.
            currentTab = tabIndex;
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Raised before the request so the load sends the next page. The load callbacks lower it
        // again if that page fails.
        pageNum++;
        // While currentTab is still -1 neither case matches, so pageNum is raised but nothing is
        // loaded.
        switch (currentTab) {
            case 0:
                loadProducts();
                break;
            case 1:
                loadComments();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Page 1 makes the reply replace the adapter's data instead of appending. The reset also
        // makes any pending later-page reply stale.
        pageNum = firstPageNum;
        switch (currentTab) {
            case 0:
                loadProducts();
                break;
            case 1:
                loadComments();
                break;
        }
    }

}
