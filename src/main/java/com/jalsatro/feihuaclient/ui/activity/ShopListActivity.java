/*
 * Shows a paged list of shops around a chosen place, filtered by category and sorted either by
 * distance or by comment count. A saved "address/city" string, or a result from
 * MyLocationActivity, is geocoded with AMap. A successful geocode fills the coordinates and starts
 * a load; a failed one shows a dialog that either closes the screen or opens the location picker.
 * Sort buttons, the category popup, pull-to-refresh and load-more all change the shared pageNum,
 * categoryId and sortType fields and then call loadShops, whose reply replaces the adapter's data
 * on page 1 and appends it otherwise. Requests are tagged with the activity and cancelled in
 * onDestroy.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.shop.CategoryAdapter;
import com.jalsatro.feihuaclient.adapter.shop.ShopAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.listener.CategoryClickListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.CategoryInfo;
import com.jalsatro.feihuaclient.model.FactoryCategoryListInfo;
import com.jalsatro.feihuaclient.model.ShopListInfo;
import com.jalsatro.feihuaclient.ui.widget.CustomNestRadioGroup;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.CustomDialog;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.PopupUtils;
import com.jalsatro.feihuaclient.utils.SpUtils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.List;

public class ShopListActivity extends BaseActivity implements
		View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener,
		CategoryClickListener,
		com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {

	private CustomNestRadioGroup filterGroup;
	private RecyclerView shopRecyclerView;
	private TextView locationText;
	private TextView locateButton;
	private SmartRefreshLayout refreshLayout;
	private RadioButton allButton;
	private RadioButton nearButton;
	private RadioButton commentButton;
	private LinearLayoutManager layoutManager;
	private ShopAdapter shopAdapter;

	/**
	 * Coordinates from the last successful geocode. They stay 0 until one arrives, and every shop
	 * request sends them.
	 */
	private double longitude;
	private double latitude;
	/**
	 * province and district come only from a geocode result and are handed to the location picker;
	 * city comes from the saved location or the picker result.
	 */
	private String province;
	private String city;
	private String district;
	private String address;
	/**
	 * Page most recently requested, starting at 1. Load-more raises it before sending, and a
	 * failed later page lowers it again.
	 */
	private int pageNum = 1;

	private View categoryPopView;
	private RecyclerView categoryRecyclerView;
	private CategoryAdapter categoryAdapter;
	/**
	 * Server top-level categories with a "全部" entry of id -1 inserted at index 0, so popup
	 * positions index straight into this list.
	 */
	private List<CategoryInfo> categoryList;
	/**
	 * null means no category filter; otherwise it holds the selected category id as a string.
	 */
	private String categoryId = null;
	//排序 1按距离排序2按评论数量排序
	private int sortType = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoplist);
		// Views must be found before initListeners attaches this activity to them.
		initViews();
		initListeners();
		// May start a geocode, whose callback issues the first shop request; initCategoryPop then
		// loads categories in parallel.
		initLocation();
		initCategoryPop();
	}

	@Override
	public void onContentViewSet() {
		setTitleText("门店");
		setLeftIconResource(R.drawable.back_arrow_white);
		setLeftIconVisible(true);
	}

	private void initViews(){
		filterGroup = (CustomNestRadioGroup) findViewById(R.id.rg_shoplist_fiters);
		shopRecyclerView = (RecyclerView) findViewById(R.id.recycler_shoplist_shops);
		locationText = (TextView) findViewById(R.id.tv_shoplist_location);
		locateButton  = (TextView) findViewById(R.id.iv_shoplist_locate);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_shoplist_refresh);
		shopRecyclerView.setAdapter(shopAdapter);
		allButton =  (RadioButton) findViewById(R.id.rbtn_shoplist_all);
		nearButton = (RadioButton) findViewById(R.id.rbtn_shoplist_near);
		commentButton = (RadioButton) findViewById(R.id.rbtn_shoplist_comment);
		allButton.setChecked(true);
		filterGroup.check(R.id.rbtn_shoplist_near);
	}

	private void initListeners() {
		locationText.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		allButton.setOnClickListener(this);
		nearButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		refreshLayout.setOnLoadmoreListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	private void initLocation() {
		// Stored as "address/city"; for example "A/B" gives address A and city B, and the address
		// part is shown in the location text.
		String saveLocation = (String) SpUtils.get(this, "location", "");
		if (TextUtils.isEmpty(saveLocation)) {
			showLocateFailDialog();
		}
		else {
			String[] split = saveLocation.split("/");
			// A value with no "/" gives a single part and is ignored: no dialog, no geocode, and
			// so no shops load.
			if (split.length >= 2) {
				address = split[0];
				city = split[1];
				locationText.setText(split[0]);
				geocodeLocation(address, city);
			}
		}
	}

	private void initCategoryPop(){
		// The popup view is inflated once and reused every time the category popup is shown.
		categoryPopView = LayoutInflater.from(this).inflate(R.layout.pop_shoplist_category, null, false);
		categoryRecyclerView = (RecyclerView) categoryPopView.findViewById(R.id.recycler_category);
		categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		loadCategories();
	}

	private void showLocateFailDialog() {
		// Either button dismisses the dialog; cancel closes the screen, and confirm opens the
		// picker with request code 1001, whose result arrives in onActivityResult.
		DialogPlus.newDialog(this)
			.setGravity(Gravity.CENTER)
			.setContentHolder(new ViewHolder(R.layout.dialog_locatefail))
			.setContentWidth(DimenUtils.dpToPx(this, 270.0F))
			.setContentHeight(DimenUtils.dpToPx(this, 160.0F))
			.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(DialogPlus dialog, View view) {
						dialog.dismiss();
						switch (view.getId()) {
							case R.id.tv_cancel:
								finish();
								break;
							case R.id.tv_confirm:
								Intent intent = new Intent(ShopListActivity.this, MyLocationActivity.class);
								startActivityForResult(intent, 1001);
								break;
						}
					}
				}
			)
			.create()
			.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Opens the category popup instead of changing the sort.
			case R.id.rbtn_shoplist_all:
				//全部
				PopupUtils.showPopup(this, R.id.linear_pop_parent, Gravity.TOP, categoryPopView,true, null);
				break;
			case R.id.rbtn_shoplist_near:
				//附近的
				if (sortType != 1){
					sortType = 1;
					pageNum = 1;
					loadShops(categoryId, sortType);
				}
				break;
			case R.id.rbtn_shoplist_comment:
				if (sortType != 2){
					sortType = 2;
					pageNum = 1;
					loadShops(categoryId, sortType);
				}
				break;
			// Passes the geocoded province and district so the picker can start from the current
			// place.
			case R.id.iv_shoplist_locate:
				Intent intent = new Intent(this, MyLocationActivity.class);
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				intent.putExtra("district", district);
				startActivityForResult(intent, 1001);
				break;
		}
	}

	private void loadShops(String categoryId, int type){
		// The loading overlay is shown only for page 1; later pages use the refresh layout's
		// footer.
		if (pageNum == 1) {
			CommonUtils.showLoading(this);
		}
		// The page this request asks for, so a late reply can be told from the current one.
		final int page = pageNum;
		PostRequest<String> request = OkGo.<String>post(ApiUrls.SHOP_LIST_URL)
			.tag(this)
			.params("cityName", city)
			.params("lat", latitude)
			.params("lon", longitude)
			.params("pageNum", pageNum)
			.params("type", type)// 1按距离排序2按评论数量排序
			.params("catagoryId", categoryId);
		request.execute(
			new ResponseCallback() {
				@Override
				public void onResult(Response<String> response) {
					// page is the one the request was sent with; a reply for a page that a refresh
					// or a new filter has since replaced is dropped.
					if (page == 1 ) {
						// The spinner is stopped before the stale check, so even a discarded reply
						// ends the refresh or load-more animation.
						refreshLayout.finishRefresh();
					}
					else {
						refreshLayout.finishLoadmore();
					}
					if (page != pageNum) {
						return;
					}
					Type type = new TypeToken<BaseResponseData<ShopListInfo>>(){}.getType();
					BaseResponseData<ShopListInfo> responseData = JsonParser.parseResponse(response.body(), type);
					// A failed later page is asked for again on the next load-more.
					if ((responseData == null || !responseData.isSuccess()) && page > 1) {
						pageNum--;
					}
					if (responseData != null) {
						if (responseData.isSuccess()) {
							ShopListInfo shopListInfo = responseData.getModel();
							if (shopListInfo != null) {
								boolean hasNextPage = shopListInfo.isHasNextPage();
								List<ShopListInfo.ShopInfo> list = shopListInfo.getList();
								// Load-more is enabled only while the server reports another page.
								refreshLayout.setEnableLoadmore(hasNextPage);
								// The adapter and layout manager are created on the first
								// successful reply, so the list stays empty until then.
								if (shopAdapter == null) {
									shopAdapter = new ShopAdapter(ShopListActivity.this);
									layoutManager = new LinearLayoutManager(ShopListActivity.this);
									shopRecyclerView.setLayoutManager(layoutManager);
									shopRecyclerView.setAdapter(shopAdapter);
									shopAdapter.replaceData(list);
								}
								else {
									// pageNum equals page here because of the stale check: page 1
									// replaces the list and any later page appends to it.
									if (pageNum == 1) {
										shopAdapter.replaceData(list);
									}
									else {
										shopAdapter.addData(list);
									}
								}
							}
						}
						else {
							// Only this exact server message opens the city-not-open dialog; other
							// failures show nothing here.
							if (TextUtils.equals("该城市尚未开通", responseData.getMessage())) {
								showCityNotOpenDialog();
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
						// The page is rolled back only if the failed one is still current, so a
						// stale failure cannot undo a newer request's page.
						if (page == pageNum) {
							pageNum--;
						}
					}
				}
			}
		);
	}

	/**
	 * 显示城市未开通彈窗
	 */
	private void showCityNotOpenDialog(){
		new CustomDialog.CustomDialogBuilder(ShopListActivity.this)
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.setLayoutResId(R.layout.dialog_citynotopen)
			.setWidth(270)
			.setGravity(Gravity.CENTER)
			.setClickListener(
				new CustomDialog.ViewClickListener() {
					@Override
					public void onViewClick(View view, CustomDialog dialog) {
						// Any click inside the dialog layout closes it.
						dialog.dismiss();
					}
				}
			)
			.build()
			.show();
	}

	/**
	 * 获取商品分类
	 */
	private void loadCategories(){
		// Shown once while the categories load.
		CommonUtils.showLoading(this);
		OkGo.<String>post(ApiUrls.CATEGORY_LIST_URL)
			.tag(this)
			.execute(
				new ResponseCallback() {
					@Override
					public void onResult(Response<String> response) {
						Type type = new TypeToken<BaseResponseData<FactoryCategoryListInfo>>(){}.getType();
						BaseResponseData<FactoryCategoryListInfo> responseData = JsonParser.parseResponse(response.body(), type);
						if (responseData != null) {
							if (responseData.isSuccess()) {
								FactoryCategoryListInfo factoryCategoryListInfo = responseData.getModel();
								if (factoryCategoryListInfo != null) {
									// The returned list itself is modified by the insert below;
									// for example, a server list [A, B] becomes [全部(-1), A, B].
									categoryList = factoryCategoryListInfo.getTopList();
									CategoryInfo categoryInfo = new CategoryInfo();
									categoryInfo.setName("全部");
									categoryInfo.setId(-1);
									categoryList.add(0, categoryInfo);
									categoryAdapter = new CategoryAdapter(ShopListActivity.this);
									categoryRecyclerView.setAdapter(categoryAdapter);
									// Routes item taps back to onItemClick.
									categoryAdapter.setListener(ShopListActivity.this);
									categoryAdapter.replaceData(categoryList);
								}
							}
						}
					}
				}
			);

	}

	/**
	 * 点击商品标签事件
	 */
	@Override
	public void onItemClick(int type, View view, int position) {
		PopupUtils.dismissPopup();
		// Tapping the category that is already selected only closes the popup.
		if (categoryAdapter.getSelectedIndex() != position) {
			CategoryInfo categoryInfo = categoryList.get(position);
			if (categoryInfo != null) {
				categoryAdapter.setSelectedIndex(position);
				// The "all" button's label shows the chosen category name.
				allButton.setText(categoryInfo.getName());
				pageNum = 1;
				int categoryInfoId = categoryInfo.getId();
				// For example, id -1 gives null (no filter) and id 7 gives "7".
				categoryId = categoryInfoId == -1 ? null : String.valueOf(categoryInfoId);
				loadShops(categoryId, sortType);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			String address = data.getStringExtra("address");
			// The new city is kept for later requests and picker launches.
			city = data.getStringExtra("city");
			// Reset so the load started after the geocode replaces the list instead of appending
			// to it.
			pageNum = 1;
			// The coordinates change only when onGeocodeSearched runs, and the reload starts from
			// there.
			geocodeLocation(address, city);
			locationText.setText(address);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoadmore(RefreshLayout refreshLayout) {
		//上拉加载
		pageNum++;
		loadShops(categoryId, sortType);
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		//下拉刷新
		pageNum = 1;
		loadShops(categoryId, sortType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending shop and category requests, both of which are tagged with this activity.
		OkGo.getInstance().cancelTag(this);
	}

	public void geocodeLocation(String placeName, String city) {
		// A new GeocodeSearch is built for each call, and its result arrives asynchronously in
		// onGeocodeSearched.
		GeocodeQuery query = new GeocodeQuery(placeName, city);
		GeocodeSearch geocoderSeach = new GeocodeSearch(this);
		geocoderSeach.setOnGeocodeSearchListener(this);
		geocoderSeach.getFromLocationNameAsyn(query);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
				// Only the first match is used for the coordinates, province and district.
				GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
				LatLonPoint latLonPoint = address.getLatLonPoint();
				longitude = latLonPoint.getLongitude();
				latitude = latLonPoint.getLatitude();
				province = address.getProvince();
				district = address.getDistrict();
				// Loads with the current pageNum, category and sort; city is left unchanged.
				loadShops(categoryId, sortType);
			}
			else {
				// A successful search with no matches is treated as a failure to locate.
				showLocateFailDialog();
			}
		}
		else {
			// A non-success code also shows a network toast on top of the failure dialog.
			showLocateFailDialog();
			ToastUtils.showShort("请检查您的网络");
		}
	}
}
