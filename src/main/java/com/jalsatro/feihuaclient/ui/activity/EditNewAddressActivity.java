/*
 * Collects a recipient name, phone, region, street detail and default flag, then saves them as a
 * shipping address. If the intent carries an "addressInfo" extra, the form is prefilled and saving
 * posts an edit that includes that address id; otherwise it posts a new address. The region comes
 * from a lazily built CityPicker through onSelected. The phone can be filled from a contact picked
 * after Dexter grants READ_CONTACTS. Saving checks fields in order, sends the user id and token
 * from UserSession, and finishes on success.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.AddressInfo;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;

public class EditNewAddressActivity extends BaseActivity implements View.OnClickListener, CityPicker.OnCityItemClickListener {

    private TextView selectLocationText;
    private CityPicker cityPicker;
    private ImageView defaultSwitch;
    private ImageView openContactButton;
    private InputMethodManager inputMethodManager;
    private EditText phoneEdit;
    private TextView addAddressButton;
    private EditText receiverEdit;
    private EditText detailEdit;
    private AddressInfo addressInfo;

    private Context hostContext = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editnewaddress);
        // Read before initViews, because initViews uses it to choose edit or add mode and to
        // prefill the fields.
        addressInfo = (AddressInfo)getIntent().getSerializableExtra("addressInfo");
        initViews();
        bindListeners();
    }

    private void initViews() {
        selectLocationText = findViewById(R.id.tv_editNewAddress_selectLocation);
        defaultSwitch = findViewById(R.id.iv_editNewAddress_switch);
        openContactButton = findViewById(R.id.iv_editNewAddress_openContact);
        phoneEdit = findViewById(R.id.et_editNewAddress_phone);
        receiverEdit = findViewById(R.id.et_editnewaddress_receiver);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        addAddressButton = findViewById(R.id.tv_addressmanage_addNewAddress);
        detailEdit = findViewById(R.id.et_editnewaddress_detail);

        if (addressInfo != null)
        {
            setTitleText("编辑地址");
            receiverEdit.setText(addressInfo.getAddName());
            phoneEdit.setText(addressInfo.getAddMobile());
            selectLocationText.setText(addressInfo.getAddArea());
            detailEdit.setText(addressInfo.getAddAddress());
            // A stored flag of 0 leaves the switch unselected; any other value selects it.
            defaultSwitch.setSelected(addressInfo.getIsDefualt() == 0 ? false : true);
        }
        else
            setTitleText("添加地址");
    }

    private void bindListeners(){
        selectLocationText.setOnClickListener(this);
        defaultSwitch.setOnClickListener(this);
        openContactButton.setOnClickListener(this);
        addAddressButton.setOnClickListener(this);
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setLeftIconVisible(true);
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleTextColor(getResources().getColor(R.color.color333333));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_editNewAddress_selectLocation:
                // Hides the soft keyboard before the region picker appears.
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // The picker is built and given its listener on the first tap only; later taps
                // show the same instance.
                if (cityPicker == null) {
                    cityPicker = new CityPicker.Builder(this)
                            .title("地址选择")
                            .backgroundPop(0xA0000000)
                            .titleBackgroundColor("#fafafa")
                            .titleTextColor("#019eeb")
                            .backgroundPop(0xA0000000)
                            .confirTextColor("#019eeb")
                            .cancelTextColor("#019eeb")
                            .province("浙江省")
                            .city("杭州市")
                            .district("滨江区")
                            .textColor(getResources().getColor(R.color.color333333))
                            .provinceCyclic(true)
                            .cityCyclic(false)
                            .districtCyclic(false)
                            .visibleItemsCount(7)
                            .itemPadding(10)
                            .onlyShowProvinceAndCity(false)
                            .build();

                    cityPicker.setOnCityItemClickListener(this);
                }
                cityPicker.show();
                break;
            case R.id.iv_editNewAddress_switch:
                // The selected state of this image is the default flag that the save step reads.
                defaultSwitch.setSelected(defaultSwitch.isSelected() ? false : true);
                break;
            case R.id.iv_editNewAddress_openContact: //打开通讯录
                // The granted path opens the system contact picker under request code 0. The
                // denied path shows a toast. The rationale path continues the request without
                // explaining it first.
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.READ_CONTACTS)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(intent, 0);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), "无读取通讯录的权限，请到设置中添加权限");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        })
                        .check();

                break;
            case R.id.tv_addressmanage_addNewAddress:
                // All inputs are trimmed, so whitespace-only entries count as empty.
                String receiver = receiverEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String addressLocation =  selectLocationText.getText().toString().trim();
                String detail = detailEdit.getText().toString().trim();
                boolean isDefault = defaultSwitch.isSelected();
                // Checks stop at the first failure with one toast each: receiver, then phone, then
                // region, then detail.
                if (TextUtils.isEmpty(receiver))
                    ToastUtils.showShort("请填写收货人");
                else if (TextUtils.isEmpty(phone))
                    ToastUtils.showShort("联系电话不能为空");
                else if (TextUtils.equals(addressLocation, "请选择"))
                    ToastUtils.showShort("请选择所在地区");
                else if (TextUtils.isEmpty(detail))
                    ToastUtils.showShort("请填写详细地址");
                else
                {
                    // The presence of the extra passed in at start decides between creating and
                    // editing.
                    if (addressInfo == null)
                        addAddress(receiver, phone, addressLocation, detail, isDefault);
                    else
                        updateAddress(receiver, phone, addressLocation, detail, isDefault);
                }
                break;
        }
    }

    /**
     * 编辑地址
     * @param receiver  收货人
     * @param phone     收货人电话
     * @param addressLocation 所选的地址
     * @param detail    所选的详细地址
     * @param isDefault 是否设置为默认地址
     */
    private void updateAddress(String receiver, String phone, String addressLocation, String detail, boolean isDefault){
        // The boolean becomes 1 or 0 and is sent under the field name "isDefualt".
        int defaultFlag = isDefault == true ? 1 : 0;
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // The request is tagged with this activity so OkGo can cancel it by tag.
        OkGo.<String>post(ApiUrls.EDIT_ADDRESS_URL)
                .tag(this)
                .params("addressId", addressInfo.getId())
                .params("userId", userId)
                .params("token", token)
                .params("addName", receiver)
                .params("addAddress", detail)
                .params("addMobile", phone)
                .params("isDefualt", defaultFlag)
                .params("addArea", addressLocation)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type baseDataInfoType = new TypeToken<BaseResponseData>(){}.getType();
                        // The raw BaseResponseData type is enough because only the success flag
                        // and message are read.
                        BaseResponseData baseResponseData = JsonParser.parseResponse(response.body(), baseDataInfoType);
                        if (baseResponseData != null) {
                            // The server message is shown in both outcomes; success then finishes
                            // and returns to the caller.
                            ToastUtils.showShort(baseResponseData.getMessage());
                            if (baseResponseData.isSuccess())
                                finish();
                            else
                                CommonUtils.checkToken(baseResponseData.getMessage(), EditNewAddressActivity.this);
                        }
                    }
                });
    }

    /**
     * @param receiver  收货人
     * @param phone     收货人电话
     * @param addressLocation 所选的地址
     * @param detail    所选的详细地址
     * @param isDefault 是否设置为默认地址
     */
    private void addAddress(String receiver, String phone, String addressLocation, String detail, boolean isDefault){
        int defaultFlag = isDefault == true ? 1 : 0;
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // This request goes to the same endpoint as updateAddress but omits addressId.
        OkGo.<String>post(ApiUrls.EDIT_ADDRESS_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .params("addName", receiver)
                .params("addAddress", detail)
                .params("addMobile", phone)
                .params("isDefualt", defaultFlag)
                .params("addArea", addressLocation)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type baseDataInfoType = new TypeToken<BaseResponseData>(){}.getType();
                        BaseResponseData baseResponseData = JsonParser.parseResponse(response.body(), baseDataInfoType);
                        if (baseResponseData != null) {
                            // Fixed toasts are shown here instead of the server message, which
                            // goes only to checkToken.
                            if (baseResponseData.isSuccess()) {
                                ToastUtils.showShort("地址添加成功");
                                finish();
                            }
                            else {
                                ToastUtils.showShort("地址添加失败");
                                CommonUtils.checkToken(baseResponseData.getMessage(), EditNewAddressActivity.this);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the contact pick started after the permission grant.
        if (resultCode == RESULT_OK && requestCode == 0){
            ContentResolver resolver = getContentResolver();
            // The first row of the picked contact gives its _ID, which is then used to query the
            // phone table by CONTACT_ID.
            Cursor cursor = resolver.query(data.getData(), null, null, null, null);
            cursor.moveToFirst();
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
            // Only the first number found is used; a contact with no phone leaves the field
            // unchanged.
            if (phones.moveToFirst()){
                String phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String withoutDashes = phoneNo.replace("-", "");
                // Example: "138-0000 0000" becomes "13800000000" after dashes and spaces are
                // removed.
                String withoutSpaces = withoutDashes.replace(" ", "");
                phoneEdit.setText(withoutSpaces);
            }
            // Both cursors are closed once the number has been read.
            phones.close();
            cursor.close();
        }
        }

    @Override
    public void onSelected(String... names) {
        // names holds province, city and district. Equal first two names are written once, so
        // ("A","A","B") gives "AB" while ("P","C","D") gives "PCD".
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.equals(names[0], names[1]) ? names[0] : (names[0] + names[1]))
                .append(names[2]);
        selectLocationText.setText(sb.toString());
    }

    @Override
    public void onCancel() {}

}
