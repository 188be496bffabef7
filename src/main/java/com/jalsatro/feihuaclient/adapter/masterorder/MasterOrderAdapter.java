/*
 * A RecyclerView adapter for orders placed with a worker ("master"). Each row is rendered two
 * ways: the normal status flow when the order has no refund, and a refund view that opens the
 * refund detail screen. For non-refund rows the next-move button cancels, pays, confirms
 * completion or opens a review, depending on status. Cancelling and confirming post a new status
 * through updateOrderStatus; payment goes through PaymentDialog, which reports back via
 * onPaymentResult. A shared DialogPlusBuilder is configured once in the constructor and reused for
 * every dialog. After a successful status change or payment, the optional PagedReloadListener is
 * asked to reload.
 */
package com.jalsatro.feihuaclient.adapter.masterorder;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.callback.PagedReloadListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MasterOrderInfo;
import com.jalsatro.feihuaclient.ui.activity.MasterCommentActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterOrderDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.RefoundDetailActivity;
import com.jalsatro.feihuaclient.ui.order.PaymentDialog;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Implements PaymentResultListener so the payment dialog can report its result to this adapter.
 */
public class MasterOrderAdapter extends BaseRecyclerAdapter<MasterOrderInfo> implements PaymentDialog.PaymentResultListener{
    private Activity activity;
    /**
     * The cancel, pay and confirm-complete dialogs are kept in fields, but each show call replaces
     * the field with a newly created dialog.
     */
    private DialogPlus cancelDialog;
    /**
     * These private final int fields with initializers are compile-time constants, which is why
     * they can be case labels in the switches below. Closed (0) and completed (7) are also sent to
     * the server as the new status.
     */
    private final int statusClosed = 0;
    private final int statusUnpaid = 1;
    private final int statusPaid = 2;
    private final int statusShipping = 3;
    private final int statusReceived = 4;
    private final int statusRefunding = 5;
    private final int statusPendingComment = 6;
    private final int statusCompleted = 7;

    /**
     * Both arrays are indexed by the order status, so their eight entries cover 0 to 7.
     * nextMoveLabels is indexed by the refund status and covers 0 to 4; larger values throw during
     * binding.
     */
    private String[] statusTitles = {"", "", "", "", "", "", "", ""};
    private String[] statusSubtitles = {"", "", "", "", "", "", "", ""};
    private String[] nextMoveLabels = {"", "", "", "", ""};
    private DialogPlus payDialog;
    private DialogPlus confirmCompleteDialog;
    /**
     * Optional. It is called after a successful status update or a successful payment, each time
     * behind a null check.
     */
    private PagedReloadListener refreshListener;
    /**
     * One builder serves all three dialogs. Each show method replaces its content holder and click
     * listener before create, so settings from an earlier dialog don't carry over.
     */
    private DialogPlusBuilder dialogBuilder;

