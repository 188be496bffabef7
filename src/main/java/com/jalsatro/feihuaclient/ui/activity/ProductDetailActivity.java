/*
 * Shows one product's detail page. It reads a product id from the launching Intent, posts it to
 * the product-detail endpoint (with the user id when logged in), and fills the banner, prices,
 * shop block, comment list and detail pictures from the reply. A bottom popup lets the user pick a
 * field and a color through ProductAttrAdapter, which reports back through onTagSelected. A pick
 * that differs from the stored one goes to the item-detail endpoint, and that reply sets the item
 * id, price and stock used by the quantity controls, add-to-cart and buy-now. The fields quantity,
 * specStock, itemId, selectedField and selectedColor are shared by the click switch, the quantity
 * TextWatcher and the network callbacks, and a ProductBean event on the EventBus reloads the whole
 * page.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.productdetail.CommentAdapter;
import com.jalsatro.feihuaclient.productdetail.DetailPicAdapter;
import com.jalsatro.feihuaclient.productdetail.ProductAttrAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.bean.ProductBean;
import com.jalsatro.feihuaclient.global.ActivityStack;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.listener.OnTagSelectedListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.listener.StatusBarInitializer;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ProductCommentListInfo;
import com.jalsatro.feihuaclient.model.ProductCommentListInfo.CommentInfo;
import com.jalsatro.feihuaclient.model.ProductDetailInfo;
import com.jalsatro.feihuaclient.model.ProductDetailInfo.ColorListInfo;
import com.jalsatro.feihuaclient.model.ProductDetailInfo.FieldListInfo;
import com.jalsatro.feihuaclient.model.ProductDetailInfo.ProductInfo;
import com.jalsatro.feihuaclient.model.ProductDetailInfo.ProductInfo.MainPicListInfo;
import com.jalsatro.feihuaclient.model.ProductSpecificDetailInfo;
import com.jalsatro.feihuaclient.model.ShopListInfo.ShopInfo;
import com.jalsatro.feihuaclient.ui.widget.BannerImageLoader;
import com.jalsatro.feihuaclient.ui.widget.MonitoredScrollView;
import com.jalsatro.feihuaclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.CustomDialog;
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
import com.youth.banner.Banner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:商品详情
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, OnTagSelectedListener, StatusBarInitializer {

    //商品详情数据
    private RelativeLayout backLayout;
    private ImageView shopCartIcon, backTopButton;
    private Banner bannerView;
    private TextView nameText, priceText, oldPriceText, tagText, addressText, shopNameText, salesText, selectedSpecText, collectText, moreCommentText;
    private NoScrollRecyclerView detailRecycler, commentRecycler;
    private DetailPicAdapter detailAdapter;
    private CommentAdapter commentAdapter;
    private RatingBar shopRatingBar;
    private ImageView shopImage;
    private MonitoredScrollView detailScrollView;
    private LinearLayout titleLayout;
    private FrameLayout contactServiceFrame, enterShopFrame;
    private TextView contactServiceText, shopCenterText, buyItNowText, addToCartText;
    //商品ID
    private int productId;
    //商品规格弹框相关
    private View dialogView, contactServiceDialogView;
    private TextView onlineServiceText, telServiceText, contactCancelText, dialogPriceText, dialogStockText, dialogAddCartText, dialogBuyNowText;
    /**
     * Shop values are copied out of the product reply so that openShopCenter and the chat entry
     * can use them on a later click; selectedField and selectedColor stay null until an
     * item-detail reply succeeds.
     */
    private String shopImName, shopName, location, shopTel, shopLogo, shopSign, shopAddress, selectedField, selectedColor;
    /**
     * specPrice and specStock come from the last successful item-detail reply. specStock starts at
     * 0, so before any pick the plus button is disabled and a typed quantity is clamped down to 0.
     */
    private double shopScore, specPrice;
    private int shopId, shopType, specStock;
    /**
     * quantity is the count read by addToCart, buyNow and checkPurchasable; the plus and minus
     * buttons, the TextWatcher and loadSpecDetail all write it.
     */
    private int quantity = 1;//选择的数量
    /**
     * checkPurchasable refuses to go on while this is -1; only a successful loadSpecDetail reply
     * replaces it.
     */
    private int itemId = -1;//规格id
    private ImageView dialogCloseButton, dialogAddButton, dialogRemoveButton, smallImage;
    private EditText countEdit;
    /**
     * Each inner list is one row of choices for the spec popup: field names first, then color
     * names, each row added only when the matching list in the reply is non-empty.
     */
    private List<List<String>> specOptions;
    private NoScrollRecyclerView dialogSpecRecycler;
    private RelativeLayout selectSpecificLayout, moreCommentLayout;

    /**
     * The order matters: views are bound before listeners are attached, and both happen before
     * loadProductFromIntent, because the reply callback writes into those views and the dialog
     * fields. The EventBus registration lets onBaseEvent reload the page, and onDestroy balances
     * it.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productdetail);
        //绑定控件
        this.initViews();
        //绑定事件
        this.bindListeners();
        //加载数据
        this.loadProductFromIntent();
        //注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        // This layout has its own back layout (backLayout), so the base title bar is hidden.
        setTitleLayoutVisible(false);
    }

    /**
     * 绑定控件
     */
    private void initViews() {
        // Page views are looked up first. The two popup layouts are inflated afterwards, and
        // bindListeners needs views from all three.
        backLayout = findViewById(R.id.relative_productDetail_back);
        shopCartIcon = findViewById(R.id.iv_productDetail_shopCart);
        nameText = findViewById(R.id.tv_productDetail_name);
        priceText = findViewById(R.id.tv_productDetail_price);
        tagText = findViewById(R.id.tv_productDetail_tag);
        addressText = findViewById(R.id.tv_productDetail_address);
        salesText = findViewById(R.id.tv_productDetail_sales);
        bannerView = findViewById(R.id.banner_productDetail_banner);
        selectSpecificLayout = findViewById(R.id.relative_productdetail_selectSpecific);
        selectedSpecText = findViewById(R.id.tv_productDetail_selectedSpecific);
        moreCommentLayout = findViewById(R.id.relative_moreComment);
        moreCommentText = findViewById(R.id.tv_moreComment);
        collectText = findViewById(R.id.tv_productDetail_collect);
        commentRecycler = findViewById(R.id.recycler_comment);
        detailRecycler = findViewById(R.id.recycler_productDetail_productDetail);
        oldPriceText = findViewById(R.id.tv_productDetail_oldPrice);
        shopNameText = findViewById(R.id.tv_shopName);
        shopImage = findViewById(R.id.iv_shopImage);
        shopRatingBar = findViewById(R.id.rating_shopInfo);
        backTopButton = findViewById(R.id.iv_productDetail_backTop);
        detailScrollView = findViewById(R.id.scrollView_productDetail_scroll);
        titleLayout = findViewById(R.id.ll_basetitle);
        contactServiceFrame = findViewById(R.id.frame_productDetail_contactService);
        enterShopFrame = findViewById(R.id.frame_productDetail_enterShop);
        buyItNowText = findViewById(R.id.tv_productDetail_buyItNow);
        addToCartText = findViewById(R.id.tv_productDetail_addToCart);
        contactServiceText = findViewById(R.id.tv_productdetail_contactService);
        shopCenterText = findViewById(R.id.tv_productDetail_shopCenter);
        //平滑滚动
        detailScrollView.setSmoothScrollingEnabled(true);
        // The back-to-top button starts hidden; onScrollChanged shows it once the scroll view
        // leaves the top.
        backTopButton.setVisibility(View.GONE);
        //设置原价带删除线
        oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        //详情列表点设置
        detailRecycler.setLayoutManager(new LinearLayoutManager(this));
        commentRecycler.setLayoutManager(new LinearLayoutManager(this));

        //初始化规格弹框
        this.initDialogView();
        //初始化联系客服弹框
        this.initContactDialog();

        //默认规格描述
        selectedSpecText.setText("请选择规格");

    }

    /**
     * 初始化规格弹框
     */
    private void initDialogView() {
        //规格弹框
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_productdetail, null);
        // The spec popup view is inflated once, with no parent, and kept. onClick hands this same
        // view to PopupUtils each time, so the quantity box and button states carry over between
        // openings.
        dialogSpecRecycler = dialogView.findViewById(R.id.recycler_productDetail_dialog);
        dialogAddButton = dialogView.findViewById(R.id.iv_productDetail_add);
        dialogRemoveButton = dialogView.findViewById(R.id.iv_productDetail_remove);
        countEdit = dialogView.findViewById(R.id.tv_productDetail_count);
        dialogCloseButton = dialogView.findViewById(R.id.iv_productDetail_closeDialog);
        dialogPriceText = dialogView.findViewById(R.id.tv_productDetail_price);
        dialogStockText = dialogView.findViewById(R.id.tv_productDetail_stock);
        dialogAddCartText = dialogView.findViewById(R.id.tv_productDetail_addCart);
        dialogBuyNowText = dialogView.findViewById(R.id.tv_productDetail_buyNow);
        smallImage = dialogView.findViewById(R.id.iv_productDetail_smallImage);
        dialogSpecRecycler.setLayoutManager(new LinearLayoutManager(this));

        // This list instance is the one later given to ProductAttrAdapter; loadProduct clears and
        // refills it before building each new adapter.
        specOptions = new ArrayList<>();

        // The TextWatcher is only added later in bindListeners, so this setText does not pass
        // through afterTextChanged.
        countEdit.setText(quantity + "");

        // At this point specStock is still 0, so both buttons end up disabled: 1 <= 1 disables
        // minus, and 1 >= 0 disables plus.
        this.updateButtonState(Integer.valueOf(countEdit.getText().toString().trim()));
    }

    /**
     * 初始化联系客服弹框
     */
    private void initContactDialog() {
        //联系客服
        contactServiceDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_contactservice, null);
        // telServiceText also serves as the source of the number that callShop dials; loadProduct
        // fills it with shopTel.
        onlineServiceText = contactServiceDialogView.findViewById(R.id.tv_shopcenter_onlineservice);
        telServiceText = contactServiceDialogView.findViewById(R.id.tv_shopcenter_telservice);
        contactCancelText = contactServiceDialogView.findViewById(R.id.tv_shopcenter_cancel);
    }

    /**
     * 绑定事件
     */
    @SuppressLint("SetTextI18n")
    private void bindListeners() {
        // This activity is the single click listener for the page and for both popup views;
        // onClick tells the views apart by id.
        backLayout.setOnClickListener(this);
        shopCartIcon.setOnClickListener(this);
        dialogAddButton.setOnClickListener(this);
        dialogRemoveButton.setOnClickListener(this);
        selectSpecificLayout.setOnClickListener(this);
        moreCommentLayout.setOnClickListener(this);
        dialogCloseButton.setOnClickListener(this);
        moreCommentText.setOnClickListener(this);
        collectText.setOnClickListener(this);
        backTopButton.setOnClickListener(this);
        detailScrollView.setOnScrollViewListener(this);
        contactServiceFrame.setOnClickListener(this);
        enterShopFrame.setOnClickListener(this);
        buyItNowText.setOnClickListener(this);
        addToCartText.setOnClickListener(this);
        dialogAddCartText.setOnClickListener(this);
        dialogBuyNowText.setOnClickListener(this);
        onlineServiceText.setOnClickListener(this);
        telServiceText.setOnClickListener(this);
        contactCancelText.setOnClickListener(this);
        contactServiceText.setOnClickListener(this);
        shopCenterText.setOnClickListener(this);

        // Only afterTextChanged acts. updateQuantity also calls setText on this box, so its writes
        // pass through this watcher again and settle in the equal-to-stock or plain branches.
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // An empty box sets quantity to 0 only when both field and color are picked. The
                // box stays empty, and checkPurchasable's empty-count check blocks a purchase.
                if (TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(selectedColor) && !TextUtils.isEmpty(selectedField)) {
                        quantity = 0;
                        updateButtonState(quantity);
                    }
                } else {
                    // The text is first parsed as a double so that a number too large for int is
                    // screened out before Integer.valueOf. Above Integer.MAX_VALUE nothing happens
                    // and quantity keeps its old value.
                    double typedNumber=Double.valueOf(s.toString().trim());
                    if (typedNumber<=Integer.MAX_VALUE) {
                        int value = Integer.valueOf(s.toString().trim());
                        // With specStock 5: typing 9 stores 5 and rewrites the box to 5; typing 5
                        // only stores 5; typing 0 resets to 1 through updateQuantity; typing 3
                        // stores 3 and refreshes the buttons. The equality test comes before the
                        // zero test, so with specStock 0, typing 0 keeps 0.
                        if (value > specStock) {
                            quantity = specStock;
                            updateQuantity(quantity);
                        } else if (value == specStock) {
                            quantity = value;
                        } else if (value == 0) {
                            quantity = 1;
                            updateQuantity(quantity);
                        } else {
                            quantity = value;
                            updateButtonState(quantity);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * 根据传过来的id加载数据
     */
    private void loadProductFromIntent() {
        // -1 is the default when the extra is missing, and in that case the activity closes
        // without a request. onBaseEvent also calls this, rereading the same Intent.
        Intent fromIntent = getIntent();
        productId = fromIntent.getIntExtra("productId", -1);
        if (productId == -1) {
            this.finish();
        } else {
            this.loadProduct(productId);
        }
    }

    /**
     * 加载产品详情
     */
    @SuppressLint("SetTextI18n")
    private void loadProduct(int productId) {

        // uid is left null for guests, and the request is still sent.
        String uid = null;
        if (UserSession.isLoggedIn()) {
            uid = String.valueOf(UserSession.getUserId());
        }

        // Nothing in this method hides the loading indicator itself.
        CommonUtils.showLoading(this);

        OkGo.<String>post(ApiUrls.PRODUCT_DETAIL_URL)
                .params("productId", productId)
                .params("userId", uid)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        // The anonymous TypeToken subclass keeps the generic argument, so
                        // JsonParser can build a BaseResponseData of ProductDetailInfo.
                        Type type = new TypeToken<BaseResponseData<ProductDetailInfo>>() {
                        }.getType();
                        BaseResponseData<ProductDetailInfo> data = JsonParser.parseResponse(response.body(), type);
                        // A null at any level stops the update without a message. On failure, only
                        // a message equal to the off-shelf text opens a dialog.
                        if (data != null) {
                            if (data.isSuccess()) {
                                ProductDetailInfo productDetailInfo = data.getModel();
                                if (productDetailInfo != null) {
                                    // collectText's selected state mirrors the collection flag,
                                    // and onClick reads it to choose between add and cancel.
                                    collectText.setSelected(productDetailInfo.isCollection());
                                    shopImName = productDetailInfo.getShopImName();

                                    ProductInfo productInfo = productDetailInfo.getProduct();
                                    ProductCommentListInfo commentListInfo = productDetailInfo.getCommList();
                                    List<FieldListInfo> fieldListInfoList = productDetailInfo.getFieldList();
                                    List<ColorListInfo> colorListInfoList = productDetailInfo.getColorList();

                                    if (productInfo != null) {
                                        //显示产品大图
                                        List<MainPicListInfo> picList = productInfo.getMainPicList();
                                        List<String> images = new ArrayList<>();
                                        // Each main picture path is prefixed with
                                        // PRODUCT_MAIN_IMAGE_URL to build the banner's image list.
                                        for (MainPicListInfo pic :
                                                picList) {
                                            images.add(ApiUrls.PRODUCT_MAIN_IMAGE_URL + pic.getPicPath());
                                        }
                                        bannerView.setImageLoader(new BannerImageLoader())
                                                .setImages(images)
                                                .isAutoPlay(true)
                                                .start();

                                        // These fields are read later on click, by openShopCenter
                                        // and the chat entry, not during this callback.
                                        shopId = productInfo.getShopId();
                                        shopName = productInfo.getShopName();
                                        location = productInfo.getAddress();
                                        shopScore = productInfo.getScore();
                                        shopTel = productInfo.getShopTel();
                                        shopLogo = productInfo.getShopLogo();
                                        shopSign = productInfo.getShopSign();
                                        shopType = productInfo.getShopType();
                                        shopAddress = productInfo.getShopAddress();

                                        //显示产品基本信息
                                        nameText.setText(productInfo.getName());
                                        priceText.setText(CommonUtils.formatTwoDecimals(productInfo.getMinPrice()));
                                        oldPriceText.setText("￥" + CommonUtils.formatTwoDecimals(productInfo.getOldPrice()));
                                        tagText.setText(productInfo.getTagStr());
                                        addressText.setText(location);
                                        shopNameText.setText(shopName);
                                        // The score is truncated to int before it reaches the
                                        // rating bar, so a score of 4.7 shows as 4.
                                        shopRatingBar.setRating((int) shopScore);
                                        telServiceText.setText(shopTel);
                                        salesText.setText("销量" + productInfo.getSale());
                                        // Until a spec is chosen, the popup shows the product-wide
                                        // stock and minimum price; loadSpecDetail replaces both
                                        // with the chosen item's values.
                                        dialogStockText.setText("库存：" + productInfo.getStock());
                                        dialogPriceText.setText("￥" + CommonUtils.formatTwoDecimals(productInfo.getMinPrice()));

                                        // The popup thumbnail falls back to product_detail_img
                                        // both while loading and on error.
                                        Glide.with(ProductDetailActivity.this)
                                                .load(ApiUrls.PRODUCT_MAIN_IMAGE_URL + productInfo.getPic())
                                                .placeholder(R.drawable.product_detail_img)
                                                .error(R.drawable.product_detail_img)
                                                .into(smallImage);

                                        Glide.with(ProductDetailActivity.this)
                                                .load(ApiUrls.SHOP_LOGO_URL + shopLogo)
                                                .placeholder(R.drawable.shop_logo_img)
                                                .into(shopImage);

                                        //产品详情图片
                                        detailAdapter = new DetailPicAdapter(ProductDetailActivity.this);
                                        detailRecycler.setAdapter(detailAdapter);
                                        detailAdapter.replaceData(productInfo.getDetailPicList());

                                        // The comment rows change only when the response carries a
                                        // comment list. The spec rows, their adapter and the selection
                                        // reset are built either way.
                                        if (commentListInfo != null) {
                                            List<CommentInfo> commentInfoList = commentListInfo.getList();
                                            //如果评论为空，则把更多评论按钮隐藏
                                            if (commentInfoList.size() <= 0) {
                                                moreCommentLayout.setVisibility(View.GONE);
                                            } else {
                                                moreCommentLayout.setVisibility(View.VISIBLE);
                                            }
                                            //评论列表
                                            commentAdapter = new CommentAdapter(ProductDetailActivity.this);
                                            commentAdapter.replaceData(commentInfoList);
                                            commentRecycler.setAdapter(commentAdapter);
                                        }

                                        //商品规格
                                        specOptions.clear();
                                        if (fieldListInfoList != null && fieldListInfoList.size() > 0) {
                                            List<String> fieldOption = new ArrayList<>();
                                            for (FieldListInfo fieldListInfo : fieldListInfoList) {
                                                fieldOption.add(fieldListInfo.getName());
                                            }
                                            specOptions.add(fieldOption);
                                        }

                                        if (colorListInfoList != null && colorListInfoList.size() > 0) {
                                            List<String> colorOption = new ArrayList<>();
                                            for (ColorListInfo colorListInfo : colorListInfoList) {
                                                colorOption.add(colorListInfo.getName());
                                            }
                                            specOptions.add(colorOption);
                                        }

                                        // The new ProductAttrAdapter reports picks to this
                                        // activity's onTagSelected.
                                        ProductAttrAdapter attrAdapter = new ProductAttrAdapter(ProductDetailActivity.this, specOptions);
                                        attrAdapter.setListener(ProductDetailActivity.this);
                                        dialogSpecRecycler.setAdapter(attrAdapter);

                                        //还原默认规格
                                        selectedSpecText.setText("请选择规格");
                                        selectedColor = null;
                                        selectedField = null;

                                    }
                                }
                            } else {
                                //商品已下架时，提示用户退出该界面
                                if (TextUtils.equals(data.getMessage(), "该商品已下架")) {
                                    showOffShelfDialog();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 商品已下架提示弹框
     */
    private void showOffShelfDialog() {
        // Neither back nor an outside touch can cancel this dialog. Each click reported to the
        // listener dismisses it, and only tv_confirm also closes the activity.
        new CustomDialog.CustomDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setWidth(270)
                .setHeight(140)
                .setLayoutResId(R.layout.dialog_offshelf)
                .setClickListener(new CustomDialog.ViewClickListener() {
                    @Override
                    public void onViewClick(View view, CustomDialog dialog) {
                        dialog.dismiss();
                        if (view.getId() == R.id.tv_confirm) {
                            ProductDetailActivity.this.finish();
                        }
                    }
                }).build().show();
    }

    @Override
    public void onClick(View v) {
        // The cases cover views on the page and views inside the two popup layouts; the spec and
        // contact popups are both anchored to main_productDetail at the bottom.
        switch (v.getId()) {
            case R.id.relative_productDetail_back:
                this.finish();
                break;
            //点击购物车按钮
            case R.id.iv_productDetail_shopCart:
                // Guests get a toast and are sent to LoginActivity instead of the cart.
                if (UserSession.isLoggedIn()) {
                    startActivity(new Intent(this, ShoppingCartActivity.class));
                } else {
                    ToastUtils.showShort("请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            //点击选中规格按钮
            case R.id.relative_productdetail_selectSpecific:
                // The same kept dialogView is shown each time, so the last pick and count are
                // still there.
                PopupUtils.showPopup(this, R.id.main_productDetail, Gravity.BOTTOM, dialogView, true);
                break;
            //点击回到顶部按钮
            case R.id.iv_productDetail_backTop:
                detailScrollView.scrollTo(0, 0);
                break;
            //点击联系客服按钮
            case R.id.tv_productdetail_contactService:
                PopupUtils.showPopup(this, R.id.main_productDetail, Gravity.BOTTOM, contactServiceDialogView, true);
                break;
            //点击店铺中心按钮
            case R.id.tv_productDetail_shopCenter:
                openShopCenter();
                break;
            //收藏
            case R.id.tv_productDetail_collect:
                // collectText.isSelected, set from the product reply and flipped after each
                // successful request, decides between cancel and add.
                if (CommonUtils.isLoggedIn()) {
                    if (collectText.isSelected()) {
                        this.cancelCollect();
                    } else {
                        this.addCollect();
                    }
                } else {
                    ToastUtils.showShort("请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            //加入购物车
            case R.id.tv_productDetail_addToCart:
                if (this.checkPurchasable()) {
                    this.addToCart();
                }
                break;
            //立即购买
            case R.id.tv_productDetail_buyItNow:
                // buyNow runs checkPurchasable itself, so no check is made here.
                this.buyNow();
                break;
            case R.id.tv_shopcenter_onlineservice:
                if (CommonUtils.isLoggedIn()) {
                    // Chat opens only when the product reply carried a shop IM name. The shop info
                    // is saved through SpUtils first, and ChatActivity gets that name as userId.
                    if (!TextUtils.isEmpty(this.shopImName)) {
                        SpUtils.saveShopInfo(this, this.shopImName, this.shopName);
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("userId", this.shopImName);
                        startActivity(intent);
                        PopupUtils.dismissPopup();
                    }
                } else {
                    ToastUtils.showShort("请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_shopcenter_telservice:
                // callShop only starts the permission request and gets its result later, so the
                // popup is closed right away whatever the outcome.
                this.callShop();
                PopupUtils.dismissPopup();
                break;
            case R.id.tv_shopcenter_cancel:
                PopupUtils.dismissPopup();
                break;
            case R.id.iv_productDetail_closeDialog:
                PopupUtils.dismissPopup();
                break;
            // Minus has no lower clamp of its own. updateButtonState disables the button at 1 or
            // below, and a disabled view receives no clicks.
            case R.id.iv_productDetail_remove:
                --quantity;
                updateQuantity(quantity);
                break;
            case R.id.iv_productDetail_add:
                // Plus may push quantity past specStock, but updateQuantity writes the capped
                // value, and the watcher then stores it.
                ++quantity;
                updateQuantity(quantity);
                break;
            case R.id.tv_productDetail_addCart:
                // The popup's add-to-cart also saves the shop info through SpUtils before the
                // request; the popup stays open.
                if (this.checkPurchasable()) {
                    SpUtils.saveShopInfo(this, this.shopImName, this.shopName);
                    this.addToCart();
                }
                break;
            case R.id.tv_productDetail_buyNow:
                this.buyNow();
                break;
            //查看更多评论
            case R.id.tv_moreComment:
            //查看更多评论
            case R.id.relative_moreComment:
                // The text and its whole row fall through to the same intent, which passes this
                // product's id with type "product".
                Intent commentIntent = new Intent(this, CommentActivity.class);
                commentIntent.putExtra("id", this.productId);
                commentIntent.putExtra("type", "product");
                startActivity(commentIntent);
                break;
            //联系客服
            case R.id.frame_productDetail_contactService:
                PopupUtils.showPopup(this, R.id.main_productDetail, Gravity.BOTTOM, contactServiceDialogView, true);
                break;
            //进入店铺
            case R.id.frame_productDetail_enterShop:
                openShopCenter();
                break;
        }
    }

    /**
     * 进入店铺中心页面
     */
    private void openShopCenter() {
        // The ShopInfo is built from the fields saved by loadProduct. Before that reply arrives
        // they hold defaults: 0 for the numbers and null for the strings.
        Intent intent = new Intent(this, ShopCenterActivity.class);
        ShopInfo shopInfo = new ShopInfo();
        shopInfo.setId(shopId);
        shopInfo.setShopName(shopName);
        shopInfo.setAddress(shopAddress);
        shopInfo.setScore(shopScore);
        shopInfo.setLogoPic(shopLogo);
        shopInfo.setShopImName(shopImName);
        shopInfo.setTel(shopTel);
        shopInfo.setSignPic(shopSign);
        shopInfo.setShopType(shopType);
        intent.putExtra("shopInfo", shopInfo);
        startActivity(intent);
    }

    /**
     * 拨打商家电话
     */
    private void callShop() {
        // ACTION_CALL dials without the user confirming, which is why CALL_PHONE is checked first.
        // A denial does nothing, and the rationale case just continues the request without extra
        // UI.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // The number is read from the popup text with dashes removed, so
                        // "010-1234" becomes "0101234".
                        String telephone = telServiceText.getText().toString().trim().replace("-", "");
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri uri = Uri.parse("tel:" + telephone);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // The server message is toasted on success and on failure. On success the selected state
        // is flipped, which from onClick always means selected to unselected; on failure the
        // message goes to CommonUtils.checkToken with this activity.
        OkGo.<String>post(ApiUrls.DEL_COLLECTION_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("productId", productId)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData data = JsonParser.parseResponse(response.body(), type);
                        if (data != null) {
                            ToastUtils.showShort(data.getMessage());
                            if (!data.isSuccess()) {
                                CommonUtils.checkToken(data.getMessage(), ProductDetailActivity.this);
                            } else {
                                collectText.setSelected(!collectText.isSelected());
                            }
                        }
                    }
                });
    }

    /**
     * 收藏
     */
    private void addCollect() {
        // This mirrors cancelCollect; from onClick it runs only when collectText is unselected, so
        // a success flips it to selected.
        OkGo.<String>post(ApiUrls.ADD_COLLECTION_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("productId", productId)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData data = JsonParser.parseResponse(response.body(), type);
                        if (data != null) {
                            ToastUtils.showShort(data.getMessage());
                            if (!data.isSuccess()) {
                                CommonUtils.checkToken(data.getMessage(), ProductDetailActivity.this);
                            } else {
                                collectText.setSelected(!collectText.isSelected());
                            }
                        }
                    }
                });
    }

    /**
     * 立即购买
     */
    private void buyNow() {
        // No order is sent here. The popup is dismissed, then a JSON string with userId, token,
        // payType 1 and a one-entry itemList goes to ConfirmOrderActivity as orderStr; for
        // example, itemId 42 and quantity 2 give itemList [{"itemId":42,"num":2}].
        if (this.checkPurchasable()) {
            PopupUtils.dismissPopup();
            try {
                SpUtils.saveShopInfo(this, this.shopImName, this.shopName);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", UserSession.getUserId());
                jsonObject.put("token", UserSession.getToken());
                jsonObject.put("payType", 1);
                JSONArray jsonArray = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("itemId", this.itemId);
                object.put("num", this.quantity);
                jsonArray.put(object);
                jsonObject.put("itemList", jsonArray);
                Intent intent = new Intent(this, ConfirmOrderActivity.class);
                intent.putExtra("orderStr", jsonObject.toString());
                startActivity(intent);
            } catch (JSONException e) {
                // A JSONException from put is only logged, and ConfirmOrderActivity is then not
                // started.
                e.printStackTrace();
            }
        }
    }

    /**
     * 加入到购物车
     */
    private void addToCart() {
        // itemId and quantity are sent as they stand. Both callers in onClick run checkPurchasable
        // first, so itemId is not -1 and quantity is above 0. A success changes no local state; it
        // only shows a toast.
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        OkGo.<String>post(ApiUrls.ADD_CARTS_URL)
                .params("userId", userId)
                .params("token", token)
                .params("itemId", itemId)
                .params("num", quantity)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData data = JsonParser.parseResponse(response.body(), type);
                        if (data != null) {
                            if (data.isSuccess()) {
                                ToastUtils.showShort("加入购物车成功");
                            } else {
                                CommonUtils.checkToken(data.getMessage(), ProductDetailActivity.this);
                            }
                        }
                    }
                });
    }

    /**
     * 检查是否可以购买
     *
     * @return 是否可以够买
     */
    private boolean checkPurchasable() {
        // The checks run in order: login; then field, color and itemId; then an empty count box;
        // then quantity above 0. The first one that fails shows its own toast and returns false,
        // and only the login failure also opens LoginActivity. For example, after a pick with
        // stock 0, quantity is 0, so the stock message appears.
        boolean canPurchase = false;
        if (CommonUtils.isLoggedIn()) {
            if (TextUtils.isEmpty(this.selectedColor) || TextUtils.isEmpty(this.selectedField) || this.itemId == -1) {
                ToastUtils.showShort("请选择想要购买的产品规格");
            } else {
                if (TextUtils.isEmpty(countEdit.getText().toString().trim())) {
                    ToastUtils.showShort("请填写需要购买的数量");
                } else {
                    if (this.quantity <= 0) {
                        ToastUtils.showShort("该商品库存不足");
                    } else {
                        canPurchase = true;
                    }
                }
            }
        } else {
            ToastUtils.showShort("请先登录");
            startActivity(new Intent(this, LoginActivity.class));
        }

        return canPurchase;
    }

    /**
     * 更新数量，不超过库存
     *
     * @param value 数量
     */
    @SuppressLint("SetTextI18n")
    private void updateQuantity(final int value) {
        // Only the upper bound is applied here: 7 with specStock 5 writes 5. The setText then
        // passes through the TextWatcher, which turns a written 0 into 1 whenever specStock is
        // above 0.
        int finalValue = value;
        if (value > specStock) {
            finalValue = specStock;
        }
        countEdit.setText(finalValue + "");
        this.updateButtonState(finalValue);
    }

    /**
     * 更新按钮状态
     */
    @SuppressLint("SetTextI18n")
    private void updateButtonState(int value) {
        // Minus is enabled only above 1, and plus only below specStock; for example, value 3 with
        // specStock 3 enables minus and disables plus. The summary is rebuilt from the stored
        // field and color, which are null before the first successful pick.
        if (value <= 1) {
            dialogRemoveButton.setEnabled(false);
        } else {
            dialogRemoveButton.setEnabled(true);
        }

        if (value >= specStock) {
            dialogAddButton.setEnabled(false);
        } else {
            dialogAddButton.setEnabled(true);
        }

        selectedSpecText.setText("规格:" + this.selectedField + " , 颜色:" + this.selectedColor + " , 数量:X" + value);
    }

    @Override
    public void onTagSelected(String field, String color) {
        // TextUtils.equals treats two nulls as equal, so a request is made only when the field or
        // the color actually differs from the stored one.
        if (!TextUtils.equals(field, this.selectedField) || !TextUtils.equals(color, this.selectedColor)) {
            this.loadSpecDetail(field, color);
        }
    }

    /**
     * 加载规格详情
     *
     * @param selectedField      产品属性
     * @param selectedColor      产品属性颜色
     */
    @SuppressLint("SetTextI18n")
    private void loadSpecDetail(final String selectedField, final String selectedColor) {
        // The parameters shadow the fields of the same name, which is why the success path writes
        // through ProductDetailActivity.this.
        OkGo.<String>post(ApiUrls.ITEM_DETAIL_URL)
                .params("productId", productId)
                .params("field", selectedField)
                .params("color", selectedColor)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData<ProductSpecificDetailInfo>>() {
                        }.getType();
                        BaseResponseData<ProductSpecificDetailInfo> data = JsonParser.parseResponse(response.body(), type);
                        if (data != null) {
                            if (data.isSuccess()) {
                                ProductSpecificDetailInfo specificDetailInfo = data.getModel();
                                if (specificDetailInfo != null) {
                                    specPrice = specificDetailInfo.getPrice();
                                    // specStock has to be set before the updateQuantity call
                                    // below, which clamps against it.
                                    specStock = specificDetailInfo.getStock();

                                    dialogPriceText.setText("￥" + CommonUtils.formatTwoDecimals(specPrice));
                                    dialogStockText.setText("库存:" + specStock);
                                    itemId = specificDetailInfo.getItemId();
                                    Glide.with(ProductDetailActivity.this)
                                            .load(ApiUrls.PRODUCT_MAIN_IMAGE_URL + specificDetailInfo.getPic())
                                            .placeholder(R.drawable.product_detail_img)
                                            .error(R.drawable.product_detail_img)
                                            .into(smallImage);

                                    // With stock, quantity restarts at 1; without, it is 0.
                                    // updateQuantity then recomputes both buttons, so the
                                    // setEnabled here can be undone: with stock 1, plus ends up
                                    // disabled because 1 >= 1.
                                    if (specStock > 0) {
                                        dialogAddButton.setEnabled(true);
                                        quantity = 1;
                                        updateQuantity(quantity);
                                    } else {
                                        dialogAddButton.setEnabled(false);
                                        quantity = 0;
                                        updateQuantity(quantity);
                                    }

                                    // The selection is stored only after a successful response. A
                                    // failed load keeps the old field and color, so onTagSelected
                                    // will retry the same choice.
                                    ProductDetailActivity.this.selectedField = selectedField;
                                    ProductDetailActivity.this.selectedColor = selectedColor;
                                    // This is rewritten after the fields are stored, because
                                    // updateQuantity above built the summary from the previous
                                    // field and color.
                                    selectedSpecText.setText("规格:" + ProductDetailActivity.this.selectedField + " , 颜色:" + ProductDetailActivity.this.selectedColor + " , 数量:X" + quantity);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back first closes a showing popup, found through the static PopupUtils.popupWindow; only
        // when none is showing does the activity handle back itself.
        if (PopupUtils.popupWindow != null && PopupUtils.popupWindow.isShowing()) {
            PopupUtils.dismissPopup();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The check reads the scroll view's own getScrollY rather than the y argument.
        if (detailScrollView.getScrollY() == 0) {
            backTopButton.setVisibility(View.GONE);
        } else {
            backTopButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The EventBus unregister balances the register in onCreate; ActivityStack.removeActivity
        // is given this activity.
        super.onDestroy();
        ActivityStack.removeActivity(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A popup opened from this page is closed whenever the page leaves the foreground, for
        // example when LoginActivity or ChatActivity starts.
        PopupUtils.dismissPopup();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseModel baseModel) {
        // Only ProductBean events act. They reread productId from the same Intent, so the same
        // product is fetched again, and loadProduct resets the spec selection.
        if (baseModel instanceof ProductBean) {
            loadProductFromIntent();
        }
    }
}
