/*
 * Shows shopping-cart rows, one product each, from OrderProductInfo objects that the adapter
 * changes in place. Each product's editor flag switches its row between a product-info view and a
 * quantity editor. The global editMode hides the per-item delete and edit buttons in rows that are
 * in editor state. Quantity and delete taps go to CartActionListener. Checkbox taps update the
 * product's choosen flag and go to CartCheckListener. The host sets both listeners and editMode.
 * View type 1 builds an empty-state row, which onBindViewHolder does not bind.
 */
package com.jalsatro.feihuaclient.shoppingcart;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.model.OrderProductInfo;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.utils.CommonUtils;

public class CartAdapter extends BaseRecyclerAdapter<OrderProductInfo> {
    private Context context;
    private CartActionListener actionListener;
    /**
     * Global edit mode, off until setEditMode is called; it only changes rows whose product editor
     * flag is true.
     */
    private boolean editMode=false;
    private CartCheckListener checkListener;
    public CartAdapter(Context context){
        this.context=context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        View view;
        switch (viewType){
            case 0:
                 view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoppingcart_item,parent,false);
                 holder=new CartViewHolder(view);
                 break;
            case 1:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoppingcart_empty,parent,false);
                holder=new ItemViewHolder(view);
                 break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof CartViewHolder){
            final CartViewHolder viewHolder=(CartViewHolder)holder;
            final OrderProductInfo product=dataList.get(position);
            if(product!=null){
                // Captured at bind time and passed to onAdd/onRemove; toggling the flag triggers a
                // full rebind, so the captured value matches what the row shows.
                final boolean editor=product.isEditor();
                // Reset to visible first because the editor-plus-editMode branch hides it, and a
                // recycled holder would otherwise keep it hidden in a non-editor row.
                viewHolder.editButton.setVisibility(View.VISIBLE);
                if(editor){
                    viewHolder.amountInfoLayout.setVisibility(View.VISIBLE);
                    viewHolder.productInfoLayout.setVisibility(View.GONE);
                    // The label reads "done" while editing; the other branch shows "edit".
                    viewHolder.editButton.setText("完成");
                    // in global edit mode the per-item delete and edit buttons are hidden
                    if(editMode){
                        viewHolder.deleteButton.setVisibility(View.GONE);
                        viewHolder.editButton.setVisibility(View.GONE);
                    }else{
                        viewHolder.deleteButton.setVisibility(View.VISIBLE);
                        viewHolder.editButton.setVisibility(View.VISIBLE);
                    }

                }else{
                    viewHolder.amountInfoLayout.setVisibility(View.GONE);
                    viewHolder.productInfoLayout.setVisibility(View.VISIBLE);
                    viewHolder.editButton.setText("编辑");
                }
                // Both counts are written in every state: numText is the editor's plain number,
                // buyNum is the info view's "x3" form, so switching state needs nothing extra.
                viewHolder.numText.setText(""+product.getNum());
                viewHolder.buyNum.setText("x"+product.getNum());
                viewHolder.productTitle.setText(product.getProName());
                viewHolder.specific.setText("规格:"+product.getField()+" 颜色:"+product.getColor());
                // The price is formatted to two decimals behind a yuan sign.
                viewHolder.price.setText("￥"+ CommonUtils.formatTwoDecimals(product.getItemPrice()));
                viewHolder.shopName.setText(product.getShopName());
                // The shop logo and the product image use different base URLs, and each falls back
                // to its own local drawable while loading and on error.
                Glide.with(context).load(ApiUrls.SHOP_LOGO_URL+product.getShopSign()).error(R.drawable.shop_logo_img).placeholder(R.drawable.shop_logo_img).into(viewHolder.shopLogo);
                Glide.with(context).load(ApiUrls.PRODUCT_MAIN_IMAGE_URL+product.getProPic()).error(R.drawable.product_detail_img).placeholder(R.drawable.product_detail_img).into(viewHolder.productImage);
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips only this product's flag, so several rows can be in editor state
                        // at once; notifyDataSetChanged then redraws them all.
                        product.setEditor(!product.isEditor());
                        notifyDataSetChanged();
                    }
                });
                viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(actionListener!=null){
                            // The quantity TextView is handed over so the listener can update the
                            // shown count; this adapter never changes the product's num.
                            actionListener.onAdd(position,viewHolder.numText,editor);
                        }
                    }
                });
                viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(actionListener!=null){
                            actionListener.onRemove(position,viewHolder.numText,editor);
                        }
                    }
                });
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(actionListener!=null){
                            // Only reports the bound position; removing the item from dataList and
                            // refreshing is up to the listener.
                            actionListener.onDelete(position);
                        }
                    }
                });
                // The shop and product checkboxes both mirror the same choosen flag.
                viewHolder.productCheckBox.setChecked(product.isChoosen());
                viewHolder.shopCheckBox.setChecked(product.isChoosen());
                // An OnClickListener rather than a checked-change listener is used, so the
                // setChecked calls during bind and in the mirror step below do not fire these
                // callbacks again.
                viewHolder.productCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        product.setChoosen(((CheckBox)v).isChecked());
                        viewHolder.shopCheckBox.setChecked(((CheckBox)v).isChecked());
                        if(checkListener!=null){
                            checkListener.onItemChecked(position,((CheckBox)v).isChecked());
                        }

                    }
                });
                // Mirrors the product checkbox: same flag, same sync, same callback with the row
                // position.
                viewHolder.shopCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        product.setChoosen(((CheckBox)v).isChecked());
                        viewHolder.productCheckBox.setChecked(((CheckBox)v).isChecked());
                        if(checkListener!=null){
                            checkListener.onItemChecked(position,((CheckBox)v).isChecked());
                        }
                    }
                });
                // Tapping the info block or the product image opens ProductDetailActivity with the
                // product's id under the "productId" extra.
                viewHolder.productInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,ProductDetailActivity.class);
                        intent.putExtra("productId",product.getProductId());
                        context.startActivity(intent);
                    }
                });
                viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,ProductDetailActivity.class);
                        intent.putExtra("productId",product.getProductId());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    public void setActionListener(CartActionListener actionListener){
        this.actionListener=actionListener;
    }

    class CartViewHolder extends RecyclerView.ViewHolder{
        CheckBox shopCheckBox;
        Button editButton;
        TextView shopName;
        CheckBox productCheckBox;
        ImageView productImage;
        private ImageView shopLogo;
        TextView productTitle;
        TextView specific;
        TextView price;
        TextView buyNum;
        RelativeLayout productInfoLayout;

        ImageView removeButton;
        TextView numText;
        ImageView addButton;
        TextView specificLabel;
        TextView deleteButton;
        LinearLayout amountInfoLayout;
        View stub;
        public CartViewHolder(View view){
            super(view);
            shopCheckBox=view.findViewById(R.id.checkbox_shoppingcart_shopSelect);
            editButton=view.findViewById(R.id.btn_shoppingcart_edit);
            shopName=view.findViewById(R.id.tv_shoppingcart_shopName);
            productCheckBox=view.findViewById(R.id.checkbox_shoppingcart_productSelect);
            productImage=view.findViewById(R.id.iv_shoppingcart_productImage);
            shopLogo=view.findViewById(R.id.iv_shoppingcart_shopLogo);
            productTitle=view.findViewById(R.id.tv_shoppingcart_productTitle);
            specific=view.findViewById(R.id.tv_shoppingcart_specific);
            price=view.findViewById(R.id.tv_shoppingcart_price);
            buyNum=view.findViewById(R.id.tv_shoppingcart_buyNum);
            productInfoLayout=view.findViewById(R.id.linear_shoppingcart_productInfo);

            removeButton=view.findViewById(R.id.iv_shoppingcart_remove);
            numText=view.findViewById(R.id.et_shoppingart_num);
            addButton=view.findViewById(R.id.iv_shoppingcart_add);
            specificLabel=view.findViewById(R.id.tv_shoppingcart_Specific);
            deleteButton=view.findViewById(R.id.tv_shoppingcart_delete);
            amountInfoLayout=view.findViewById(R.id.linear_shoppingcart_amountInfo);
            stub=view.findViewById(R.id.stub);
        }
    }



    /**
     * Rebinds every row so edit-state rows show or hide their delete and edit buttons at once.
     */
    public void setEditMode(boolean mode){
        editMode=mode;
        notifyDataSetChanged();
    }
    public void setCheckListener(CartCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Callbacks for per-row cart actions. The View argument of onAdd/onRemove is the row's
     * quantity TextView, and edit is the row's editor flag at bind time.
     */
    public interface CartActionListener{
        void onDelete(int position);
        void onAdd(int position,View v,boolean edit);
        void onRemove(int position,View v,boolean edit);
    }

    /**
     * Receives the row position and the new checked state after the product's choosen flag has
     * already been updated.
     */
    public interface CartCheckListener{
        void onItemChecked(int position,boolean checked);
    }
}
