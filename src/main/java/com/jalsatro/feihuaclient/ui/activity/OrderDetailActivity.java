/*
 * Shows one shop order fetched from the server by the orderId intent extra, and lets the user act
 * on it according to its status. loadData checks the id and calls loadOrderDetail. Its callback
 * fills the views, stores orderDetail, productId, orderStatus and the two timestamps, then calls
 * updateStatusView to choose which buttons and texts appear. onClick routes taps, and the
 * next-action button goes through handleNextAction, which reads the stored orderStatus to open the
 * pay dialog, the confirm-receipt dialog or the review screen. After a successful cancel, payment
 * or receipt confirmation the code calls loadOrderDetail again, so the page re-renders from the
 * server's new status rather than being patched locally.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.AliPayInfo;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ProductOrderDetailInfo;
import com.jalsatro.feihuaclient.utils.AlipayHelper;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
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
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

/**
 * Acts as its own click listener for the copy, next-action, cancel, refund and product views, and
 * tells them apart by view id.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in loadData, where -1 means missing and the screen closes. It is also
     * sent as the orderId parameter of every request here.
     */
    private int orderId;
    private TextView copyButton;
    private TextView orderStatusText;
    private TextView orderStatusWarnText;
    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
    private ImageView shopLogoView;
    private ImageView productImageView;
    private TextView productNameText;
    private TextView shopNameText;
    private TextView productPriceText;
    private TextView productFieldText;
    private TextView productColorText;
    private TextView productCountText;
    private TextView freightText;
    private TextView totalPriceText;
    private TextView amountText;
    private TextView orderNoText;
    private TextView orderTimeText;
    private TextView cancelOrderButton;
    private TextView applyRefundButton;
    private TextView nextActionButton;
    private TextView logisticText;
    private LinearLayout productLayout;
    /**
     * Last successfully loaded order model. It is null until the first detail request succeeds,
     * and the review branch of handleNextAction reads it.
     */
    private ProductOrderDetailInfo orderDetail;
    /**
     * Product id of the order item, 0 until the detail loads. It is passed to the product screen
     * when the product row is tapped.
     */
    private int productId;
    /**
     * Status code from the last loaded detail: 0 cancelled, 1 awaiting payment, 2 awaiting
     * shipment, 3 shipped, 4 to review, 5 finished. Its default of 0 matches no branch of
     * handleNextAction, so that button does nothing before a load.
     */
    private int orderStatus;
    /**
     * This and deliveryTime hold the server's timestamps as text in yyyy-MM-dd HH:mm:ss form.
     * updateStatusView parses them to build the auto-close and auto-confirm deadlines.
     */
    private String createTime;
    private String deliveryTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate and setContentView must come before initViews, because findViewById finds
        // nothing until the layout is inflated. bindListeners in turn needs the fields that
        // initViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        initViews();
        bindListeners();
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setLeftIconVisible(true);
        setRightIconVisible(false);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleText(getResources().getString(R.string.orderDetail));
    }

    /**
     * Looks up every view field once. All later code assumes these are non-null, so renaming an id
     * in the layout breaks both the data binding and the status rendering.
     */
    private void initViews() {
        copyButton = (TextView) findViewById(R.id.tv_orderdetail_copy);

        orderStatusText = (TextView) findViewById(R.id.tv_orderdetail_orderStatus);
        orderStatusWarnText = (TextView) findViewById(R.id.tv_orderdetail_orderStatusWarn);

        receiverText = (TextView) findViewById(R.id.tv_orderdetail_receiver);
        phoneText = (TextView) findViewById(R.id.tv_orderdetail_phone);
        addressText = (TextView) findViewById(R.id.tv_orderdetail_address);

        shopLogoView = (ImageView) findViewById(R.id.iv_confirmorder_shopLogo);
        productImageView = (ImageView) findViewById(R.id.iv_productImage);

        productNameText = (TextView) findViewById(R.id.tv_productName);
        shopNameText = (TextView) findViewById(R.id.tv_confirmorder_shopName);
        productPriceText = (TextView) findViewById(R.id.tv_productPrice);

        productFieldText = (TextView) findViewById(R.id.tv_productField);
        productColorText = (TextView) findViewById(R.id.tv_productColor);
        productCountText = (TextView) findViewById(R.id.tv_productCount);

        freightText = (TextView) findViewById(R.id.tv_confirmorder_freight);

        totalPriceText = (TextView) findViewById(R.id.tv_confirmorder_price);
        amountText = (TextView) findViewById(R.id.tv_confirmorder_amountString);

        productLayout = (LinearLayout) findViewById(R.id.linear_confirmorder_product);

        orderNoText = (TextView) findViewById(R.id.tv_orderdetail_orderNo);
        orderTimeText = (TextView) findViewById(R.id.tv_orderdetail_orderTime);

        cancelOrderButton = (TextView) findViewById(R.id.tv_orderdetail_cancelOrder);
        nextActionButton = (TextView) findViewById(R.id.tv_orderdetail_nextAction);
        applyRefundButton = (TextView) findViewById(R.id.tv_orderdetail_applyRefund);

        logisticText = (TextView) findViewById(R.id.tv_orderdetail_logistic);
    }

    private void bindListeners() {
        copyButton.setOnClickListener(this);
        nextActionButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        applyRefundButton.setOnClickListener(this);
        productLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Any id without a case here is ignored.
        switch (v.getId()) {
            case R.id.tv_orderdetail_cancelOrder:
                showCancelOrderDialog();
                break;

            case R.id.tv_orderdetail_applyRefund:
                showContactDialog();
                break;

            case R.id.tv_orderdetail_nextAction:
                handleNextAction();
                break;

            case R.id.linear_confirmorder_product:
                // productId holds the value stored by the last detail load, so tapping the row
                // before the load completes passes 0.
                Intent intent = new Intent(this, ProductDetailActivity.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Picks the action from the stored orderStatus, the same value updateStatusView used to label
     * the button, so label and action match. Statuses 0, 2 and 5 hide the button and have no
     * branch here.
     */
    private void handleNextAction() {
        switch (orderStatus) {
            case 1://待付款
                showConfirmPayDialog();
                break;

            case 3://待收货
                showConfirmDeliveryDialog();
                break;

            case 4://完成，去评价
                // Hands the review screen everything it displays, so that screen needs no fetch of
                // its own. orderDetail is non-null here, because orderStatus only becomes 4 after
                // a successful load has assigned it.
                Intent intent = new Intent(this, ProductCommentActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("productName", orderDetail.getProName());
                intent.putExtra("productPrice", orderDetail.getItemPrice());
                intent.putExtra("productCount", orderDetail.getNum());
                intent.putExtra("productField", orderDetail.getField());
                intent.putExtra("productColor", orderDetail.getColor());
                intent.putExtra("productImage", orderDetail.getProPic());
                startActivity(intent);
                break;
        }
    }

    /**
     * Centered 270dp confirmation dialog. Confirm dismisses the dialog first and then starts
     * payOrder, so the dialog does not stay over the payment flow.
     */
    private void showConfirmPayDialog() {
        DialogPlus.newDialog(OrderDetailActivity.this)
                .setContentHolder(new ViewHolder(R.layout.dialog_mission_pay))
                .setCancelable(true)
                .setContentBackgroundResource(R.drawable.shape_dialog)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DimenUtils.dpToPx(this, 270f))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View v) {
                        // Clicks arrive from any view in the dialog layout. Only tv_cancel and
                        // tv_confirm are handled; others are ignored.
                        switch (v.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;

                            case R.id.tv_confirm:
                                dialog.dismiss();
                                payOrder();
                                break;

                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void loadData() {
        super.loadData();
        orderId = getIntent().getIntExtra("orderId", -1);
        if (orderId == -1) {
            finish();
        } else {
            loadOrderDetail();
        }
    }

    /**
     * Non-cancelable bottom sheet, so it closes only through its two handled views. Tapping the
     * contact view asks for CALL_PHONE through Dexter and, once granted, dials the number shown on
     * that same view.
     */
    private void showContactDialog() {
        DialogPlus.newDialog(OrderDetailActivity.this)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_mine_contactus))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, final View v) {
                        switch (v.getId()) {
                            case R.id.tv_mine_contactus:
                                dialog.dismiss();
                                //联系我们
                                Dexter.withActivity(OrderDetailActivity.this)
                                        .withPermission(Manifest.permission.CALL_PHONE)
                                        .withListener(new PermissionListener() {
                                            @Override
                                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                                // Takes the number from the tapped TextView's own
                                                // text, trimmed and with hyphens removed; for
                                                // example, "12-34" dials 1234.
                                                String phone = ((TextView) v).getText().toString().trim().replace("-", "");
                                                //用intent启动拨打电话
                                                Intent intent = new Intent(Intent.ACTION_CALL);
                                                intent.setData(Uri.parse("tel:" + phone));
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                            }

                                            @Override
                                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                                // Continues the request without showing any
                                                // rationale, so the system permission prompt appears
                                                // again.
                                                token.continuePermissionRequest();
                                            }
                                        }).check();
                                break;

                            case R.id.tv_mine_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .setGravity(Gravity.BOTTOM)
                .create()
                .show();
    }

    /**
     * Posts user id, token and orderId to the detail endpoint while a loading indicator shows. A
     * successful response with a model fills every view and stores the fields that later handlers
     * read. A null parse result or a null model leaves the screen unchanged, and a failure passes
     * the server message to CommonUtils.checkToken.
     */
    private void loadOrderDetail() {
        CommonUtils.showLoading(this);
        PostRequest<String> request = OkGo.<String>post(ApiUrls.SHOP_ORDER_DETAIL_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("orderId", orderId);
        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // The anonymous TypeToken subclass keeps the generic argument at runtime, so the
                // parser can build BaseResponseData with a ProductOrderDetailInfo model.
                Type type = new TypeToken<BaseResponseData<ProductOrderDetailInfo>>() {
                }.getType();
                BaseResponseData<ProductOrderDetailInfo> data = JsonParser.parseResponse(response.body(), type);
                if (data != null) {
                    if (data.isSuccess()) {
                        orderDetail = data.getModel();
                        if (orderDetail != null) {
                            // Each image URL is the base URL plus the file name from the model,
                            // and a load error falls back to a bundled drawable.
                            Glide.with(OrderDetailActivity.this)
                                    .load(ApiUrls.SHOP_LOGO_URL + orderDetail.getShopSign())
                                    .error(R.drawable.shop_logo_img)
                                    .into(shopLogoView);

                            Glide.with(OrderDetailActivity.this)
                                    .load(ApiUrls.PRODUCT_MAIN_IMAGE_URL + orderDetail.getProPic())
                                    .error(R.drawable.product_detail_img)
                                    .into(productImageView);


                            productId = orderDetail.getProductId();

                            receiverText.setText(orderDetail.getLinkMan());

                            phoneText.setText(orderDetail.getTel());

                            addressText.setText(orderDetail.getAddress());

                            shopNameText.setText(orderDetail.getShopName());

                            productNameText.setText(orderDetail.getProName());
                            productPriceText.setText("￥" + CommonUtils.formatTwoDecimals(orderDetail.getItemPrice()));

                            productFieldText.setText("规格:" + orderDetail.getField());
                            productColorText.setText("颜色:" + orderDetail.getColor());

                            freightText.setText("￥" + CommonUtils.formatTwoDecimals(orderDetail.getProFreight()));
                            productCountText.setText("X" + orderDetail.getNum());

                            String deliveryName = orderDetail.getDeliveryName();
                            String deliveryNo = orderDetail.getDeliveryNo();
                            // Shows carrier and tracking number only when both are non-empty;
                            // otherwise it shows a placeholder text.
                            if (TextUtils.isEmpty(deliveryName) || TextUtils.isEmpty(deliveryNo)) {
                                logisticText.setText("暂无物流信息");
                            } else {
                                logisticText.setText(deliveryName + "  " + deliveryNo);
                            }

                            // Formats the goods-count string resource with the item count as its
                            // argument.
                            String format = OrderDetailActivity.this.getResources().getString(R.string.goodsAmount, orderDetail.getNum());
                            amountText.setText(format);
                            // Concatenating with an empty string turns the formatted total into a
                            // String for setText.
                            totalPriceText.setText("" + CommonUtils.formatTwoDecimals(orderDetail.getOrderPrice()));

                            orderNoText.setText(orderDetail.getOrderNo());
                            // Both timestamps must be stored before updateStatusView below, which
                            // reads them for the deadline texts.
                            createTime = orderDetail.getCreateTime();
                            deliveryTime = orderDetail.getDeliveryTime();
                            orderTimeText.setText(createTime);

                            // Kept in the field because handleNextAction reads it later; the
                            // parameter passed on holds the same value.
                            orderStatus = orderDetail.getOrderStatus();
                            updateStatusView(orderStatus);

                        }
                    } else {
                        CommonUtils.checkToken(data.getMessage(), OrderDetailActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Sets button visibility, the next-action label and the status texts for codes 0 to 5; any
     * other code leaves the views as they were. Only 1 shows cancel, only 2 and 3 show refund, and
     * only 1, 3 and 4 show the next-action button, whose label matches the handleNextAction branch
     * for that code.
     */
    private void updateStatusView(int orderStatus) {
        switch (orderStatus) {
            case 0:
                //取消
                nextActionButton.setVisibility(View.GONE);
                cancelOrderButton.setVisibility(View.GONE);
                applyRefundButton.setVisibility(View.GONE);
                orderStatusText.setText("订单已取消");
                orderStatusWarnText.setText("");
                break;

            case 1:
                //待付款
                nextActionButton.setVisibility(View.VISIBLE);
                nextActionButton.setText("去付款");
                nextActionButton.setSelected(true);
                nextActionButton.setTextColor(getResources().getColor(R.color.white));
                cancelOrderButton.setVisibility(View.VISIBLE);
                applyRefundButton.setVisibility(View.GONE);
                orderStatusText.setText("等待买家付款");
                // The empty text set here is replaced two lines below by the deadline text.
                orderStatusWarnText.setText("");
                // creation time plus 3 days, span given in milliseconds
                String closeTime = TimeUtils.getString(createTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), 259200000L, TimeConstants.MSEC);
                orderStatusWarnText.setText(closeTime + "后订单自动关闭");
                break;

            case 2:
                //待发货
                nextActionButton.setVisibility(View.GONE);
                cancelOrderButton.setVisibility(View.GONE);
                applyRefundButton.setVisibility(View.VISIBLE);
                orderStatusText.setText("等待卖家发货");
                orderStatusWarnText.setText("");
                break;

            case 3:
                //待收货
                nextActionButton.setVisibility(View.VISIBLE);
                nextActionButton.setText("确认收货");
                nextActionButton.setSelected(true);
                nextActionButton.setTextColor(getResources().getColor(R.color.white));
                cancelOrderButton.setVisibility(View.GONE);
                applyRefundButton.setVisibility(View.VISIBLE);

                orderStatusText.setText("卖家已发货");
                // delivery time plus 12 days, span given in milliseconds
                String autoConfirmTime = TimeUtils.getString(deliveryTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), 1036800000L, TimeConstants.MSEC);
                orderStatusWarnText.setText(autoConfirmTime + "后自动确认收货");
                break;

            case 4:
                //去评价
                nextActionButton.setVisibility(View.VISIBLE);
                nextActionButton.setText("去评价");
                nextActionButton.setSelected(true);
                nextActionButton.setTextColor(getResources().getColor(R.color.white));
                cancelOrderButton.setVisibility(View.GONE);
                applyRefundButton.setVisibility(View.GONE);
                // Codes 4 and 5 show the same status text and differ only in whether the review
                // button appears.
                orderStatusText.setText("交易完成");
                orderStatusWarnText.setText("");
                break;

            case 5:
                //已完成
                nextActionButton.setVisibility(View.GONE);
                cancelOrderButton.setVisibility(View.GONE);
                applyRefundButton.setVisibility(View.GONE);
                orderStatusText.setText("交易完成");
                orderStatusWarnText.setText("");
                break;
        }


    }

    /**
     * Same dialog shape as the pay dialog. Confirm dismisses it, then posts the receipt
     * confirmation for the current orderId field.
     */
    private void showConfirmDeliveryDialog() {
        DialogPlus.newDialog(OrderDetailActivity.this)
                .setContentHolder(new ViewHolder(R.layout.dialog_product_confirmdelivery))
                .setCancelable(true)
                .setContentBackgroundResource(R.drawable.shape_dialog)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DimenUtils.dpToPx(this, 270f))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View v) {
                        switch (v.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;

                            case R.id.tv_confirm:
                                dialog.dismiss();
                                confirmReceipt(orderId);
                                break;

                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Confirm dismisses the dialog and sends the cancel request. Cancel or an outside tap only
     * closes it.
     */
    public void showCancelOrderDialog() {
        DialogPlus.newDialog(OrderDetailActivity.this)
                .setContentHolder(new ViewHolder(R.layout.dialog_mission_cancelmission))
                .setCancelable(true)
                .setContentBackgroundResource(R.drawable.shape_dialog)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DimenUtils.dpToPx(this, 270f))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View v) {
                        switch (v.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                cancelOrderRequest();
                                break;

                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Posts the cancel request without changing any local state. On success, loadOrderDetail
     * fetches the order again, and updateStatusView then renders whatever status the server now
     * reports.
     */
    private void cancelOrderRequest() {
        PostRequest<String> request = OkGo.<String>post(ApiUrls.CANCEL_ORDER_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("orderId", orderId);
        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // Uses the raw BaseResponseData type, since only the success flag and the message
                // are read.
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData data = JsonParser.parseResponse(response.body(), type);
                if (data != null) {
                    if (data.isSuccess()) {
                        ToastUtils.showShort("订单已取消");
                        //重新加载数据
                        loadOrderDetail();
                    } else {
                        CommonUtils.checkToken(data.getMessage(), OrderDetailActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Asks the server for a payment order string for this order and hands it to AlipayHelper. Only
     * a reported payment success reloads the detail. Failure or a user cancel only shows a toast
     * and leaves the loaded status as it is.
     */
    private void payOrder() {
        PostRequest<String> request = OkGo.<String>post(ApiUrls.ORDER_PAY_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("orderId", orderId);
        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                Type type = new TypeToken<BaseResponseData<AliPayInfo>>() {
                }.getType();
                BaseResponseData<AliPayInfo> data = JsonParser.parseResponse(response.body(), type);
                if (data != null) {
                    if (data.isSuccess()) {
                        AliPayInfo aliPayInfo = data.getModel();
                        if (aliPayInfo != null) {
                            // orderStr comes from the server response and is passed to
                            // AlipayHelper unchanged.
                            String orderStr = aliPayInfo.getOrderStr();

                            AlipayHelper.getInstance().pay(OrderDetailActivity.this, orderStr, new AlipayHelper.PayCallback() {
                                @Override
                                public void onSuccess() {
                                    ToastUtils.showShort("支付成功");
                                    loadOrderDetail();
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtils.showShort("支付失败");
                                }

                                @Override
                                public void onCancel() {
                                    ToastUtils.showShort("取消支付");
                                }
                            });
                        }
                    } else {
                        // Always toasts the server message, then runs token handling. One exact
                        // message text also triggers a reload, so the page picks up the status the
                        // server now holds.
                        ToastUtils.showShort(data.getMessage());
                        CommonUtils.checkToken(data.getMessage(), OrderDetailActivity.this);
                        if (TextUtils.equals(data.getMessage(), "该订单已被商家关闭")) {
                            loadOrderDetail();
                        }
                    }
                }
            }
        });
    }

    /**
     * The parameter shadows the orderId field, and the only caller passes that field. The server
     * message is toasted whether or not the call succeeded. Success reloads the detail so the page
     * leaves status 3.
     */
    private void confirmReceipt(int orderId) {
        PostRequest<String> request = OkGo.<String>post(ApiUrls.CONFIRM_ORDER_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("orderId", orderId);
        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData data = JsonParser.parseResponse(response.body(), type);
                if (data != null) {
                    ToastUtils.showShort(data.getMessage());
                    if (data.isSuccess()) {
                        loadOrderDetail();
                    } else {
                        CommonUtils.checkToken(data.getMessage(), OrderDetailActivity.this);
                    }
                }
                // Logs the raw body on every response, including one that failed to parse.
                LogUtils2.log(response.body());
            }
        });
    }

}