    public MasterOrderAdapter(Activity activity) {
        this.activity = activity;

        // The dialogs are not cancelable, so only their own cancel and confirm views close them.
        dialogBuilder = DialogPlus.newDialog(activity)
                .setCancelable(false)
                .setContentBackgroundResource(R.drawable.shape_dialog)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DimenUtils.dpToPx(activity, 270.0F));
    }

    public void setRefreshListener(PagedReloadListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 inflates a worker-order row; type 1 reuses the factory-shop empty layout as the
        // placeholder.
        switch (viewType) {
            case 0:
                holder = new MasterOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_masterorder_order, parent, false));
                break;
            case 1:
                holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factoryshoporder_empty, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MasterOrderViewHolder) {
            MasterOrderViewHolder viewHolder = (MasterOrderViewHolder) holder;
            // A null entry skips binding entirely, head image included.
            final MasterOrderInfo info = dataList.get(position);
            if (info != null) {
                // A non-zero isRefund switches the whole row to the refund view: different bind
                // method, and both click targets go to the refund detail screen.
                final int isRefund = info.getIsRefund();
                final int status = info.getStatus();
                final int orderId = info.getOrderId();
                final int isComment = info.getIsComment();

                viewHolder.masterName.setText(info.getWorkerName() + "");
                viewHolder.priceText.setText(info.getPrice() + "");
                viewHolder.serviceTime.setText(info.getOrderTime());

                // Normal flow: bindOrderStatus sets visibility and text, and the click switch
                // below follows the same status values.
                if (isRefund == 0) {
                    bindOrderStatus(viewHolder.priceText, viewHolder.nextMoveButton, viewHolder.statusText,
                            status, isComment);
                    // A new listener on each bind keeps the captured status and orderId tied to
                    // the row currently shown.
                    viewHolder.nextMoveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击下一步按钮
                            switch (status) {
                                // Paid, shipping and unpaid orders can all be cancelled; the cases
                                // fall through to the same dialog.
                                case statusPaid:
                                case statusShipping:
                                case statusUnpaid: {
                                    //取消订单
                                    showCancelDialog(orderId);
                                }
                                break;
                                // Receipt (4) leads to payment; the price string is passed on for
                                // PaymentDialog to use.
                                case statusReceived: {
                                    //发起进行支付密码输入
                                    showPaymentDialog(orderId, info.getPrice());
                                }
                                break;
                                // Pending comment (6) confirms completion, which posts status 7.
                                case statusPendingComment: {
                                    //确认任务完成
                                    showConfirmCompleteDialog(orderId);
                                }
                                break;
                                // For completed orders the review screen opens only if no review
                                // exists yet; bindOrderStatus also hides the button in that case.
                                case statusCompleted: {
                                    //评价
                                    if (isComment == 0) {
                                        Intent intent = new Intent(activity, MasterCommentActivity.class);
                                        intent.putExtra("orderId", orderId);
                                        intent.putExtra("masterImage", info.getWorkerPic());
                                        activity.startActivity(intent);
                                    }
                                }
                                break;
                            }
                        }
                    });

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, MasterOrderDetailActivity.class);
                            intent.putExtra("orderId", orderId);
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    // Refund rows ignore the normal status when choosing labels; only the refund
                    // status picks the text.
                    bindNextMove(viewHolder.priceText, viewHolder.nextMoveButton, viewHolder.statusText,
                            status, isComment, isRefund);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, RefoundDetailActivity.class);
                            intent.putExtra("orderId", orderId);
                            activity.startActivity(intent);
                        }
                    });
                    // The button and the row both open the refund detail screen, so refund rows
                    // have no direct actions.
                    viewHolder.nextMoveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, RefoundDetailActivity.class);
                            intent.putExtra("orderId", orderId);
                            activity.startActivity(intent);
                        }
                    });
                }

                //不管是否为退款申请，都设置以下内容

                Glide.with(activity).load(ApiUrls.WORKER_HEAD_URL + info.getWorkerPic()).transform(new CircleCropTransformation(activity)).placeholder(R.drawable.master_head_img).into(viewHolder.headImage);
            }
        }
    }

    /**
     * Two steps: a DialogPlus confirmation, then, on confirm, a PaymentDialog fragment that
     * collects the payment password.
     */
    private void showPaymentDialog(final int orderId, final String price) {
        payDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_masterpay))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                // The request parameters are handed to PaymentDialog as a string
                                // map, so the ids are converted with String.valueOf.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("workerOrderId", String.valueOf(orderId));
                                map.put("userId", String.valueOf(UserSession.getUserId()));
                                map.put("token", UserSession.getToken());
                                // PaymentDialog receives the worker-order pay URL, the parameters
                                // and the price.
                                PaymentDialog paymentDialog = PaymentDialog.newInstance(ApiUrls.WORKER_ORDER_PAY_URL, map, price);
                                // The adapter itself receives the outcome, which triggers the list
                                // reload in onPaymentResult.
                                paymentDialog.setResultListener(MasterOrderAdapter.this);
                                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                // The fragment is shown through the activity's framework
                                // FragmentManager with a fade transition.
                                paymentDialog.show(ft, "");
                                break;
                        }
                    }
                }).create();
        payDialog.show();

    }

    /**
     * Styles a refund row. Refund statuses 1 to 4 show the price and a selected button with white
     * text; 0 changes no visibility.
     */
    private void bindNextMove(TextView priceView, TextView nextMoveView, TextView statusTextView, int serviceStatus, int isComment, int refundStatus) {
        switch (refundStatus) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                priceView.setVisibility(View.VISIBLE);
                nextMoveView.setVisibility(View.VISIBLE);
                nextMoveView.setSelected(true);
                nextMoveView.setTextColor(activity.getResources().getColor(R.color.white));
                break;
        }
        // The refund label goes into the status text, and the button text is always set to the
        // same fixed value.
        statusTextView.setText(nextMoveLabels[refundStatus]);
        nextMoveView.setText("");
    }

    /**
     * Sets price and button visibility, selection and text color from the order status. Statuses 0
     * to 3 use grey unselected styling; 4 to 7 use a selected button with white text.
     */
    private void bindOrderStatus(TextView priceView, TextView nextMoveView, TextView statusTextView, int serviceStatus, int isComment) {
        // The flag only carries each case's selection state into setSelected.
        boolean moveBgSelected = false;
        switch (serviceStatus) {
            case statusClosed:
                //已关闭
                priceView.setVisibility(View.GONE);
                nextMoveView.setVisibility(View.GONE);
                moveBgSelected = false;
                nextMoveView.setSelected(moveBgSelected);
                nextMoveView.setTextColor(activity.getResources().getColor(R.color.color666666));
                break;
            case statusUnpaid:
            case statusPaid:
            case statusShipping:
                priceView.setVisibility(View.GONE);
                nextMoveView.setVisibility(View.VISIBLE);
                moveBgSelected = false;
                nextMoveView.setSelected(moveBgSelected);
                nextMoveView.setTextColor(activity.getResources().getColor(R.color.color666666));
                break;
            case statusReceived:
                priceView.setVisibility(View.VISIBLE);
                nextMoveView.setVisibility(View.VISIBLE);
                moveBgSelected = true;
                nextMoveView.setSelected(moveBgSelected);
                nextMoveView.setTextColor(activity.getResources().getColor(R.color.white));
                break;
            case statusRefunding:
                priceView.setVisibility(View.VISIBLE);
                nextMoveView.setVisibility(View.GONE);
                moveBgSelected = true;
                nextMoveView.setSelected(moveBgSelected);
                nextMoveView.setTextColor(activity.getResources().getColor(R.color.white));
                break;
            case statusPendingComment:
                priceView.setVisibility(View.VISIBLE);
                nextMoveView.setVisibility(View.VISIBLE);
                moveBgSelected = true;
                nextMoveView.setSelected(moveBgSelected);
                nextMoveView.setTextColor(activity.getResources().getColor(R.color.white));
                break;
            // For completed orders the button shows only when isComment is 0, matching the click
            // handler that opens a review only in that case.
            case statusCompleted:
                priceView.setVisibility(View.VISIBLE);
                if (isComment == 0) {
                    nextMoveView.setVisibility(View.VISIBLE);
                } else {
                    nextMoveView.setVisibility(View.GONE);
                }
                moveBgSelected = true;
                nextMoveView.setSelected(moveBgSelected);
                nextMoveView.setTextColor(activity.getResources().getColor(R.color.white));
                break;
        }
        // Title and subtitle come from parallel arrays indexed by the same status. A status
        // outside 0 to 7 throws here even though the switch ignores it.
        statusTextView.setText(statusTitles[serviceStatus]);
        nextMoveView.setText(statusSubtitles[serviceStatus]);
    }

    /**
     * Confirming posts statusCompleted for the order; the list reloads only if the server accepts
     * it.
     */
    private void showConfirmCompleteDialog(final int orderId) {
        confirmCompleteDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_confirmcomplete))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                updateOrderStatus(statusCompleted, orderId);
                                break;
                        }
                    }
                }).create();
        confirmCompleteDialog.show();
    }

    /**
     * Public, unlike the other dialogs. Confirming posts statusClosed, which ends the order.
     */
    public void showCancelDialog(final int orderId) {
        cancelDialog = dialogBuilder
                .setContentHolder(new ViewHolder(R.layout.dialog_mission_cancelmission))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirm:
                                //取消该任务
                                dialog.dismiss();
                                updateOrderStatus(statusClosed, orderId);
                                break;
                        }
                    }
                }).create();
        cancelDialog.show();
    }

    /**
     * Posts a new status for the order with the current session's user id and token.
     */
    private void updateOrderStatus(int status, int orderId) {
        int custId = UserSession.getUserId();
        String token = UserSession.getToken();

        // The request is tagged with this adapter, which lets OkGo find or cancel it by tag.
        OkGo.<String>post(ApiUrls.CUSTOMER_UPDATE_ORDER_URL).tag(this)
                .params("userId", custId)
                .params("token", token)
                .params("orderId", orderId)
                .params("status", status)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type dataType = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData data = JsonParser.parseResponse(response.body(), dataType);
                        // Both a parse failure and an unsuccessful response are ignored; no
                        // message is shown and nothing reloads.
                        if (data != null && data.isSuccess()) {
                            //订单状态更新成功，刷新数据
                            if(refreshListener!=null) {
                                refreshListener.onReload();
                            }
                        }
                    }
                });
    }

    /**
     * Only result code 0 triggers a reload; any other code leaves the list as it is, and the
     * message is not used.
     */
    @Override
    public void onPaymentResult(int resultCode, String message) {
        //刷新结果，告诉上层数据该改变了
        if (resultCode == 0) {
            //支付成功
            if(refreshListener!=null) {
                refreshListener.onReload();
            }
        }
    }

    /**
     * Public fields are filled once from item_masterorder_order ids; binding writes to them
     * directly.
     */
    class MasterOrderViewHolder extends RecyclerView.ViewHolder {
        public TextView serviceTime;
        public TextView priceText;
        public TextView statusText;
        public TextView nextMoveButton;
        public TextView masterName;
        public ImageView headImage;

        public MasterOrderViewHolder(View itemView) {
            super(itemView);
            serviceTime = itemView.findViewById(R.id.tv_serviceTime);
            priceText = itemView.findViewById(R.id.tv_price);
            statusText = itemView.findViewById(R.id.tv_status);
            nextMoveButton = itemView.findViewById(R.id.tv_nextMove);
            masterName = itemView.findViewById(R.id.tv_masterName);
            headImage = itemView.findViewById(R.id.iv_masterHeadImage);
        }
    }


}
