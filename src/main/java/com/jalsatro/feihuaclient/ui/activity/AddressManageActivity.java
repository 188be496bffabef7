/*
 * Lists the user's saved addresses and, when the screen is started with the PICK_ADDRESS action,
 * hands a tapped address back to the caller as a result. onCreate stores the intent action and
 * wires the add button. loadData triggers loadAddresses, which posts the user id and token, parses
 * the reply into an AddressListInfo and builds a fresh AddressAdapter around the list. The adapter
 * reports taps to onItemClick and deletions to onAddressDeleted, which repeats the whole load. The
 * addresses field holds the last list received, and onItemClick indexes into it.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.address.AddressAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.OnAddressItemClickListener;
import com.jalsatro.feihuaclient.listener.OnItemClickListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.AddressInfo;
import com.jalsatro.feihuaclient.model.AddressListInfo;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 地址管理界面
 */
public class AddressManageActivity extends BaseActivity implements View.OnClickListener,
        OnAddressItemClickListener, OnItemClickListener{

    private RecyclerView recyclerView;
    private TextView addNewButton;

    private LinearLayoutManager layoutManager;

    private AddressAdapter adapter;

    /**
     * Last list received from the server; onItemClick looks up adapter positions in it, so it must
     * stay the same list that was passed to replaceData.
     */
    private List<AddressInfo> addresses;

    /**
     * Intent action stored in onCreate; only PICK_ADDRESS turns a tap into a result, and any other
     * value or none leaves taps with no effect here.
     */
    private String action;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressmanage);

        action = getIntent().getAction();
        findViews();
        initViews();
    }

    private void initViews() {
        addNewButton.setOnClickListener(this);
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));

        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText(getResources().getString(R.string.manageAddress));
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_addressManage_addresses);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        addNewButton = (TextView) findViewById(R.id.tv_addressmanage_addNewAddress);
    }

    @Override
    public void onItemClick(View item, int position) {
        if (TextUtils.isEmpty(action))
            return;
        if (TextUtils.equals(action, "PICK_ADDRESS")){
            AddressInfo info = addresses.get(position);
            Intent i = new Intent();
            // The chosen AddressInfo goes back under the key addressInfo with RESULT_OK, and
            // finish closes the screen so the caller gets it in its result callback.
            i.putExtra("addressInfo", info);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    protected void loadData() {
        loadAddresses();
        super.loadData();
    }

    /**
     * 加载地址
     */
    private void loadAddresses() {
        // The user id and token are read from UserSession on each call, so every reload uses the
        // current login.
        CommonUtils.showLoading(this);
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        OkGo.<String>post(ApiUrls.ADDRESS_LIST_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> body) {
                        // The anonymous TypeToken keeps the full generic type
                        // BaseResponseData<AddressListInfo> at runtime so JsonParser can build the
                        // nested model; when it returns null, nothing on screen changes, though
                        // the body is still logged.
                        Type type = new TypeToken<BaseResponseData<AddressListInfo>>(){}.getType();
                        BaseResponseData responseData = JsonParser.parseResponse(body.body(), type);
                        if (responseData != null){
                            if (responseData.isSuccess()) {
                                AddressListInfo info = (AddressListInfo) responseData.getModel();
                                // A successful reply with no model keeps the current adapter and
                                // also skips the log line below.
                                if (info == null)
                                    return;
                                addresses = info.getAddressList();
                                // 设置Adapter
                                adapter = new AddressAdapter(AddressManageActivity.this);
                                adapter.setOnItemClickListener(AddressManageActivity.this);
                                // Deletions and default changes call back into onAddressDeleted,
                                // which reloads the whole list.
                                adapter.setDeleteCallback(AddressManageActivity.this);
                                // Each load builds and attaches a new adapter, so a reload after a
                                // deletion shows the server's list from scratch instead of
                                // patching the old one.
                                recyclerView.setAdapter(adapter);
                                adapter.replaceData(addresses);

                            }else{
                                // 数据加载失败
                                CommonUtils.checkToken(responseData.getMessage(), AddressManageActivity.this);
                            }
                        }

                        LogUtils2.log(body.body());
                    }
                });
    }

    @Override
    public void onAddressDeleted() {
        // 重新加载所有地址信息
        loadAddresses();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_addressmanage_addNewAddress:
                // The new-address screen is started without a request code, so no result comes
                // back to this screen from it.
                startActivity(new Intent(this, EditNewAddressActivity.class));
                break;
        }
    }
}
