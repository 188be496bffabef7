/*
 * Shows one master-service order, found by the "orderId" extra of the launching intent, and offers
 * the actions its status allows: cancel, pay, confirm completion, review, refund, call the master
 * or open the master's page. loadData checks the network and the id. loadOrderDetail then fetches
 * the order, stores the fields the click handlers read, fills the views and lets updateStatusView
 * pick the buttons and hint for the status code. Cancel and completion go through
 * updateOrderStatus, and payment through a PaymentDialog that reports to onPaymentResult; success
 * in either path closes the screen.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MasterOrderDetailInfo;
import com.jalsatro.feihuaclient.ui.order.PaymentDialog;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.jalsatro.feihuaclient.utils.PermissionChecker;
import com.google.gson.reflect.TypeToken;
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
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Acts as the click listener for its own buttons and as the payment result listener, so the
 * payment dialog can report back here.
 */
public class MasterOrderDetailActivity extends BaseActivity implements View.OnClickListener,PaymentDialog.PaymentResultListener {
    /**
     * Read from the intent's "orderId" extra; -1 when the extra is absent, which makes loadData
     * close the screen.
     */
    private int orderId;
    private TextView tvStatus,tvStatusWarn,tvUserName,tvUserPhone,tvAddress,tvMasterName,tvServiceTime,tvOrderStatus,tvOrderNo,tvOrderTime,tvPrice;
    private ImageView ivMasterHead;
    private TextView tvCancel,tvNextMove,tvCallMaster,tvRefund,tvRefundDetail;
    /**
     * The master's phone number from the last loaded order; it stays null until a load succeeds,
     * and the call button does nothing while it is null.
     */
    private String workerTel;
    private LinearLayout linearMaster;
    /**
     * One builder shared by the three confirmation dialogs: each show method sets its own layout
     * and click listener on it before creating. The centred, non-cancelable look and the 270dp
     * width come from here.
     */
    private DialogPlusBuilder dialogBuilder;
    private DialogPlus cancelDialog;

