/*
 * Shows the order number and amount passed in the intent extras after a payment, and closes itself
 * when no order number arrives.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jaeger.library.StatusBarUtil;

public class PaySuccessActivity extends BaseActivity {
    private TextView orderNoText;
    private TextView amountText;
    private TextView checkOrderButton;
    private TextView backToHomeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paysuccess);
        initViews();
    }

    private void initViews() {
        orderNoText = (TextView) findViewById(R.id.tv_paysuccess_orderNo);
        amountText = (TextView) findViewById(R.id.tv_paysuccess_amount);
        checkOrderButton = (TextView) findViewById(R.id.tv_paysuccess_checkOrder);
        backToHomeButton = (TextView) findViewById(R.id.tv_paysuccess_backToHome);
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setLeftIconVisible(true);
        setRightIconVisible(true);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleText(getResources().getString(R.string.confirmorder));
        setRightIconResource(R.drawable.more1_icon);
    }

    @Override
    protected void loadData() {
        super.loadData();
        String orderNo = getIntent().getStringExtra("orderNo");
        // A missing amount defaults to -1. The amount is printed by plain double concatenation, so
        // 12.5 shows as ￥12.5 and a missing amount as ￥-1.0.
        double totalAmount = getIntent().getDoubleExtra("totalAmount", -1);
        // An empty or absent order number finishes the activity before any view is filled.
        if (TextUtils.isEmpty(orderNo)) {
            finish();
        } else {
            orderNoText.setText(orderNo);
            amountText.setText("￥" + totalAmount);
        }
    }
}
