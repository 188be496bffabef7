/*
 * Feeds an ExpandableListView with a shopping cart. Each group is a store, and its children are
 * that store's goods, found in the map by the store's id. Group rows toggle a store's checkbox and
 * its own edit flag. Child rows switch between a product-info layout and a quantity-edit layout
 * according to that flag. Checkbox, quantity and delete actions are handed to CheckListener and
 * CartActionListener, so both must be set before rows are tapped. Edit toggles and the count
 * dialog instead change StoreInfo or GoodsInfo directly and call notifyDataSetChanged so that rows
 * are rebuilt.
 */
package com.jalsatro.feihuaclient.adapter.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.model.GoodsInfo;
import com.jalsatro.feihuaclient.model.StoreInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.ToastUtils2;

import java.util.List;
import java.util.Map;

public class CartAdapter extends BaseExpandableListAdapter {

    private RefreshListener refreshListener;
    private Context context;
    /**
     * The order of stores defines group positions. Every store's id must be a key in goodsByStore,
     * because counting and fetching children read the map without a null check.
     */
    private List<StoreInfo> stores;
    private Map<String, List<GoodsInfo>> goodsByStore;
    public int selectedIndex = 0;
    /**
     * 是否处于编辑模式
     */
    private boolean editMode;
    private CheckListener checkListener;
    private CartActionListener cartListener;

    /**
     * Keeps the caller's list and map by reference, so changes the host makes to them show up
     * after the next notifyDataSetChanged.
     */
    public CartAdapter(List<StoreInfo> stores, Map<String, List<GoodsInfo>> goodsByStore,Context context) {
        this.stores = stores;
        this.goodsByStore = goodsByStore;
        this.context = context;
    }
    public void setRefreshListener(RefreshListener refreshListener){
        this.refreshListener = refreshListener;
    }
    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setCartListener(CartActionListener listener) {
        this.cartListener = listener;
    }

     @Override
    public int getGroupCount() {
        return stores.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Maps a group position to a store, then maps the store's id to its goods list. An empty
        // list gives zero children, and an id absent from the map throws a NullPointerException.
        String store_id = stores.get(groupPosition).getId();
        return goodsByStore.get(store_id).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return stores.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same store-to-id-to-list lookup as getChildrenCount, so the two stay consistent
        // for a given position.
        return goodsByStore.get(stores.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. Because hasStableIds returns false, the list does not expect
        // them to follow an item across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CartShopHolder holder;
        // Standard view recycling: the holder is created once per inflated row and fetched from
        // the tag when the row is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cart_shop, null);
            holder = new CartShopHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CartShopHolder) convertView.getTag();
        }
        //设置店铺CheckBox的样式
        final StoreInfo store = (StoreInfo) getGroup(groupPosition);