    /**
     * Labels indexed by the server's status code 0 to 7, matching the status constants below;
     * nextMoveTexts and statusWarnTexts use the same indexes for the action button text and the
     * hint line.
     */
    private String [] statusTexts = {"已关闭","待大师傅确认","待上门","已到达","待支付","正在施工","待竣工","已竣工"};
    private String [] nextMoveTexts = {"重新预约","取消预约","取消预约","取消预约","付款","","确认完工","评价"};
    private DialogPlus confirmCompleteDialog;
    private String [] statusWarnTexts = {"订单关闭","自动取消该订单","等待大师傅上门沟通","请与师傅沟通施工方案","支付完成后大师傅开始施工","大师傅努力施工中","等待您确认验收","施工完成"};
    private String [] refundTexts = {"","退款中","已退款","拒绝退款","退款中"};
    /**
     * Codes that the switches in updateStatusView and onClick compare against; each one equals its
     * index into the text arrays.
     */
    private final int statusClosed=0,statusWaitConfirm=1,statusWaitVisit=2,statusArrived=3,statusWaitPay=4,statusWorking=5,statusWaitComplete=6,statusCompleted=7;
    private DialogPlus payDialog;
    private MasterOrderDetailInfo orderDetailInfo;
    private String createTime;
    /**
     * Stays -1 until an order is loaded, so a tap on the action button before then matches no case
     * in onClick and does nothing.
     */
    private int orderStatus=-1;
    private String price;
    private String finishTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masterorderdetail);

        // -1 marks a missing extra; loadData checks for it before any request is made.
        orderId = getIntent().getIntExtra("orderId",-1);

        initViews();
        bindClickListeners();
    }

    @Override
    public void onContentViewSet() {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));

        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setLeftIconVisible(true);
        setRightIconVisible(false);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleText(getResources().getString(R.string.orderDetail));


    }

    private void initViews() {
        tvStatus = (TextView) findViewById(R.id.tv_masterorderdetail_status);
        tvStatusWarn = (TextView) findViewById(R.id.tv_masterorderdetail_statusWarn);
        tvUserName = (TextView) findViewById(R.id.tv_masterorderdetail_userName);
        tvUserPhone = (TextView) findViewById(R.id.tv_masterorderdetail_userPhone);
        tvAddress = (TextView) findViewById(R.id.tv_masterorderdetail_address);
        tvMasterName = (TextView) findViewById(R.id.tv_masterName);
        tvServiceTime = (TextView) findViewById(R.id.tv_serviceTime);
        tvOrderStatus = (TextView) findViewById(R.id.tv_status);
        tvOrderNo = (TextView) findViewById(R.id.tv_masterorderdetail_orderNo);
        tvOrderTime = (TextView) findViewById(R.id.tv_masterorderdetail_orderTime);
        tvPrice = (TextView) findViewById(R.id.tv_masterorderdetail_price);
        ivMasterHead = (ImageView) findViewById(R.id.iv_masterHeadImage);
        tvCancel = (TextView) findViewById(R.id.tv_masterorderdetail_cancel);
        tvNextMove = (TextView) findViewById(R.id.tv_masterorderdetail_nextMove);
        tvCallMaster = (TextView) findViewById(R.id.tv_masterorderdetail_callMaster);
        linearMaster = (LinearLayout) findViewById(R.id.linear_masterorderdetail_master);
        tvRefund = (TextView) findViewById(R.id.tv_masterorderdetail_refound);
        tvRefundDetail = (TextView) findViewById(R.id.tv_masterorderdetail_refound_detail);

        dialogBuilder = DialogPlus.newDialog(this)
                .setCancelable(false)
                .setContentBackgroundResource(R.drawable.shape_dialog)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DimenUtils.dpToPx(this, 270.0F));
    }
    private void bindClickListeners() {
        tvRefund.setOnClickListener(this);
        tvRefundDetail.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvNextMove.setOnClickListener(this);
        tvCallMaster.setOnClickListener(this);
        linearMaster.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // With no network only the error is shown: neither the base load nor the order request
        // runs, and the screen stays open but empty.
        if (!PermissionChecker.isNetworkConnected(this)) {
            CommonUtils.showNetError(this);
            return;
        }
        super.loadData();

        // Without a valid id there is nothing to fetch, so the activity closes itself.
        if (orderId != -1){
            loadOrderDetail();
        }else {
            this.finish();
        }
    }

    /**
     * Posts the order id with the session's user id and token. On a successful reply it copies
     * into fields what onClick and updateStatusView need, fills every text view, then applies the
     * per-status layout.
     */
    private void loadOrderDetail() {
        String token = UserSession.getToken();
        int userId = UserSession.getUserId();
        PostRequest<String> postRequest = OkGo.<String>post(ApiUrls.WORKER_ORDER_DETAIL_URL)
                .tag(this)
                .params("orderId",orderId)
                .params("userId",userId)
                .params("token",token)
                ;
        postRequest.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                Type type = new com.google.gson.reflect.TypeToken<BaseResponseData<MasterOrderDetailInfo>>() {
                }.getType();
                // A null result means the body could not be parsed; nothing on screen changes and
                // only the raw body is logged.
                BaseResponseData<MasterOrderDetailInfo> responseData = JsonParser.parseResponse(response.body(),type);
                if (responseData != null){
                    if (responseData.isSuccess()){
                        orderDetailInfo = responseData.getModel();
                        // An empty model ends the callback here, before any view is touched and
                        // before the body is logged.
                        if (orderDetailInfo == null){
                            return;
                        }
                        String tel = orderDetailInfo.getTel();
                        String address = orderDetailInfo.getAddress();
                        String linkMan = orderDetailInfo.getLinkMan();
                        workerTel = orderDetailInfo.getWorkerTel();
                        createTime = orderDetailInfo.getCreateTime();
                        // Set only after orderDetailInfo holds a non-null model, so any status
                        // that onClick acts on implies the order info is loaded.
                        orderStatus = orderDetailInfo.getStatus();
                        String orderNo = orderDetailInfo.getOrderNo();
                        price = orderDetailInfo.getPrice();
                        int isComment = orderDetailInfo.getIsComment();
                        finishTime = orderDetailInfo.getFinishTime();


                        // The status code indexes statusTexts directly, so it is expected to lie
                        // in 0 to 7.
                        tvStatus.setText(statusTexts[orderStatus]);
                        tvOrderStatus.setText(statusTexts[orderStatus]);
                        tvUserPhone.setText(tel);
                        tvAddress.setText(address);
                        tvUserName.setText(linkMan);
                        tvOrderTime.setText(createTime);
                        tvOrderNo.setText(orderNo);
                        tvPrice.setText("总计:￥" + price);
                        tvMasterName.setText(orderDetailInfo.getWorkerName());
                        tvServiceTime.setText(orderDetailInfo.getOrderTime());

                        // Must run after the fields above are stored, because the waiting-confirm
                        // and waiting-complete branches read createTime and finishTime.
                        updateStatusView(orderStatus,isComment);

                        // The master's picture name is appended to the head image base URL and
                        // drawn cropped to a circle; the default head drawable shows if loading
                        // fails.
                        Glide.with(MasterOrderDetailActivity.this)
                                .load(ApiUrls.WORKER_HEAD_URL + orderDetailInfo.getWorkerPic())
                                .transform(new CircleCropTransformation(MasterOrderDetailActivity.this))
                                .error(R.drawable.master_head_img)
                                .into(ivMasterHead);
                    }else {
                        // A failed reply hands its message to the token check.
                        CommonUtils.checkToken(responseData.getMessage(),MasterOrderDetailActivity.this);
                    }
                }
                LogUtils2.log(response.body());
            }
        });
    }

    /**
     * Chooses which of the price, action and cancel controls show and what hint appears for a
     * status code. It then sets the status label and the action button text from the same index.
     * isComment only matters for completed orders.
     */
    private void updateStatusView(int status,int isComment) {
        switch (status) {
            case statusClosed:
                tvPrice.setVisibility(View.GONE);
                tvNextMove.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                tvStatusWarn.setText(statusWarnTexts[status]);
                break;
            case statusWaitConfirm:

                tvPrice.setVisibility(View.GONE);
                tvNextMove.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                // an unconfirmed order closes automatically two days after it was created
                String closeTime = TimeUtils.getString(createTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), (long) 1000*60*60*24*2, TimeConstants.MSEC);
                tvStatusWarn.setText(closeTime+"后订单自动关闭");

                break;
            case statusWaitVisit:
            case statusArrived:

                tvPrice.setVisibility(View.GONE);
                tvNextMove.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                tvStatusWarn.setText(statusWarnTexts[status]);
                break;
            case statusWaitPay:

                tvPrice.setVisibility(View.VISIBLE);
                tvNextMove.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
                tvStatusWarn.setText(statusWarnTexts[status]);
                break;
            case statusWorking:
                tvPrice.setVisibility(View.VISIBLE);
                tvNextMove.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                // Once work has started, the cancel button gives way to a refund request.
                tvRefund.setVisibility(View.VISIBLE);
                tvStatusWarn.setText(statusWarnTexts[status]);
                break;
            case statusWaitComplete:
                tvPrice.setVisibility(View.VISIBLE);
                tvNextMove.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
                tvRefund.setVisibility(View.VISIBLE);
                // the work is accepted automatically fifteen days after it was finished
                String autoConfirmTime = TimeUtils.getString(finishTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), (long) 1000*60*60*24*15, TimeConstants.MSEC);
                tvStatusWarn.setText(statusWarnTexts[status]+","+autoConfirmTime+"后自动确认验收");

                break;
            case statusCompleted:
                // isComment 0 means no review yet, so the action button offers one; any other
                // value hides it.
                if (isComment == 0){
                    tvNextMove.setVisibility(View.VISIBLE);
                }else {
                    tvNextMove.setVisibility(View.GONE);
                }
                tvPrice.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
                tvStatusWarn.setText(statusWarnTexts[status]);
                break;
        }
        // Runs for every status after the switch, so the action text matches the status even when
        // the button is hidden.
        tvOrderStatus.setText(statusTexts[status]);
        tvNextMove.setText(nextMoveTexts[status]);
    }

    /**
     * Posts a new status for this order with the session credentials and closes the screen once
     * the server accepts it. On a failed or unparsable reply the screen stays as it is, with no
     * message. The cancel dialog calls it with statusClosed and the completion dialog with
     * statusCompleted.
     */
    private void updateOrderStatus(int status) {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        PostRequest<String> postRequest = OkGo.<String>post(ApiUrls.CUSTOMER_UPDATE_ORDER_URL)
                .tag(this)
                .params("userId",userId)
                .params("token",token)
                .params("orderId",orderId)
                .params("status",status);

        postRequest.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // The raw BaseResponseData type is enough, since only the success flag is read.
                Type type = new TypeToken<BaseResponseData>(){}.getType();
                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null){
                    if (responseData.isSuccess()){
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The refund button is matched by reference before the id switch; its id has no case
        // below, so the switch does nothing for it. The loaded price and the order id go to the
        // refund screen as extras.
        if (v == tvRefund){
            Intent intent = new Intent(this,EditRefoundActivity.class);
            intent.putExtra("amount",price);
            intent.putExtra("orderId",orderId);
            startActivity(intent);
        }
        switch (v.getId()){
            case R.id.tv_masterorderdetail_cancel:
                showCancelDialog();
                break;
            case R.id.tv_masterorderdetail_nextMove:
                // The action depends on orderStatus from the last load: pay at 4, confirm
                // completion at 6, review at 7. Any other status, including -1 before loading,
                // does nothing.
                switch (orderStatus){
                    case statusWaitPay:
                        showPayDialog(orderId);
                        break;
                    case statusWaitComplete:
                        showConfirmCompleteDialog();
                        break;
                    case statusCompleted:
                        Intent intent = new Intent(this,MasterCommentActivity.class);
                        intent.putExtra("orderId",orderId);
                        // orderDetailInfo is non-null here, because orderStatus only reaches
                        // statusCompleted after a model has been loaded.
                        intent.putExtra("masterImage",orderDetailInfo.getWorkerPic());
                        startActivity(intent);
                        break;

                }
                break;
            case R.id.tv_masterorderdetail_callMaster:

                if (workerTel == null) {
                    break;
                }
                // CALL_PHONE is requested through Dexter on each tap. ACTION_CALL dials straight
                // away, so the intent is started only once the permission is granted.
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.CALL_PHONE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + workerTel));
                                startActivity(intent);

                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                ToastUtils.showShort("拨打电话权限被拒绝，无法拨打电话");

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Goes on with the system prompt without showing an explanation
                                // first.
                                token.continuePermissionRequest();
                            }
                        })
                        .check();


                break;
            case R.id.linear_masterorderdetail_master:

                // Before an order is loaded there is no master id, so the tap is ignored.
                if (orderDetailInfo == null) {
                    break;
                }
                Intent intent = new Intent(this,MasterDetailActivity.class);
                intent.putExtra("masterId",Integer.valueOf(orderDetailInfo.getWorkerId()));
                startActivity(intent);
                break;
        }


    }

    /**
     * Builds the pay confirmation once from the shared builder and reuses it afterwards. The
     * listener keeps the workerOrderId of the first call, which is this activity's orderId on
     * every call.
     */
    private void showPayDialog(int workerOrderId) {
        if (payDialog == null){
            payDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_masterpay))
                    .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()){
                                case R.id.tv_confirm:
                                    dialog.dismiss();

                                    // All payment parameters are strings. PaymentDialog gets the
                                    // worker-order pay URL, these parameters and the loaded price,
                                    // and reports the outcome through onPaymentResult.
                                    HashMap<String, String> paymentParams = new HashMap<>();
                                    //支付大师傅 workerOrderId
                                    paymentParams.put("workerOrderId",String.valueOf(workerOrderId));
                                    paymentParams.put("userId", String.valueOf(UserSession.getUserId()));
                                    paymentParams.put("token", UserSession.getToken());

                                    PaymentDialog paymentDialog = PaymentDialog.newInstance(ApiUrls.WORKER_ORDER_PAY_URL, paymentParams, price);
                                    paymentDialog.setResultListener(MasterOrderDetailActivity.this);
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                    // Shown with a fade transition, under the tag "df", in the
                                    // activity's fragment manager.
                                    paymentDialog.show(fragmentTransaction,"df");
                                    break;
                                case R.id.tv_cancel:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }).create();
        }
        payDialog.show();
    }

    /**
     * Created once and cached like the pay dialog. Confirming sends statusCompleted, and
     * updateOrderStatus closes the screen on success.
     */
    private void showConfirmCompleteDialog() {
        if (confirmCompleteDialog == null){
            confirmCompleteDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_confirmcomplete))
                    .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()){
                                case R.id.tv_confirm:
                                    dialog.dismiss();
                                    updateOrderStatus(statusCompleted);
                                    break;
                                case R.id.tv_cancel:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }).create();
        }
        confirmCompleteDialog.show();
    }

    /**
     * Cached on first use; confirming sends statusClosed through updateOrderStatus, which closes
     * the screen on success.
     */
    public void showCancelDialog() {
        if (cancelDialog == null){
            cancelDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_cancelmission))
                    .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()){
                                case R.id.tv_confirm:
                                    dialog.dismiss();
                                    updateOrderStatus(statusClosed);

                                    break;
                                case R.id.tv_cancel:
                                    dialog.dismiss();

                                    break;
                            }
                        }
                    }).create();
        }
        cancelDialog.show();
    }

    @Override
    public void onPaymentResult(int code, String message) {
        if (code == 0){
            finish();
        }
    }

}
