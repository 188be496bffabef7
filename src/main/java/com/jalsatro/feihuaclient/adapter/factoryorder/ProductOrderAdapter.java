/*
 * A RecyclerView adapter for shop product orders: it shows each order row and turns its action
 * button into a pay, confirm-delivery or write-review step, depending on the order status. Binding
 * reads a ProductOrderInfo and fills the views. updateStatusViews then shows or hides the button,
 * and the click listeners route to a DialogPlus confirmation or a new activity. Payment posts the
 * order id, then hands the returned order string to AlipayHelper. Confirming delivery posts to the
 * confirm URL. When either succeeds, the optional OrderChangeListener is told so the owner can
 * reload the list.
 */
package com.jalsatro.feihuaclient.adapter.factoryorder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.callback.OrderChangeListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.AliPayInfo;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ProductOrderInfo;
import com.jalsatro.feihuaclient.ui.activity.OrderDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductCommentActivity;
import com.jalsatro.feihuaclient.utils.AlipayHelper;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;

/**
 * The activity passed in is used everywhere: for resources and strings, for starting detail and
 * comment screens, as the dialog context, as the Glide scope and as the context for token checks.
 */
public class ProductOrderAdapter extends BaseRecyclerAdapter<ProductOrderInfo> {
    private Activity activity;
    /**
     * Indexed directly by the order status during binding, so with six entries a status outside 0
     * to 5 throws ArrayIndexOutOfBoundsException while the row is bound.
     */
    String[] statusTexts = {"", "", "", "", "", ""};
    /**
     * Optional; every call site checks for null. It fires after delivery is confirmed, after a
     * successful Alipay result, and when the pay request fails with one specific server message.
     */
    private OrderChangeListener orderListener;