        // The listener is reattached on every bind because a recycled row may have shown another
        // store. It stores the new state on StoreInfo before reporting, so the model already
        // matches when onGroupChecked runs.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                store.setChoosed(((CheckBox)v).isChecked());
                checkListener.onGroupChecked(groupPosition, ((CheckBox) v).isChecked());
            }
        });
        // setChecked does not fire an OnClickListener, so restoring the box from the model here
        // does not trigger a callback.
        holder.checkBox.setChecked(store.isChoosed());

        //设置店铺编辑按钮的样式
        if (store.isEdtor()) {
            holder.editButton.setText("完成");
        } else {
            holder.editButton.setText("编辑");
        }
        holder.editButton.setOnClickListener(new EditClickListener(groupPosition, holder.editButton, store));
        notifyDataSetChanged();
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final CartProductHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cart_product, null);
            holder = new CartProductHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CartProductHolder) convertView.getTag();
        }

        //如果店铺处于编辑状态
        if (stores.get(groupPosition).isEdtor()) {

            holder.amountInfoLayout.setVisibility(View.VISIBLE);
            holder.productInfoLayout.setVisibility(View.GONE);
            if (editMode) {
                holder.deleteText.setVisibility(View.GONE);
            } else {
                holder.deleteText.setVisibility(View.VISIBLE);
            }

        } else {
            //如果店铺不处于编辑状态
            //隐藏修改信息
            holder.amountInfoLayout.setVisibility(View.GONE);
            //显示商品信息
            holder.productInfoLayout.setVisibility(View.VISIBLE);
        }

        //设置CheckBox的样式
        final GoodsInfo goods = (GoodsInfo) getChild(groupPosition, childPosition);

        // Shows the stub view only below the last child of a store. Every other row hides it, so
        // recycled rows do not keep a stale stub.
        if (isLastChild && (getChild(groupPosition,childPosition)!=null)) {
            holder.stubView.setVisibility(View.VISIBLE);
        } else {
            holder.stubView.setVisibility(View.GONE);
        }

        if(goods!=null){

            holder.numText.setTag(goods.getDesc());
            holder.titleText.setText(goods.getDesc());
            // The price gets a ￥ prefix and one decimal through CommonUtils. The count appears
            // twice: as the number in the edit controls and as "x" plus the count in the info
            // layout.
            holder.priceText.setText("￥"+CommonUtils.formatOneDecimal(goods.getPrice()));
            holder.numText.setText(""+goods.getCount());
            holder.productImage.setImageResource(goods.getGoodsImg());
            holder.colorSizeText.setText("颜色："+goods.getColor()+",尺码："+goods.getSize()+"瓶/斤");
            holder.buyNumText.setText("x"+goods.getCount());

            holder.checkBox.setChecked(goods.isChoosed());

            // Captured so that the click handlers below act on this row's views.
            final CartProductHolder boundHolder = holder;

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the new state on the GoodsInfo before reporting, in the same way the
                    // store checkbox does.
                    goods.setChoosed(((CheckBox) v).isChecked());
                    boundHolder.checkBox.setChecked(((CheckBox)v).isChecked());
                    checkListener.onChildChecked(groupPosition, childPosition, ((CheckBox) v).isChecked());
                }
            });

            //修改购物车中的商品数量（增加）
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the count view and the current check state. The adapter does not
                    // change the count itself, so the listener must update both the model and this
                    // view.
                    cartListener.onIncrease(groupPosition, childPosition, boundHolder.numText, boundHolder.checkBox.isChecked());
                }
            });

            //            修改购物车中的商品数量（减少）
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartListener.onDecrease(groupPosition, childPosition, boundHolder.numText, boundHolder.checkBox.isChecked());
                }
            });

            notifyDataSetChanged();

            // Tapping the number opens a dialog that edits the count directly on the GoodsInfo,
            // not through CartActionListener.
            holder.numText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showChangeNumDialog(goods, groupPosition, childPosition);
                }
            });

            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDeleteDialog(goods, groupPosition, childPosition);
                }
            });
        }

        return convertView;
    }

    /**
     * Shows a custom confirm dialog. Confirming hands the positions to removeGoods, so the
     * listener owns the data change. Cancelling only closes the dialog and refreshes. The count
     * dialog also routes here when the entered count is empty or 0.
     */
    private void showDeleteDialog(final GoodsInfo goods, final int groupPosition, final int childPosition) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_shoppingcart_deleterornot, null,false);

        alertDialog.setView(view);

        TextView tv_shoppingcart_sure = (TextView) view.findViewById(R.id.tv_shoppingcart_sure);
        TextView tv_shoppingcart_cancle = (TextView) view.findViewById(R.id.tv_shoppingcart_cancle);

        alertDialog.show();

        tv_shoppingcart_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartListener.removeGoods(groupPosition, childPosition);
                alertDialog.dismiss();
            }
        });

        tv_shoppingcart_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                notifyDataSetChanged();
            }
        });
    }


    /**
     * 返回false,不作子view的点击处理
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Only affects rows whose store is in edit state, and takes effect when those rows are next
     * bound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Receives checkbox taps after the adapter has already written the new state to the StoreInfo
     * or GoodsInfo.
     */
    public interface CheckListener {
        /**
         * 商铺CheckBox点击反馈回调
         *
         * @param groupPosition 点击的位置
         * @param isChecked     是否选中
         */
        void onGroupChecked(int groupPosition, boolean isChecked);

        /**
         * 某件货品CheckBox点击反馈回调
         *
         * @param groupPosition 货品所属商铺的位置
         * @param childPosition 货品位于商铺的位置
         * @param isChecked     是否选中
         */
        void onChildChecked(int groupPosition, int childPosition, boolean isChecked);
    }

    /**
     * Receives the quantity and delete actions. The positions are the ones the row had when it was
     * last bound.
     */
    public interface CartActionListener {
        /**
         * 增加货品数量的回调
         *
         * @param groupPosition 被选中项商铺位置
         * @param childPosition 被选中项的货品位置
         * @param showCountView 需要修改的View
         * @param isChecked     是否选中状态
         */
        void onIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        /**
         * 减少货品数量的回调
         *
         * @param groupPosition 被选中项商铺位置
         * @param childPosition 被选中项的货品位置
         * @param showCountView 需要修改的View
         * @param isChecked     是否选中状态
         */
        void onDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);



        /**
         * 删除货品的回调
         *
         * @param groupPosition 商铺位置
         * @param childPosition 货品位置
         */
        void removeGoods(int groupPosition, int childPosition);

    }

    public interface RefreshListener{
    }


    /**
     * Flips one store's edit flag and refreshes the list so that both the group button label and
     * the child layouts switch.
     */
    class EditClickListener implements View.OnClickListener {
        private int position;
        private Button button;
        private StoreInfo store;

        public EditClickListener(int position, Button button, StoreInfo storeInfo) {
            this.position = position;
            this.button = button;
            this.store = storeInfo;
        }

        @Override
        public void onClick(View v) {
            // The toggle runs only when the clicked view has the same id as the button this
            // listener was built with.
            if (v.getId() == button.getId()) {
                if (store.isEdtor()) {
                    store.setIsEdtor(false);
                } else {
                    store.setIsEdtor(true);
                }
                //修改了编辑的状态后必须调用该方法，否则不会回调本adapter的getGroupView和getChildView方法
                notifyDataSetChanged();//刷新listview
            }
        }
    }


    /**
     * Edits a goods count in a dialog, using the tempCount field as the working value. It starts
     * at the current count, the plus and minus buttons step it and rewrite the field, and
     * confirming parses whatever text the field holds. The model is updated only when a nonzero
     * count is confirmed; an empty field or 0 opens the delete dialog instead.
     */
    private void showChangeNumDialog(final GoodsInfo goods, final int groupPosition, final int childPosition) {

        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_num, null,false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(view);

        // Because tempCount is a field, it is reset each time a dialog opens. For example, with a
        // count of 3, tapping plus twice shows 5 in the field.
        tempCount = goods.getCount();

        final EditText et_num = (EditText) view.findViewById(R.id.et_num);
        et_num.setText("" + goods.getCount());
        et_num.requestFocus();

        // Hides the soft keyboard whichever way the dialog closes: cancel, confirm, or dismissal
        // from outside.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), "关闭啦");
                 inputMethodManager.hideSoftInputFromWindow(et_num.getWindowToken(), 0);
            }
        });

        Button bt_add = (Button) view.findViewById(R.id.bt_add);
        Button bt_reduce = (Button) view.findViewById(R.id.bt_reduce);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });

        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String trim = et_num.getText().toString().trim();

                if (TextUtils.isEmpty(trim)) {
                    alertDialog.dismiss();
                    showDeleteDialog(goods, groupPosition, childPosition);
                } else {

                    // Parses the text as a long first, so a value above Integer.MAX_VALUE, such as
                    // 3000000000, gets a toast instead of reaching Integer.valueOf. The dialog
                    // stays open and tempCount goes back to the stored count.
                    if (Long.valueOf(trim) > Integer.MAX_VALUE) {

                        ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), "数目过大请重新输入");

                        tempCount = goods.getCount();
                    } else {

                        tempCount = Integer.valueOf(trim);

                        // Zero is treated like an empty field: the count is left unchanged and the
                        // delete confirmation takes over.
                        if (tempCount == 0) {
                            alertDialog.dismiss();
                            showDeleteDialog(goods, groupPosition, childPosition);
                        } else {
                            // Writes straight to the GoodsInfo, then refreshes the list so both
                            // count views show the new value.
                            goods.setCount(tempCount);
                            alertDialog.dismiss();
                            notifyDataSetChanged();
                        }
                    }

                }
            }
        });

        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Has no upper bound here; only the confirm handler checks the size of the value.
                 tempCount++;
                et_num.setText("" + tempCount);
            }
        });

        bt_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 1, so at a tempCount of 1 the button does nothing, and reaching 0
                // requires typing it.
                if (tempCount > 1) {
                    tempCount--;
                    et_num.setText("" + tempCount);
                }
            }
        });
        alertDialog.show();

    }

    /**
     * The working quantity for the count dialog. Each call to showChangeNumDialog overwrites it.
     */
    int tempCount = 0;


    /**
     * Caches the two views of a store row so each bind avoids calling findViewById.
     */
    static class CartShopHolder {
        CheckBox checkBox;
        Button editButton;

        CartShopHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.iv_shoppingcart_shopSelect);
            editButton = (Button) view.findViewById(R.id.btn_shoppingcart_edit);
        }
    }

    /**
     * Holds both layouts of a product row. getChildView switches productInfoLayout and
     * amountInfoLayout by visibility instead of inflating different views.
     */
    static class CartProductHolder {
        CheckBox checkBox;
        ImageView productImage;
        TextView titleText;
        TextView specText;
        TextView priceText;
        TextView buyNumText;

        //如果店铺没有处于编辑状态，所显示的内容
        LinearLayout productInfoLayout;

        ImageView removeButton;
        TextView numText;
        ImageView addButton;
        //颜色，尺寸
        TextView colorSizeText;
        //删除
        TextView deleteText;
        LinearLayout amountInfoLayout;

        View stubView;

        CartProductHolder(View view) {

            checkBox = (CheckBox) view.findViewById(R.id.checkbox_shoppingcart_productSelect);

            productImage = (ImageView) view.findViewById(R.id.iv_shoppingcart_productImage);
            titleText = (TextView) view.findViewById(R.id.tv_shoppingcart_productTitle);

            specText = (TextView) view.findViewById(R.id.tv_shoppingcart_specific);

            priceText = (TextView) view.findViewById(R.id.tv_shoppingcart_price);
            buyNumText = (TextView) view.findViewById(R.id.tv_shoppingcart_buyNum);

            //如果店铺没有处于编辑状态，所显示的内容
            productInfoLayout = (LinearLayout) view.findViewById(R.id.linear_shoppingcart_productInfo);

            removeButton = (ImageView) view.findViewById(R.id.iv_shoppingcart_remove);
            numText = (TextView) view.findViewById(R.id.et_shoppingart_num);
            addButton = (ImageView) view.findViewById(R.id.iv_shoppingcart_add);
            //颜色，尺寸
            colorSizeText = (TextView) view.findViewById(R.id.tv_shoppingcart_Specific);
            //删除
            deleteText = (TextView) view.findViewById(R.id.tv_shoppingcart_delete);
            amountInfoLayout = (LinearLayout) view.findViewById(R.id.linear_shoppingcart_amountInfo);

            // The view that getChildView shows only under a store's last child.
            stubView = view.findViewById(R.id.stub);

        }
    }
}
