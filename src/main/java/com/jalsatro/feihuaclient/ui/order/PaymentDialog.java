/*
 * Lets the user choose Alipay or WeChat Pay, posts the caller's payment parameters plus the chosen
 * type to the caller's URL, and hands the returned PayOrderInfo to the matching payment wrapper.
 * It must be built with newInstance, because onCreate reads the URL, parameters and price from the
 * arguments. setResultListener must be called before paying, because every payment callback calls
 * the listener. Outcomes are reported as codes: 0 success, 1 failure, 2 cancel, and 3 processing,
 * which only the Alipay path sends. The paying flag blocks the back key from the start of the
 * request until the request fails or a payment callback runs.
 */
package com.jalsatro.feihuaclient.ui.order;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.PayOrderInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.alipay.AlipayTask;
import com.jalsatro.feihuaclient.wxapi.WxPayManager;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PaymentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Both are filled from the arguments in onCreate.
     */
    private String payUrl, price;
    /**
     * Caller-supplied form fields; each is added to the payment request before type.
     */
    private HashMap<String, String> payParams;
    private ImageView closeButton;
    View payByAliView;
    View payByWxView;
    private RadioButton alipayRadio, wxpayRadio;
    private TextView payButton;
    private TextView priceView;

    /**
     * Local selection codes; submitPayOrder maps them to the server's 1 and 2.
     */
    private final int TYPE_ALIPAY = 0;
    private final int TYPE_WXPAY = 1;
    /**
     * -1 so the first selectPayType call always applies its choice.
     */
    private int payType = -1;

    /**
     * Receives the outcome codes; every payment callback calls it.
     */
    private PaymentResultListener resultListener;

    private boolean paying;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payment, container, false);
        payByAliView = view.findViewById(R.id.relative_payment_payByAli);
        payByWxView = view.findViewById(R.id.relative_payment_payByWx);
        alipayRadio = (RadioButton) view.findViewById(R.id.rbtn_payment_alipay);
        wxpayRadio = (RadioButton) view.findViewById(R.id.rbtn_payment_wxpay);
        closeButton = (ImageView) view.findViewById(R.id.iv_payment_closeDialog);
        payButton = (TextView) view.findViewById(R.id.tv_payment_pay);
        priceView = (TextView) view.findViewById(R.id.dialog_pay_price);

        // The radios only show the choice. Clicks on the surrounding rows go through
        // selectPayType, which keeps exactly one radio checked.
        alipayRadio.setClickable(false);
        wxpayRadio.setClickable(false);
        selectPayType(TYPE_ALIPAY);

        payByAliView.setOnClickListener(this);
        payByWxView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // price was read from the arguments in onCreate, which runs before onCreateView.
        priceView.setText("" + price);


        // Touches outside the dialog do not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consumes the back key only while a payment is in progress; otherwise default
                // handling applies.
                if (keyCode == KeyEvent.KEYCODE_BACK && paying) {
                    return true;
                } else
                    return false;
            }
        });

        return view;
    }

    public static PaymentDialog newInstance(
            String payUrl, HashMap<String, String> payData, String price) {
        PaymentDialog dialog = new PaymentDialog();
        Bundle args = new Bundle();
        args.putString("url", payUrl);
        // The map is stored as Serializable and cast back to HashMap in onCreate.
        args.putSerializable("data", payData);
        args.putString("price", price);
        dialog.setArguments(args);
        return dialog;
    }

    public void setResultListener(PaymentResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            payUrl = args.getString("url");
            payParams = (HashMap<String, String>) args.getSerializable("data");
            price = args.getString("price");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == payByAliView) {
            selectPayType(TYPE_ALIPAY);
        } else if (view == payByWxView) {
            selectPayType(TYPE_WXPAY);
        } else if (view == closeButton) {
            dismiss();
        } else if (view == payButton) {
            submitPayOrder();
        }
    }

    private void selectPayType(int typeNumber) {
        if (payType != typeNumber) {
            alipayRadio.setChecked(typeNumber == TYPE_ALIPAY);
            wxpayRadio.setChecked(typeNumber == TYPE_WXPAY);
            payType = typeNumber;
        }
    }

    /**
     * 后台提交付款请求，获取支付订单信息并调起付款
     */
    private void submitPayOrder() {
        // The loading indicator stays up through the payment SDK call, and the payment callbacks
        // hide it.
        CommonUtils.showLoading(getActivity());

        // 付款状态改为正在付款
        paying = true;
        int type = payType == TYPE_ALIPAY ? 1 : 2; // 后台传参1表示支付宝支付，2表示微信支付
        PostRequest<String> request = OkGo.post(payUrl);

        // 添加请求参数，申请付款
        for (Map.Entry<String, String> entry : payParams.entrySet()) {
            request.params(entry.getKey(), entry.getValue());
        }
        request.params("type", type);
        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                Type type = new TypeToken<BaseResponseData<PayOrderInfo>>() {
                }.getType();
                BaseResponseData<PayOrderInfo> result = JsonParser.parseResponse(response.body(), type);
                // When a payment starts, the early return leaves the loading indicator to the
                // payment callbacks; every other reply hides it below.
                if (result != null) {
                    if (!result.isSuccess()) {
                        // A rejected request clears paying so the user can retry or go back, and
                        // the server message is shown and passed to checkToken.
                        paying = false;
                        ToastUtils.showShort(result.getMessage());
                        CommonUtils.checkToken(result.getMessage(), getActivity());
                    } else {
                        PayOrderInfo payOrder = result.getModel();
                        if (payOrder != null) {
                            pay(payOrder);
                            return;
                        }
                    }
                }
                CommonUtils.hideLoading();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Clears paying so the back key works again after a network error.
                paying = false;
            }
        });
    }

    /**
     * payment by alipay
     *
     * @param payOrder The order information to pay
     */
    private void payWithAlipay(PayOrderInfo payOrder) {
        String orderInfo = payOrder.getOrderStr();
        AlipayTask alipayTask = new AlipayTask(getActivity(), orderInfo, new AlipayTask.AlipayCallback() {
            @Override
            public void onSuccess() {
                CommonUtils.hideLoading();
                ToastUtils.showShort("");
                resultListener.onPaymentResult(0, "");
                paying = false;
            }

            @Override
            public void onProcessing() {
                CommonUtils.hideLoading();
                resultListener.onPaymentResult(3, "");
                ToastUtils.showShort("");
                paying = false;
            }

            @Override
            public void onCancel() {
                CommonUtils.hideLoading();
                resultListener.onPaymentResult(2, "");
                ToastUtils.showShort("您已取消支付...");
                paying = false;
            }

            @Override
            public void onFailure(int state) {
                // Each known failure state gets its own toast, and then the listener receives code
                // 1 whatever the state.
                switch (state) {
                    case 1:
                        ToastUtils.showShort("");
                        break;

                    case 2:
                        ToastUtils.showShort("");
                        break;

                    case 3:
                        ToastUtils.showShort("");
                        break;

                    default:
                        ToastUtils.showShort("");
                        break;
                }
                resultListener.onPaymentResult(1, "");
                paying = false;
                CommonUtils.hideLoading();
            }
        });
        // The dialog is dismissed right after the task starts; the callbacks still update this
        // object's paying field and call its listener.
        alipayTask.execute();
        dismiss();
    }

    /**
     * 调起支付
     *
     * @param payOrder The Order ready to pay
     */
    private void pay(PayOrderInfo payOrder) {
        if (payType == TYPE_ALIPAY) {
            payWithAlipay(payOrder);
        } else {
            payWithWechat(payOrder);
        }
    }

    /**
     * 微信支付
     */
    private void payWithWechat(PayOrderInfo payOrder) {
        // init runs before getInstance on every WeChat payment.
        WxPayManager.init(getActivity().getApplicationContext(), "");
        WxPayManager.getInstance().pay(payOrder, new WxPayManager.WxPayCallback() {
            @Override
            public void onSuccess() {
                CommonUtils.hideLoading();
                ToastUtils.showShort("");
                resultListener.onPaymentResult(0, "");
                paying = false;
            }

            @Override
            public void onCancel() {
                CommonUtils.hideLoading();
                resultListener.onPaymentResult(2, "");
                ToastUtils.showShort("您已取消支付...");
                paying = false;
            }

            @Override
            public void onFailure(int state) {
                switch (state) {
                    case 1:
                        // State 1 is the case where WeChat is missing or too old.
                        ToastUtils.showShort("未安装微信或微信版本过低");
                        break;

                    case 2:
                        ToastUtils.showShort("");
                        break;

                    case 3:
                        ToastUtils.showShort("");

                    default:
                        break;
                }
                resultListener.onPaymentResult(1, "");
                CommonUtils.hideLoading();
                paying = false;
            }
        });
        // Dismissed right after the payment is handed off, as in the Alipay path.
        dismiss();
    }

    public interface PaymentResultListener {
        void onPaymentResult(int state, String msg);
    }


}
