/*
 * Lets the user pick a province, city and district with a CityPicker wheel dialog, type a detailed
 * address, and return both to the calling screen. loadData fills the three region fields from
 * intent extras and shows them, or the placeholder "请选择" when all three are empty. onSelected
 * overwrites the label and the city field. The title bar's "保存" action checks the label and the
 * detail text, then returns RESULT_OK with an "address" extra (label plus detail) and a "city"
 * extra.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jaeger.library.StatusBarUtil;
import com.lljjcoder.citypickerview.widget.CityPicker;

/**
 * 我的地址选择界面
 */

public class MyLocationActivity extends BaseActivity implements View.OnClickListener,
        CityPicker.OnCityItemClickListener {

    private Context activityContext = this;
    private TextView locationText;
    private EditText detailAddressInput;
    private CityPicker cityPicker;
    /**
     * Rebuilt from scratch on every picker selection.
     */
    private StringBuilder addressBuilder;
    private InputMethodManager inputMethodManager;
    /**
     * These three fields hold the intent extras and seed the picker. onSelected later updates only
     * city, so province and district keep their intent values.
     */
    private String province;
    private String city;
    private String district;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylocation);
        initViews();

        initListeners();
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    public void onContentViewSet() {
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("选择地址");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        setRightText("保存");
        setRightTextVisible(true);
    }

    private void initViews() {
        locationText = (TextView) findViewById(R.id.tv_myLocation_selectLocation);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        detailAddressInput = (EditText) findViewById(R.id.et_myloacation_detailAdress);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Any of these extras may be absent, in which case the field stays null and shows as "".
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        district = getIntent().getStringExtra("district");
        // The placeholder is shown only when all three parts are empty. The save handler compares
        // the label against this exact text to detect that no region was chosen.
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(district)){
            locationText.setText("请选择");
        } else {
            locationText.setText((province == null ? "" : province) + (city == null ? "" : city) + (district == null ? "" : district));
        }
    }

    private void initListeners(){
        locationText.setOnClickListener(this);
        setRightTextClickListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                // Both values are trimmed, so a detail made only of spaces counts as empty.
                String detailAddress = detailAddressInput.getText().toString().trim();
                String address = locationText.getText().toString().trim();
                // The region is checked before the detail text, so with neither filled in only the
                // region prompt is shown.
                if ("请选择".equals(address)){
                    ToastUtils.showShort("请选择您的地址");
                } else if (TextUtils.isEmpty(detailAddress)){
                    ToastUtils.showShort("详细地址不能为空");
                } else {
                    Intent intent = new Intent();
                    // The label and detail are joined with no separator; for example, label "ABC"
                    // and detail "12" give "ABC12".
                    intent.putExtra("address", address+detailAddress);
                    // city may be null if no city extra was passed and the picker was never
                    // confirmed.
                    intent.putExtra("city",city);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_myLocation_selectLocation:
                //隐藏输入法
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // The picker is built once on the first tap, starting from the province, city and
                // district known at that moment; later taps reuse the same instance.
                if (cityPicker == null){
                     cityPicker = new CityPicker.Builder(this)
                            .title("地址选择")
                            .backgroundPop(0xA0000000)
                            .titleBackgroundColor("#fafafa")
                            .titleTextColor("#019eeb")
                            .backgroundPop(0xA0000000)
                            .confirTextColor("#019eeb")
                            .cancelTextColor("#019eeb")
                            .textColor(getResources().getColor(R.color.color333333))

                            .provinceCyclic(true)
                            .cityCyclic(false)
                            .districtCyclic(false)
                            .visibleItemsCount(7)
                            .itemPadding(10)
                            .onlyShowProvinceAndCity(false)
                            .province(province)
                            .city(city)
                            .district(district)
                            .build();

                     //设置选择回调
                     cityPicker.setOnCityItemClickListener(this);
                }

                //弹出地址选择器
                cityPicker.show();
                break;
        }
    }

    @Override
    public void onSelected(String... strings) {
        addressBuilder = new StringBuilder();
        // When the first two picked values are equal, the name is written once. For example,
        // "A","A","B" gives "AB", while "P","C","D" gives "PCD". This label is what gets returned
        // as the region part of the address.
        addressBuilder.append(TextUtils.equals(strings[0], strings[1])?strings[0]:(strings[0]+strings[1]));
        addressBuilder.append(strings[2]);
        // Only city is stored back from the selection, and it is returned on save.
        city = strings[1];
        locationText.setText(addressBuilder.toString());
    }

    //取消选择时不做处理
    @Override
    public void onCancel() {}
}