    public ProductOrderAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOrderListener(OrderChangeListener orderListener) {
        this.orderListener = orderListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 is a real order row and 1 is the empty-list placeholder; any other type
        // leaves the holder null.
        switch (viewType) {
            case 0:
                holder = new ProductOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factoryshoporder_order, parent, false));
                break;
            case 1:
                holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factoryshoporder_empty, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only order rows need binding; the placeholder holder has no data to show.
        if (holder instanceof ProductOrderViewHolder) {
            ProductOrderViewHolder viewHolder = ((ProductOrderViewHolder) holder);
            // A null entry in dataList leaves the recycled row showing whatever it was last bound
            // to.
            final ProductOrderInfo info = dataList.get(position);
            if (info != null) {
                viewHolder.shopName.setText(info.getShopName());
                viewHolder.productName.setText(info.getProName());
                // Appending "" makes the value a String, so setText never takes a number as a
                // string resource id; the same applies to the other "+ \"\"" lines.
                viewHolder.productField.setText(info.getField() + "");
                viewHolder.productColor.setText(info.getColor() + "");
                // The count is formatted into the goodsAmount string resource as its argument,
                // separate from the bare count shown in productCount.
                String goodsAmount = activity.getResources().getString(R.string.goodsAmount, info.getNum());
                viewHolder.productCountLabel.setText(goodsAmount);
                // The row shows two prices: the order total in priceLabel and the unit price in
                // productPrice, both with two decimals.
                viewHolder.priceLabel.setText(CommonUtils.formatTwoDecimals(info.getOrderPrice())+"");
                viewHolder.productPrice.setText(CommonUtils.formatTwoDecimals(info.getItemPrice()) + "");
                viewHolder.productCount.setText(info.getNum() + "");

                // Copied into finals so the click listeners below capture this row's values rather
                // than reading the holder later.
                final int orderStatus = info.getOrderStatus();
                final int orderId = info.getOrderId();
                viewHolder.orderStatus.setText(statusTexts[orderStatus]);

                // Button visibility and style come from the same status that the click switch
                // below acts on.
                updateStatusViews(viewHolder.actionButton, orderStatus, orderId);
                // Listeners are set again on every bind because holders are recycled; without
                // this, a reused row would open the previous order's detail.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, OrderDetailActivity.class);
                        intent.putExtra("orderId", orderId);
                        activity.startActivity(intent);
                    }
                });
                // The image URL is a fixed base plus the order's shop sign. The same drawable
                // serves as placeholder and error image, so a failed load looks like a load still
                // in progress.
                Glide.with(activity).load(ApiUrls.SHOP_LOGO_URL + info.getShopSign()).placeholder(R.drawable.shop_logo_img).error(R.drawable.shop_logo_img).into(viewHolder.shopLogo);
                Glide.with(activity).load(ApiUrls.PRODUCT_MAIN_IMAGE_URL + info.getProPic()).placeholder(R.drawable.product_detail_img).error(R.drawable.product_detail_img).into(viewHolder.productImage);

                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only statuses 1, 3 and 4 do anything; for 0, 2 and 5 updateStatusViews
                        // hides the button, so no click reaches here.
                        switch (orderStatus) {
                            case 1://1-待付款
                                showPayDialog(orderId);
                                break;
                            case 3://3-待收货
                                showConfirmDeliveryDialog(orderId);
                                break;
                            case 4://4-待评价
                                // All product details are passed as extras taken from the bound
                                // info, so the comment screen receives them from this row.
                                Intent intent = new Intent(activity, ProductCommentActivity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("productName", info.getProName());
                                intent.putExtra("productPrice", info.getItemPrice());
                                intent.putExtra("productCount", info.getNum());
                                intent.putExtra("productField", info.getField());
                                intent.putExtra("productColor", info.getColor());
                                intent.putExtra("productImage", info.getProPic());
                                activity.startActivity(intent);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation before paying. Only the confirm view starts the network request;
     * cancel or a back press just closes the dialog.
     */
    private void showPayDialog(final int orderId) {
        DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_mission_pay))
                .setCancelable(true)
                .setContentBackgroundResource(R.drawable.shape_dialog)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DimenUtils.dpToPx(activity, 270.0F))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // The ids come from the inflated dialog layout; a click on any other view
                        // is ignored and leaves the dialog open.
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirm:
                                // The dialog is dismissed before the request starts, so the result
                                // arrives with no dialog on screen.
                                dialog.dismiss();
                                requestPay(orderId);
                                break;
                        }
                    }
                }).create()
                .show();
    }

    /**
     * Same confirm/cancel dialog pattern as showPayDialog, but with the delivery layout, and
     * confirm calls confirmDelivery.
     */
    private void showConfirmDeliveryDialog(final int orderId) {
        DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_product_confirmdelivery))
                .setCancelable(true)
                .setContentBackgroundResource(R.drawable.shape_dialog)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DimenUtils.dpToPx(activity, 270.0F))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                confirmDelivery(orderId);
                                break;
                        }
                    }
                }).create()
                .show();
    }

    /**
     * Posts the session's userId and token with the order id. The result is shown as a toast; on
     * success the listener is notified.
     */
    private void confirmDelivery(final int orderId) {
        OkGo.<String>post(ApiUrls.CONFIRM_ORDER_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("orderId", orderId)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        // The anonymous TypeToken subclass keeps the type at runtime so Gson can
                        // parse the body into BaseResponseData.
                        Type dataType = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData data = JsonParser.parseResponse(response.body(), dataType);
                        // If the body can't be parsed, nothing is shown to the user; the raw body
                        // is still logged below.
                        if (data != null) {
                            ToastUtils.showShort(data.getMessage());
                            if (data.isSuccess()) {
                                if (orderListener != null) {
                                    orderListener.onOrderChanged();
                                }
                            } else {
                                // On failure the server message is passed to
                                // CommonUtils.checkToken together with the activity.
                                CommonUtils.checkToken(data.getMessage(), activity);
                            }
                        }
                        // Runs for every response, parsed or not.
                        LogUtils2.log(response.body());
                    }
                });
    }

    /**
     * Requests a payment order from the server and starts Alipay with it. The list is refreshed
     * only after Alipay reports success, or when the server reports the order closed.
     */
    private void requestPay(final int orderId) {
        OkGo.<String>post(ApiUrls.ORDER_PAY_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("orderId", orderId)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type dataType = new TypeToken<BaseResponseData<AliPayInfo>>() {
                        }.getType();
                        // Parsed with the generic type so getModel returns an AliPayInfo.
                        BaseResponseData<AliPayInfo> data = JsonParser.parseResponse(response.body(), dataType);
                        if (data != null) {
                            if (data.isSuccess()) {
                                AliPayInfo model = data.getModel();
                                // A success response without a model ends silently; no payment
                                // starts and no toast is shown.
                                if (model != null) {
                                    String payInfoString = model.getOrderStr();
                                    // The order string from the server is passed as-is to the
                                    // shared AlipayHelper instance, and the outcome arrives
                                    // through one of three callbacks.
                                    AlipayHelper.getInstance().pay(activity, payInfoString, new AlipayHelper.PayCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Only success notifies the listener; failure and
                                            // cancel just toast, so the order keeps its unpaid
                                            // status in the list.
                                            ToastUtils.showShort("");
                                            if (orderListener != null) {
                                                orderListener.onOrderChanged();
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            ToastUtils.showShort("");
                                        }

                                        @Override
                                        public void onCancel() {
                                            ToastUtils.showShort("");
                                        }
                                    });
                                }
                            } else {
                                // The failure message is shown first, then passed to checkToken,
                                // then compared below.
                                ToastUtils.showShort(data.getMessage());
                                CommonUtils.checkToken(data.getMessage(), activity);

                                // An exact string match against one fixed server message; any
                                // other failure text leaves the list as it is.
                                if (TextUtils.equals(data.getMessage(), "\u8be5\u8ba2\u5355\u5df2\u88ab\u5546\u5bb6\u5173\u95ed")) {
                                    //订单已被商家关闭，刷新列表视图
                                    if (orderListener != null) {
                                        orderListener.onOrderChanged();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Statuses 1, 3 and 4 show the button as selected with white text; 0, 2 and 5 hide it. Other
     * values leave the recycled view's previous state in place.
     */
    private void updateStatusViews(TextView textView, int status, int orderId) {
        switch (status) {
            case 0:
                textView.setVisibility(View.GONE);
                break;
            case 1:
                textView.setVisibility(View.VISIBLE);
                textView.setText("");
                textView.setSelected(true);
                textView.setTextColor(activity.getResources().getColor(R.color.white));
                break;
            case 2:
                textView.setVisibility(View.GONE);
                break;
            case 3:
                textView.setVisibility(View.VISIBLE);
                textView.setText("");
                textView.setSelected(true);
                textView.setTextColor(activity.getResources().getColor(R.color.white));
                break;
            case 4:
                textView.setVisibility(View.VISIBLE);
                textView.setText("");
                textView.setSelected(true);
                textView.setTextColor(activity.getResources().getColor(R.color.white));
                break;
            case 5:
                textView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created, so binding doesn't repeat
     * the findViewById calls.
     */
    class ProductOrderViewHolder extends RecyclerView.ViewHolder {
        private ImageView shopLogo;
        private TextView shopName;
        private TextView orderStatus;
        private ImageView productImage;
        private TextView productName;
        private TextView productField;
        private TextView productColor;
        private TextView productPrice;
        private TextView productCount;
        private TextView actionButton;
        private TextView productCountLabel;
        private TextView priceLabel;

        /**
         * Each id must exist in item_factoryshoporder_order; a missing one leaves its field null
         * and makes binding fail.
         */
        public ProductOrderViewHolder(View itemView) {
            super(itemView);
            shopLogo = itemView.findViewById(R.id.iv_order_shopLogo);
            shopName = itemView.findViewById(R.id.tv_productorder_shopName);
            orderStatus = itemView.findViewById(R.id.tv_productorder_orderstatus);
            productImage = itemView.findViewById(R.id.iv_productImage);
            productName = itemView.findViewById(R.id.tv_productName);
            productField = itemView.findViewById(R.id.tv_productField);
            productColor = itemView.findViewById(R.id.tv_productColor);
            productPrice = itemView.findViewById(R.id.tv_productPrice);
            productCount = itemView.findViewById(R.id.tv_productCount);
            actionButton = itemView.findViewById(R.id.tv_productorder_action);
            productCountLabel = itemView.findViewById(R.id.tv_productorder_productCount);
            priceLabel =itemView.findViewById(R.id.tv_productorder_price);
        }
    }
}
