/*
 * Shows an order for confirmation and starts payment for it. The order JSON arrives in the
 * "orderStr" intent extra and is posted to the shop-order endpoint. The reply fills the address
 * header, the product list and the total. Another address can be picked through
 * AddressManageActivity, and it replaces selectedAddress. Tapping pay adds the chosen address id
 * to the same order JSON and posts it to the pay-list endpoint, then hands the returned order
 * string to AlipayHelper. A payment-choice view is inflated up front and its radio state is
 * tracked, while the shared PopupUtils dialog is closed on back press and on stop.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.confirmorder.OrderProductAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.decoration.BottomSpaceDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.model.AddressInfo;
import com.jalsatro.feihuaclient.model.AliPayInfo;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ConfirmOrderDetailInfo;
import com.jalsatro.feihuaclient.model.OrderProductInfo;
import com.jalsatro.feihuaclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.feihuaclient.utils.AlipayHelper;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.PopupUtils;
import com.jalsatro.feihuaclient.utils.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener{
    private NoScrollRecyclerView ordersRecycler;
    private LinearLayoutManager layoutManager;
    private TextView payText;
    /**
     * Inflated once in initPaymentDialog and kept so its child views can be looked up and given
     * click listeners in bindClickListeners.
     */
    private View paymentDialogView;

    private RadioButton aliPayRadio;
    private RadioButton wxPayRadio;
    private RelativeLayout aliPayLayout;
    private RelativeLayout wxPayLayout;
    private ImageView closeDialogIcon;
    private TextView dialogPayText;

    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
    private TextView totalPriceText;
    private LinearLayout addressLayout;

    /**
     * Stays null until the server's first address or the picker result sets it; while it is null,
     * the pay tap only shows a toast and sends nothing.
     */
    private AddressInfo selectedAddress;
    /**
     * The raw order JSON from the intent, reused as the base of the payment request after an
     * addressId key is added.
     */
    private String orderJson;
    /**
     * Both totals come from the confirm-order response; only totalPrice is shown on screen.
     */
    private double totalPrice;
    private double totalFreight;

    private final int PAY_TYPE_ALI = 0;
    private final int PAY_TYPE_WX = 1;
    /**
     * Starts at -1, matching neither constant, so the first selectPayType(PAY_TYPE_ALI) call in
     * initPaymentDialog passes its change guard and checks the radio.
     */
    private int selectedPayType = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmorder);
        // initViews must run before bindClickListeners, which dereferences the views it finds,
        // including those of the payment view.
        initViews();
        bindClickListeners();
        orderJson = getIntent().getStringExtra("orderStr");
        // A missing or empty extra closes the screen without any request, because there is no
        // order to confirm.
        if (TextUtils.isEmpty(orderJson))
            this.finish();
        else {
            loadConfirmOrder(orderJson);
        }
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setLeftIconVisible(true);
        setRightIconVisible(false);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleText(getResources().getString(R.string.confirmorder));
    }

    private void initViews(){
        ordersRecycler = findViewById(R.id.recycler_confirmorder_orders);
        payText = findViewById(R.id.tv_confirorder_pay);
        addressLayout = findViewById(R.id.linear_confirmorder_addressDetail);
        receiverText = findViewById(R.id.tv_confirmorder_receiver);
        phoneText = findViewById(R.id.tv_confirmorder_phone);
        addressText = findViewById(R.id.tv_confirmorder_address);
        totalPriceText = findViewById(R.id.tv_confirmorder_totalPrice);

        layoutManager = new LinearLayoutManager(this);
        ordersRecycler.setLayoutManager(layoutManager);
        // Adds a 10dp gap, converted to pixels for this display, beneath each order item.
        ordersRecycler.addItemDecoration(new BottomSpaceDecoration(DimenUtils.dpToPx(this, 10f)));
        ordersRecycler.setFocusable(false);

        initPaymentDialog();
    }

    private void initPaymentDialog(){
        // Inflated with no parent, so the view is only held here until something else displays it.
        paymentDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_payment, null);
        aliPayRadio = paymentDialogView.findViewById(R.id.rbtn_payment_alipay);
        wxPayRadio = paymentDialogView.findViewById(R.id.rbtn_payment_wxpay);
        aliPayLayout = paymentDialogView.findViewById(R.id.relative_payment_payByAli);
        wxPayLayout = paymentDialogView.findViewById(R.id.relative_payment_payByWx);
        closeDialogIcon = paymentDialogView.findViewById(R.id.iv_payment_closeDialog);
        dialogPayText = paymentDialogView.findViewById(R.id.tv_payment_pay);
        // Alipay is the preselected payment choice.
        selectPayType(PAY_TYPE_ALI);
    }

    private void bindClickListeners(){
        payText.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        closeDialogIcon.setOnClickListener(this);
        dialogPayText.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Handles taps from both the activity layout and the payment view, since all of them share
        // this one listener.
        switch (v.getId()){
            case R.id.tv_confirorder_pay:
                if (selectedAddress == null)
                    ToastUtils.showShort("您尚未选择收货地址");
                else {
                    try {
                        // Example: orderJson {"items":[...]} becomes
                        // {"items":[...],"addressId":<selected id>}; if orderJson does not parse,
                        // the exception is printed and no request is sent.
                        JSONObject jsonObject = new JSONObject(orderJson);
                        jsonObject.put("addressId", selectedAddress.getId());
                        createPayOrder(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_payment_closeDialog:
                PopupUtils.dismiss();
                break;
            case R.id.relative_payment_payByAli:
                selectPayType(PAY_TYPE_ALI);
                // The toast shows the numeric type, 0 or 1, before the text.
                ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), selectedPayType + "当前支付方式");
                break;
            case R.id.relative_payment_payByWx:
                selectPayType(PAY_TYPE_WX);
                ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), selectedPayType + "当前支付方式");
                break;
            case R.id.linear_confirmorder_addressDetail:
                Intent intent = new Intent(this, AddressManageActivity.class);
                intent.setAction("PICK_ADDRESS");
                // The result returns to onActivityResult under request code 1001.
                startActivityForResult(intent, 1001);
                break;
        }
    }

    private void createPayOrder(String json){
        // The body goes out as the single form field "jsonStr", the same shape loadConfirmOrder
        // uses.
        OkGo.<String>post(ApiUrls.PAY_LIST_URL)
                .params("jsonStr", json)
                .execute(new ResponseCallback(){
                    @Override
                    public void onResult(Response<String> response) {
                        // The anonymous TypeToken subclass keeps the generic argument, so the
                        // parser builds AliPayInfo as the model type.
                        Type aliPayInfoType = new TypeToken<BaseResponseData<AliPayInfo>>(){}.getType();
                        BaseResponseData<AliPayInfo> baseResponseData = JsonParser.parseResponse(response.body(), aliPayInfoType);
                        if (baseResponseData != null){
                            if (baseResponseData.isSuccess()) {
                                AliPayInfo aliPayInfo = baseResponseData.getModel();
                                if (aliPayInfo != null)
                                {
                                    String orderStr = aliPayInfo.getOrderStr();
                                    String outTradeNo = aliPayInfo.getOrderNo();
                                    // Only the orderStr from the reply is passed to the payment
                                    // SDK; a null model ends the flow silently.
                                    AlipayHelper.getInstance().pay(ConfirmOrderActivity.this, orderStr, new AlipayHelper.PayCallback() {
                                        @Override
                                        public void onSuccess() {
                                            ToastUtils.showShort("支付成功，请前往订单列表查看");
                                            // Success and failure both open MainActivity without
                                            // finishing this screen; only a cancel finishes it.
                                            Intent intent = new Intent(ConfirmOrderActivity.this, MainActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onFailure() {
                                            ToastUtils.showShort("支付失败，请前往订单列表查看");
                                            Intent intent = new Intent(ConfirmOrderActivity.this, MainActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel() {
                                            ToastUtils.showShort("支付取消");
                                            finish();
                                        }
                                    });
                                }
                            }
                            else
                            {
                                ToastUtils.showShort(baseResponseData.getMessage());
                                // The server message is shown first and then passed to checkToken
                                // with this activity.
                                CommonUtils.checkToken(baseResponseData.getMessage(), ConfirmOrderActivity.this);
                            }
                        }
                    }
                });
    }

    private void loadConfirmOrder(String jsonStr){
        // Shows the loading indicator before the request; NO_CACHE makes every visit fetch fresh
        // data.
        CommonUtils.showLoading(this);
        OkGo.<String>post(ApiUrls.SHOP_ORDER_URL)
                .params("jsonStr", jsonStr)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type confirmOrderType = new TypeToken<BaseResponseData<ConfirmOrderDetailInfo>>(){}.getType();
                        BaseResponseData<ConfirmOrderDetailInfo> baseResponseData = JsonParser.parseResponse(response.body(), confirmOrderType);
                        if (baseResponseData != null){
                            if (baseResponseData.isSuccess()) {
                                ConfirmOrderDetailInfo confirmOrderDetailInfo = baseResponseData.getModel();
                                if (confirmOrderDetailInfo != null)
                                {
                                    List<AddressInfo> addresses = confirmOrderDetailInfo.getAddressList();
                                    List<OrderProductInfo> orderProductInfos = confirmOrderDetailInfo.getProductList();
                                    totalPrice = confirmOrderDetailInfo.getTotalPrice();
                                    totalFreight = confirmOrderDetailInfo.getTotalFreight();
                                    // The first address in the list becomes the selection. If that
                                    // entry is null, the early return also skips filling the
                                    // product list and the total.
                                    if (addresses.size() > 0)
                                    {
                                        selectedAddress = addresses.get(0);
                                        if (selectedAddress == null)
                                            return;
                                        receiverText.setText(selectedAddress.getAddName());
                                        phoneText.setText(selectedAddress.getAddMobile());
                                        // Area and street are joined with no separator.
                                        addressText.setText(selectedAddress.getAddArea() + selectedAddress.getAddAddress());
                                    }
                                    else
                                        addressText.setText("请选择收货地址");
                                    // A new adapter is created and attached on each load, then
                                    // filled through replaceData.
                                    OrderProductAdapter orderProductAdapter = new OrderProductAdapter(ConfirmOrderActivity.this);
                                    ordersRecycler.setAdapter(orderProductAdapter);
                                    orderProductAdapter.replaceData(orderProductInfos);
                                    // Only the goods total is shown, formatted by
                                    // CommonUtils.formatTwoDecimals behind a currency sign; the
                                    // freight is stored but not added.
                                    totalPriceText.setText("￥" + CommonUtils.formatTwoDecimals(totalPrice));
                                }
                            }
                            else
                                CommonUtils.checkToken(baseResponseData.getMessage(), ConfirmOrderActivity.this);
                        }
                    }
                });
    }

    private void selectPayType(int payType){
        // Setting both radios keeps exactly one checked. Example: with 0 selected, a call with 1
        // unchecks Ali, checks WX and stores 1; a second call with 1 changes nothing.
        if (selectedPayType != payType) {
            aliPayRadio.setChecked(payType == PAY_TYPE_ALI);
            wxPayRadio.setChecked(payType == PAY_TYPE_WX);
            selectedPayType = payType;
        }
    }

    @Override
    public void onBackPressed() {
        // PopupUtils.dialog is a shared static reference; when it is showing, back only closes it
        // and the activity stays.
        if (PopupUtils.dialog != null && PopupUtils.dialog.isShowing())
        {
            PopupUtils.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the shared dialog when the activity leaves the screen, so it does not stay
        // attached to a hidden window.
        if (PopupUtils.dialog != null && PopupUtils.dialog.isShowing())
            PopupUtils.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current address untouched.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 1001:
                    // A result without the "addressInfo" extra sets selectedAddress to null while
                    // the labels keep the old text, so the next pay tap asks for an address.
                    selectedAddress = (AddressInfo)data.getSerializableExtra("addressInfo");
                    if (selectedAddress != null) {
                        receiverText.setText(selectedAddress.getAddName());
                        phoneText.setText(selectedAddress.getAddMobile());
                        addressText.setText(selectedAddress.getAddArea() + selectedAddress.getAddAddress());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
