/*
 * Shows the user's shopping cart from the server and lets them choose items, change quantities,
 * delete items and move on to checkout. loadCart posts the session's userId and token, replaces
 * cartItems and builds a fresh CartAdapter. The adapter reports checks, plus/minus taps and
 * deletions back through the listener methods; these change the OrderProductInfo objects in
 * cartItems and then call refreshTotal to recompute the count and price. The editing flag,
 * switched by the title's right text, decides whether the bottom button deletes the chosen items
 * or builds an order JSON for ConfirmOrderActivity. Deletions reload the cart on success. Leaving
 * with a loaded cart first posts every item's quantity to the update URL, and the screen finishes
 * once that request ends.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.shoppingcart.CartAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.OrderProductInfo;
import com.jalsatro.feihuaclient.model.ShoppingCartListInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, CartAdapter.CartCheckListener, CartAdapter.CartActionListener {

    private RecyclerView cartRecyclerView;
    TextView payOrDeleteButton;
    private TextView totalPriceView;
    /**
     * Rebuilt on every updateTotalText call so that the span matches the current amount text.
     */
    private SpannableString totalPriceText;
    /**
     * Null until the first successful load; after that it is the same list handed to the adapter,
     * so index positions from adapter callbacks point into it.
     */
    private List<OrderProductInfo> cartItems;
    /**
     * Recomputed from zero by refreshTotal as the sum of price times num over the chosen items.
     */
    private double totalPrice = 0.0;
    private int selectedCount = 0;
    /**
     * Decides which way the next select-all press goes: false chooses every item, true clears
     * every item.
     */
    private boolean allSelected = false;
    private CartAdapter cartAdapter;
    CheckBox selectAllCheckBox;
    private LinearLayout bottomInfoLayout;
    /**
     * True while the screen is in delete mode; it starts false, so the bottom button first acts as
     * checkout.
     */
    private boolean editing;
    private LinearLayout selectAllLayout;
    private View emptyCartView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcart);
        // Views must be found before initListeners attaches click handlers to them.
        initViews();
        initListeners();
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setLeftIconVisible(true);
        setRightTextVisible(true);
        setRightText("编辑");
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("购物车");
        setTitleTextColor(getResources().getColor(R.color.color333333));
    }

    private void initViews() {
        cartRecyclerView = findViewById(R.id.exListView);
        emptyCartView = findViewById(R.id.layout_cart_empty);
        selectAllCheckBox = findViewById(R.id.checkbox_shoppingcart_selectAll);
        payOrDeleteButton = findViewById(R.id.tv_shoppingcart_payOrDelete);
        totalPriceView = findViewById(R.id.tv_shoppingcart_orderPrice);
        bottomInfoLayout = findViewById(R.id.linear_shoppingcart_bottomInfo);
        selectAllLayout = findViewById(R.id.linear_shoppingcart_selectAll);

        cartRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initListeners() {
        selectAllLayout.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
        payOrDeleteButton.setOnClickListener(this);

        setRightTextClickListener(new BaseActivity.RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                // 切换每个商品的编辑状态
                if (cartItems != null && cartItems.size() > 0) {
                    if (editing) {
                        for (OrderProductInfo child : cartItems) {
                            child.setEditor(false);
                        }
                    } else {
                        for (OrderProductInfo child : cartItems) {
                            child.setEditor(true);
                        }
                    }
                }
                // The labels are computed from the old value before the flip below. Starting from
                // false, the title shows "完成", the price is hidden and the button reads "删除";
                // pressing again restores "编辑", the price and "结算".
                setRightText(editing ? "编辑" : "完成");
                totalPriceView.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
                payOrDeleteButton.setText(editing ? "结算" : "删除");
                editing = !editing;
                if (cartAdapter != null) {
                    // The adapter is told the new mode only after the flip, so it gets the same
                    // value as the screen.
                    cartAdapter.setEditMode(editing);
                }
            }
        });
        // The back icon syncs quantities only when the cart has items; an empty or unloaded cart
        // closes at once.
        setBackClickListener(new BackClickListener() {
            @Override
            public void onBackClick() {
                if (cartItems != null && cartItems.size() > 0) {
                    syncCartAndExit();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Runs the base loading step first, then fetches the cart.
        super.loadData();
        loadCart();
    }

    private void loadCart() {
        CommonUtils.showLoading(this);
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // The callback's onResult receives the raw body, which is parsed here into a typed
        // response.
        OkGo.<String>post(ApiUrls.CARTS_LIST_URL).params("userId", userId).params("token", token).execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> data) {
                Type type = new TypeToken<BaseResponseData<ShoppingCartListInfo>>() {
                }.getType();
                BaseResponseData<ShoppingCartListInfo> responseData = JsonParser.<ShoppingCartListInfo>parseResponse(data.body(), type);
                // An unparseable body leaves the screen as it was, but the body is still logged
                // below.
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        ShoppingCartListInfo cartListInfo = responseData.getModel();
                        if (cartListInfo == null)
                            return;
                        // Each successful load replaces cartItems and builds a new adapter, so
                        // state held only in the old list is dropped; the screen's edit mode is
                        // passed on to both.
                        cartItems = cartListInfo.getCartsList();
                        for (OrderProductInfo child : cartItems) {
                            child.setEditor(editing);
                        }
                        cartAdapter = new CartAdapter(ShoppingCartActivity.this);
                        cartAdapter.setEditMode(editing);
                        cartRecyclerView.setAdapter(cartAdapter);
                        cartAdapter.replaceData(cartItems);
                        // An empty cart hides both the edit text and the bottom bar, so neither
                        // checkout nor delete can be reached.
                        if (cartItems.size() <= 0) {
                            setRightTextVisible(false);
                            bottomInfoLayout.setVisibility(View.GONE);
                        } else {
                            setRightTextVisible(true);
                            bottomInfoLayout.setVisibility(View.VISIBLE);
                        }
                        cartAdapter.setActionListener(ShoppingCartActivity.this);
                        cartAdapter.setCheckListener(ShoppingCartActivity.this);
                        // Totals are recomputed for the new list; items that arrive unchosen also
                        // clear select-all there.
                        refreshTotal();
                    } else {
                        // A failed response passes its message to the token check together with
                        // this screen.
                        CommonUtils.checkToken(responseData.getMessage(), ShoppingCartActivity.this);
                    }
                }
                LogUtils2.log(data.body());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the row and the checkbox itself run the same toggle, so a tap on either flips
            // every item.
            case R.id.linear_shoppingcart_selectAll:
                toggleSelectAll();
                break;
            case R.id.checkbox_shoppingcart_selectAll:
                toggleSelectAll();
                break;
            case R.id.tv_shoppingcart_payOrDelete:
                if (editing) {
                    deleteSelected();
                } else {
                    // Checkout builds a JSON object of the form {payType:2, userId, token,
                    // itemList:[{itemId, num}, ...]} from the chosen items only. For example, two
                    // chosen items give an itemList of two entries.
                    JSONObject orderJson = new JSONObject();
                    List<OrderProductInfo> orderProductInfoList = new ArrayList<>();
                    for (OrderProductInfo product : cartItems) {
                        if (product.isChoosen()) {
                            orderProductInfoList.add(product);
                        }
                    }
                    // With nothing chosen, a toast is shown and no screen is opened.
                    if (orderProductInfoList.size() <= 0) {
                        ToastUtils.showShort("您尚未选择任何商品");
                        return;
                    }
                    try {
                        orderJson.put("payType", 2);
                        orderJson.put("userId", UserSession.getUserId());
                        orderJson.put("token", UserSession.getToken());
                        JSONArray orderArray = new JSONArray();
                        for (OrderProductInfo chosenProduct : orderProductInfoList) {
                            JSONObject orderObject = new JSONObject();
                            orderObject.put("itemId", chosenProduct.getItemId());
                            orderObject.put("num", chosenProduct.getNum());
                            orderArray.put(orderObject);
                        }
                        orderJson.put("itemList", orderArray);
                        Intent confirmIntent = new Intent(ShoppingCartActivity.this, ConfirmOrderActivity.class);
                        // The order is passed as a JSON string extra under "orderStr"; the confirm
                        // screen gets no object, only this text.
                        confirmIntent.putExtra("orderStr", orderJson.toString());
                        startActivity(confirmIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除选中的cartItem
     */
    private void deleteSelected() {
        // With no cart loaded or an empty one, nothing happens, not even a toast.
        if (cartItems != null && cartItems.size() > 0) {
            List<OrderProductInfo> productInfos = new ArrayList<>();
            for (OrderProductInfo p : cartItems) {
                if (p.isChoosen()) {
                    productInfos.add(p);
                }
            }
            if (productInfos.size() > 0) {
                // Uses the same JSON shape as checkout but without payType, and sends it to the
                // delete request.
                JSONObject orderJson = new JSONObject();
                try {
                    orderJson.put("userId", UserSession.getUserId());
                    orderJson.put("token", UserSession.getToken());
                    JSONArray array = new JSONArray();
                    for (OrderProductInfo product : productInfos) {
                        JSONObject object = new JSONObject();
                        object.put("itemId", product.getItemId());
                        object.put("num", product.getNum());
                        array.put(object);
                    }
                    orderJson.put("itemList", array);
                    postDeleteCart(orderJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showShort("请选择想要删除的商品");
            }
        }
    }

    /**
     * Sets every item to the opposite of allSelected, then flips allSelected and recomputes the
     * totals.
     */
    private void toggleSelectAll() {
        for (OrderProductInfo cartItem : cartItems) {
            // A null entry ends the method before the flip and refresh, so items before it keep
            // their changed state.
            if (cartItem == null) {
                return;
            }
            cartItem.setChoosen(!allSelected);
            if (cartAdapter != null) {
                cartAdapter.notifyDataSetChanged();
            }
            // The checkbox is set inside the loop, so an empty list leaves it untouched while
            // allSelected still flips.
            selectAllCheckBox.setChecked(!allSelected);
        }
        allSelected = !allSelected;
        // If any item ended up unchosen, refreshTotal sets allSelected back to false.
        refreshTotal();
    }

    @Override
    public void onAdd(int position, View showCountView, boolean edit) {
        //判断是否库存等于了用户选择的商品数量
        OrderProductInfo cartItem = cartItems.get(position);
        int amountBuy = cartItem.getNum();
        int storeNums = cartItem.getStock();
        // Caps the quantity at stock. With num 5 and stock 5 only the toast shows; with num 4 and
        // stock 5 it becomes 5.
        if (amountBuy >= storeNums) {
            ToastUtils.showShort("已经达到最大库存");
        } else {
            amountBuy++;
            cartItem.setNum(amountBuy);
            ((TextView) (showCountView)).setText(amountBuy + "");
            cartAdapter.notifyDataSetChanged();
            refreshTotal();
        }
    }

    @Override
    public void onRemove(int position, View showCountView, boolean edit) {
        OrderProductInfo cartItem = cartItems.get(position);
        int amountBuy = cartItem.getNum();
        // The quantity never drops below 1: at 1 the tap is ignored without a message. From 3 it
        // goes to 2.
        if (amountBuy == 1) {
            return;
        }
        --amountBuy;
        cartItem.setNum(amountBuy);
        ((TextView) (showCountView)).setText(amountBuy + "");
        cartAdapter.notifyDataSetChanged();
        refreshTotal();
    }

    @Override
    public void onDelete(int position) {
        // A single swipe or button deletion sends a one-entry itemList with the item's current
        // num; the list updates only after the server replies.
        OrderProductInfo product = cartItems.get(position);
        JSONObject orderJson = new JSONObject();
        try {
            orderJson.put("userId", UserSession.getUserId());
            orderJson.put("token", UserSession.getToken());
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("itemId", product.getItemId());
            object.put("num", product.getNum());
            array.put(object);
            orderJson.put("itemList", array);
            postDeleteCart(orderJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postDeleteCart(String json) {
        // The JSON travels as the form field "jsonStr", not as the request body.
        OkGo.<String>post(ApiUrls.DEL_CARTS_URL).params("jsonStr", json).execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> data) {
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData responseData = JsonParser.parseResponse(data.body(), type);
                if (responseData != null) {
                    // The server's message is shown on both success and failure.
                    ToastUtils.showShort(responseData.getMessage());
                    if (responseData.isSuccess()) {
                        // On success the cart is fetched again, which rebuilds the list, the
                        // adapter and the totals.
                        loadCart();
                    } else {
                        CommonUtils.checkToken(responseData.getMessage(), ShoppingCartActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        OrderProductInfo cartItem = cartItems.get(position);
        // The item is marked first so that the totals and the check below see the new state.
        cartItem.setChoosen(isChecked);
        refreshTotal();
        // The select-all checkbox is checked only when every item is chosen, and allSelected
        // follows it, so the next select-all press clears them all.
        for (OrderProductInfo info : cartItems) {
            if (!info.isChoosen()) {
                selectAllCheckBox.setChecked(false);
                return;
            }
        }
        allSelected = true;
        selectAllCheckBox.setChecked(true);
    }

    /**
     * 刷新总价格
     */
    private void refreshTotal() {
        // Both counters start from zero, so this method can run after any change without counting
        // anything twice. For example, chosen items 12.5×2 and 3.0×1 give a selectedCount of 2 and
        // a totalPrice of 28.0.
        selectedCount = 0;
        totalPrice = 0.0;

        if (cartItems != null && cartItems.size() > 0) {
            for (int j = 0; j < cartItems.size(); j++) {//遍历购物车的商品

                OrderProductInfo cartItem = cartItems.get(j);
                if (cartItem.isChoosen()) {//如果这个商品是选中的，那么选中商品的数量就加1
                    selectedCount++;
                    totalPrice += cartItem.getItemPrice() * cartItem.getNum();//累计每种商品的金额

                } else {
                    // Any unchosen item clears select-all; this method never sets it, which only
                    // onItemChecked and toggleSelectAll do.
                    selectAllCheckBox.setChecked(false);
                    allSelected = false;
                }
            }
        }
        updateTotalText();
    }

    /**
     * 刷新商品总价
     */
    private void updateTotalText() {
        // The label is followed by the amount formatted with CommonUtils.formatTwoDecimals.
        totalPriceText = new SpannableString("总计(不含运费)：￥" + CommonUtils.formatTwoDecimals(totalPrice));
        ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        // The range 0–8 covers the eight characters "总计(不含运费)". The colon, the currency sign and
        // the amount keep the TextView's own color.
        totalPriceText.setSpan(graySpan, 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(totalPriceText);
    }

    private void syncCartAndExit() {
        // Every item is sent with its current num, chosen or not. The plus and minus taps change
        // only local objects, so this post is how those quantities reach the server.
        JSONObject orderJson = new JSONObject();
        try {
            orderJson.put("userId", UserSession.getUserId());
            orderJson.put("token", UserSession.getToken());
            JSONArray array = new JSONArray();
            for (OrderProductInfo product : cartItems) {
                JSONObject object = new JSONObject();
                object.put("itemId", product.getItemId());
                object.put("num", product.getNum());
                array.put(object);
            }
            orderJson.put("itemList", array);
            postCartSync(orderJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postCartSync(String json) {
        // finish is called in onSuccess, onError and onFinish, so the screen closes whatever the
        // request's outcome, and only after it ends.
        OkGo.<String>post(ApiUrls.UPDATE_CARTS_URL).params("jsonStr", json).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> data) {
                finish();
            }

            @Override
            public void onError(Response<String> data) {
                finish();
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key syncs whenever a list has loaded, even an empty one, which posts an empty
        // itemList.
        if (cartItems != null) {
            syncCartAndExit();
        } else {
            finish();
        }
    }
}
