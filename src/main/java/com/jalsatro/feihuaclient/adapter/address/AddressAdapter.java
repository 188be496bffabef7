/*
 * Shows the user's saved shipping addresses in a RecyclerView, with a separate row layout for view
 * type 1 used as the empty-list row. Binding fills each address row from the base adapter's
 * dataList, records the row flagged default into UserSession, and wires four touch targets: the
 * whole row goes to the external item listener, the default area asks the server to make that
 * address default, the edit button opens EditNewAddressActivity with the AddressInfo attached, and
 * the delete button asks the server to remove it. Delete and set-default both post to the same
 * edit-address endpoint with the user id and token read from UserSession, and differ only in
 * sending status=0 or isDefualt=1. After either succeeds, deleteCallback lets the host reload the
 * list, while a server-side failure message is handed to CommonUtils.checkToken together with the
 * stored context.
 */
package com.jalsatro.feihuaclient.adapter.address;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.callback.OnAddressItemClickListener;
import com.jalsatro.feihuaclient.listener.OnItemClickListener;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.AddressInfo;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.ui.activity.EditNewAddressActivity;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;

public class AddressAdapter extends BaseRecyclerAdapter<AddressInfo> {
    /**
     * Used to start the edit screen and passed to CommonUtils.checkToken when a request fails on
     * the server side.
     */
    private Context context;
    /**
     * Receives row taps with the bound position; while it is null, row taps are ignored.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Invoked after a successful delete and also after a successful set-default, so the host can
     * refresh; when null, both successes only show their toasts.
     */
    private OnAddressItemClickListener deleteCallback;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setDeleteCallback(OnAddressItemClickListener deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Remains null for any viewType other than 0 and 1.
        RecyclerView.ViewHolder holder = null;
        View itemView;
        switch (viewType) {
            //地址项
            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addressmanage_address, parent, false);
                holder = new AddressViewHolder(itemView);
                break;
            //空列表项
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addressmanage_empty, parent, false);
                holder = new EmptyViewHolder(itemView);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Empty-row holders carry no data, so only address rows are bound.
        if (holder instanceof AddressViewHolder) {
            final AddressViewHolder addressHolder = (AddressViewHolder) holder;
            final AddressInfo address = dataList.get(position);
            if (address != null) {
                // Area and detailed address are joined with no separator, e.g. area "AB" and
                // address "12" display as "AB12".
                addressHolder.addressView.setText(address.getAddArea() + address.getAddAddress());
                addressHolder.nameView.setText(address.getAddName());
                addressHolder.phoneView.setText(address.getAddMobile());
                // A value of 1 marks the default address; binding such a row also stores it in
                // UserSession, so the session default follows whichever default row was bound most
                // recently.
                if (address.getIsDefualt() == 1) {
                    addressHolder.defaultCheckBox.setChecked(true);
                    UserSession.setDefaultAddress(address);
                } else {
                    addressHolder.defaultCheckBox.setChecked(false);
                }
                addressHolder.defaultLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the default area of a row that is already default sends no
                        // request.
                        if (address.getIsDefualt() != 1) {
                            setDefaultAddress(address);
                        }
                    }
                });
                //列表项点击事件
                addressHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // Passes the position captured when this row was bound, not a position
                            // looked up at tap time.
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
                //编辑按钮点击
                addressHolder.editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到编辑地址界面
                        Intent intent = new Intent(context, EditNewAddressActivity.class);
                        // The whole AddressInfo object travels in the Intent, which requires the
                        // model to be Serializable or Parcelable.
                        intent.putExtra("addressInfo", address);
                        context.startActivity(intent);
                    }
                });
                //删除按钮点击
                addressHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is sent straight to the server without a confirmation step; the
                        // list changes only when deleteCallback reloads it.
                        deleteAddress(address);
                    }
                });
            }
        }
    }

    /**
     * Marks the address as removed by posting status 0 to the edit-address endpoint. If the body
     * parses and reports success, a toast is shown and deleteCallback fires; if it reports
     * failure, the server message goes to checkToken; if parsing yields null, nothing happens. A
     * transport failure shows a network toast instead.
     */
    private void deleteAddress(AddressInfo address) {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // Tagging the request with this adapter groups both request kinds, so OkGo can cancel them
        // by this tag.
        OkGo.<String>post(ApiUrls.EDIT_ADDRESS_URL)
                .tag(this)
                .params("userId", userId)
                .params("addressId", address.getId())
                .params("status", 0)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The anonymous TypeToken subclass captures the target type for the JSON
                        // parser.
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData deleteResult = JsonParser.parseResponse(response.body(), type);
                        if (deleteResult != null) {
                            if (deleteResult.isSuccess()) {
                                ToastUtils.showShort("删除成功");
                                if (deleteCallback != null) {
                                    deleteCallback.onAddressDeleted();
                                }
                            } else {
                                CommonUtils.checkToken(deleteResult.getMessage(), context);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showLong("请检查您的网络");
                        // Calling super keeps StringCallback's default error handling after the
                        // toast.
                        super.onError(response);
                    }
                });
    }

    /**
     * Makes the address the default by posting isDefualt=1 to the same endpoint used for deletion.
     * Unlike deleteAddress, it shows the server's own message on every parsed response, success or
     * failure, before refreshing through deleteCallback or calling checkToken.
     */
    private void setDefaultAddress(AddressInfo address) {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        OkGo.<String>post(ApiUrls.EDIT_ADDRESS_URL)
                .tag(this)
                .params("userId", userId)
                .params("addressId", address.getId())
                .params("isDefualt", 1)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData result = JsonParser.parseResponse(response.body(), type);
                        if (result != null) {
                            ToastUtils.showShort(result.getMessage());
                            if (result.isSuccess()) {
                                if (deleteCallback != null) {
                                    deleteCallback.onAddressDeleted();
                                }
                            } else {
                                CommonUtils.checkToken(result.getMessage(), context);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showLong("请检查您的网络");
                        super.onError(response);
                    }
                });
    }

    /**
     * Looks up the row's child views once at creation so that binding only has to set values and
     * listeners.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView addressView;
        CheckBox defaultCheckBox;
        TextView editView;
        TextView deleteView;
        LinearLayout defaultLayout;

        public AddressViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_addressmanage_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_addressmanage_number);
            addressView = (TextView) itemView.findViewById(R.id.tv_addressmanage_address);
            defaultCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_addressmanage_setDefault);
            editView = (TextView) itemView.findViewById(R.id.tv_addressmanage_edit);
            deleteView = (TextView) itemView.findViewById(R.id.tv_addressmanage_delete);
            defaultLayout = (LinearLayout) itemView.findViewById(R.id.linear_addressmanage_setDefault);
        }
    }

    /**
     * Carries the empty-list layout, which needs no view references.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
