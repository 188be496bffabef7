/*
 * Searches products by keyword, optionally limited to one shop whose id comes from the launching
 * intent, and shows the results in a paged list. The search icon and the keyboard's search action
 * both trim the input, reject an empty keyword with a toast, reset pageNum to 1 and call
 * loadProducts. Pull-to-refresh and load-more reuse the stored keyword, with pageNum reset to 1 or
 * raised by one. Each reply is checked against the page and keyword it was sent with, so only the
 * latest search updates the adapter, replacing its data on page 1 and appending it otherwise.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.list.ProductAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ProductInfo;
import com.jalsatro.feihuaclient.model.ProductListInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.List;

public class ShopSearchActivity extends BaseActivity implements View.OnClickListener,
		com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {

	private TextView cancelButton;
	private EditText keywordInput;
	private ImageView clearButton;
	private InputMethodManager inputMethodManager;
	private ImageView searchButton;
	private RecyclerView productRecyclerView;
	private SmartRefreshLayout refreshLayout;

	/**
	 * -1 means no shop limit, which is sent to the server as a null shopId.
	 */
	private int shopId = -1;
	private ProductAdapter productAdapter;
	/**
	 * Page most recently requested; load-more raises it first, and a failed later page lowers it
	 * again.
	 */
	private int pageNum = 1;
	/**
	 * The last submitted, trimmed keyword; refresh and load-more search with this value rather
	 * than the current input text.
	 */
	private String keyword;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopsearch);
		initIntentData();
		initViews();
		initListeners();
	}

	private void initViews() {
		clearButton = (ImageView) findViewById(R.id.iv_shopsearch_clear);
		keywordInput = (EditText) findViewById(R.id.et_shopsearch_searchKeyWord);
		cancelButton = (TextView) findViewById(R.id.tv_shopsearch_cancel);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		searchButton = (ImageView) findViewById(R.id.iv_shopsearch_search);
		productRecyclerView = (RecyclerView) findViewById(R.id.recycler_shopsearch_products);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_shopsearch_refresh);
		productRecyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	private void initListeners() {
		clearButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadmoreListener(this);
		searchButton.setOnClickListener(this);
		keywordInput.addTextChangedListener(
			new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Shows the clear button as soon as text appears; hiding it when the text is
					// empty is left to afterTextChanged.
					if (!TextUtils.isEmpty(s)) {
						clearButton.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (!TextUtils.isEmpty(s)) {
						clearButton.setVisibility(View.VISIBLE);
					}
					else {
						clearButton.setVisibility(View.GONE);
					}
				}
			}
		);
		keywordInput.setOnEditorActionListener(
			new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					// Returns true only when a search actually starts, so an empty keyword leaves
					// the editor's default handling in place.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						keyword = keywordInput.getText().toString().trim();
						if (TextUtils.isEmpty(keyword)) {
							ToastUtils.showShort("请输入商品关键词哦");
						}
						else {
							pageNum = 1;
							loadProducts(keyword);
							return true;
						}
					}
					return false;
				}
			}
		);
	}

	private void loadProducts(String searchKeyword) {
		// For example, shopId 12 is sent as "12" and -1 is sent as null.
		String shopIdParam = shopId == -1 ? null : String.valueOf(shopId);
		// Unlike the shop list, the overlay is shown for every page, including load-more.
		CommonUtils.showLoading(this);
		// The page this request asks for, so a late reply can be told from the current search.
		final int page = pageNum;
		PostRequest<String> request = OkGo.<String>post(ApiUrls.SEARCH_PRODUCT_URL)
			.params("proName", searchKeyword)
			.params("pageNum", pageNum)
			.params("shopId", shopIdParam);
		request.execute(
			new ResponseCallback() {
				@Override
				public void onResult(Response<String> response) {
					// page is the one this request was built with, not the one when the response arrives.
					if (page == 1) {
						refreshLayout.finishRefresh();
					}
					else {
						refreshLayout.finishLoadmore();
					}
					// A reply for a page or keyword that a newer search or refresh has replaced is dropped.
					if (page != pageNum || !TextUtils.equals(searchKeyword, keyword)) {
						return;
					}
					Type type = new TypeToken<BaseResponseData<ProductListInfo>>() {
					}.getType();
					BaseResponseData<ProductListInfo> responseData = JsonParser.parseResponse(response.body(), type);
					// A failed later page is asked for again on the next load-more.
					if ((responseData == null || !responseData.isSuccess()) && page > 1) {
						pageNum--;
					}
					if (responseData != null && responseData.isSuccess()) {
						ProductListInfo productListInfo = responseData.getModel();
						if (productListInfo != null) {
							// Load-more stays enabled only while the server reports another page.
							refreshLayout.setEnableLoadmore(productListInfo.isHasNextPage());
							List<ProductInfo> list = productListInfo.getList();
							// The adapter is created on the first successful reply, so the list is
							// empty until then.
							if (productAdapter == null) {
								productAdapter = new ProductAdapter(ShopSearchActivity.this);
								productRecyclerView.setAdapter(productAdapter);
								productAdapter.replaceData(list);
							}
							else {
								// pageNum equals page here because of the stale check: page 1
								// replaces the list and later pages append to it.
								if (pageNum == 1) {
									productAdapter.replaceData(list);
								}
								else {
									productAdapter.addData(list);
								}
							}
						}
					}
				}

				@Override
				public void onError(Response<String> response) {
					super.onError(response);
					if (page == 1) {
						refreshLayout.finishRefresh();
					}
					else {
						refreshLayout.finishLoadmore();
						// Rolls back only if the failed page is still current, so a late failure
						// cannot undo a newer request.
						if (page == pageNum) {
							pageNum--;
						}
					}
				}
			}
		);
	}


	@Override
	public void onContentViewSet() {
		setTitleLayoutVisible(false);
	}

	protected void initIntentData() {
		// Missing extra falls back to -1, meaning a search across all shops.
		shopId = getIntent().getIntExtra("shopId", -1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_shopsearch_search:
				//搜索
				keyword = keywordInput.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					ToastUtils.showShort("请输入商品关键词哦");
				}
				else {
					pageNum = 1;
					loadProducts(keyword);
				}
				break;
			case R.id.iv_shopsearch_clear:
				// Clearing the text hides the clear button through the watcher, but the results on
				// screen stay.
				keywordInput.setText("");
				break;
			case R.id.tv_shopsearch_cancel:
				//取消，退出
				if (inputMethodManager.isActive()) {
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					keywordInput.clearFocus();
				}
				finish();
				break;
		}
	}

	@Override
	public void onLoadmore(RefreshLayout refreshLayout) {
		// Raised before the request; loadProducts lowers it again if this page fails.
		pageNum++;
		loadProducts(keyword);
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		// Restarts paging so the reply for the same keyword replaces the list.
		pageNum = 1;
		loadProducts(keyword);
	}
}
