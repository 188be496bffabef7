/*
 * Shows the home screen for one city. The city comes from the saved "last_city" preference or a
 * default; it is posted to the index API, and the returned HomeInfo feeds a HomeAdapter on the
 * RecyclerView. Pull-to-refresh, the city picker result and the change-city dialog all end in
 * loadHomeData with the current city. When a located city is stored but none has been saved yet,
 * the server is asked whether it is open, and the user may be offered a switch. Banner auto-play
 * pauses on scrolling away from the first item and on onStop, and resumes on onStart or back at
 * the top.
 */
package com.jalsatro.feihuaclient.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.home.HomeAdapter;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.decoration.BottomOffsetDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.HomeInfo;
import com.jalsatro.feihuaclient.ui.activity.PickCityActivity;
import com.jalsatro.feihuaclient.ui.activity.SearchActivity;
import com.jalsatro.feihuaclient.ui.widget.EmptyView;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.CustomDialog;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.SpUtils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {
    private View rootView;
    private View statusBarView;
    private LinearLayout selectLocationLayout;
    private TextView locationText;
    private RecyclerView contentRecycler;
    private RelativeLayout searchLayout;
    /**
     * Matched in onActivityResult to recognise the city picker's result.
     */
    private final int pickCityRequestCode = 8;
    private SmartRefreshLayout refreshLayout;
    private EmptyView emptyView;
    /**
     * Stays null until the first successful load in loadHomeData creates it together with
     * layoutManager.
     */
    private HomeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Current city, set by loadData, by the picker result or by confirming the dialog, and reused
     * on each refresh.
     */
    private String city;

    @Override
    public View createContentView() {
        rootView = View.inflate(context, R.layout.fragment_home, null);
        statusBarView = rootView.findViewById(R.id.fake_statusbar_view);
        selectLocationLayout = (LinearLayout) rootView.findViewById(R.id.linear_home_selectLocation);
        locationText = (TextView) rootView.findViewById(R.id.tv_home_location);
        contentRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_home_content);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.relative_home_search);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_home_content);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty_home_view);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.color999999));
        // Only pull-to-refresh is enabled; the home list has no paging.
        refreshLayout.setEnableLoadmore(false);
        locationText.setText(city);
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        selectLocationLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        // View.setOnScrollChangeListener exists only from API 23 (M), so older devices use
        // RecyclerView's scroll listener instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentRecycler.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    onContentScrolled();
                }
            });
        } else {
            contentRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    onContentScrolled();
                }
            });
        }
    }

    /**
     * Fires on every scroll event. A first visible position of 0 starts auto-play and any other,
     * e.g. 3 after scrolling down, stops it, so start and stop may be sent repeatedly.
     */
    private void onContentScrolled() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (adapter != null) {
            if (firstVisiblePosition != 0) {
                adapter.stopAutoPlay();
            } else {
                adapter.startAutoPlay();
            }
        }
    }

    @Override
    public void loadData() {
        String lastCity = (String) SpUtils.get(context, "last_city", "");
        // An empty saved city falls back to the default name, so a first launch shows that city.
        city = TextUtils.isEmpty(lastCity) ? "杭州市" : lastCity;
        locationText.setText(city);
        loadHomeData(city);
        // Runs after city is set, because it compares the located city with it.
        checkLocationCity();
    }

    /**
     * 检查是否有定位城市
     * 判断定位城市和选择的城市不相同时弹框提示切换城市
     */
    private void checkLocationCity() {
        String locationCityInfo = (String) SpUtils.get(context, "location", "");
        String lastCity = (String) SpUtils.get(context, "last_city", "");
        if (!TextUtils.isEmpty(locationCityInfo)) {
            // The stored value is split on "/" and its second part is taken as the city, e.g.
            // "A/B" gives "B"; a value with fewer than two parts is ignored.
            String[] locationArr = locationCityInfo.split("/");
            if (locationArr.length >= 2) {
                String location = locationArr[1];
                // Offered only while no city has been saved and the located city differs from the
                // current one.
                if (TextUtils.isEmpty(lastCity) && !TextUtils.equals(location, city)) {
                    //判断城市是否开通
                    checkCityAvailable(location);
                }
            }
        }

    }


    /**
     * 查看城市是否开通
     * cityName
     */
    private void checkCityAvailable(String cityName) {
        // A successful response shows the switch dialog; a failed or unparsable one is dropped
        // without telling the user.
        PostRequest<String> request = OkGo.<String>post(ApiUrls.IS_OPEN_URL)
                .params("cityName", cityName);
        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // The raw BaseResponseData type is enough here, since only the success flag is
                // read.
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData data = JsonParser.parseResponse(response.body(), type);
                if (data != null) {
                    if (data.isSuccess()) {
                        showChangeCityDialog(cityName);
                    }
                }
            }
        });
    }


    /**
     * 提示用户切换定位城市
     *
     * @param cityName
     */
    private void showChangeCityDialog(String cityName) {
        View changeCityView = LayoutInflater.from(context).inflate(R.layout.dialog_changecity, null, false);
        TextView changeCityText = (TextView) changeCityView.findViewById(R.id.tv_changeCity);
        changeCityText.setText("当前定位城市为" + cityName + ",需要切换至定位城市吗？");
        CustomDialog changeCityDialog = new CustomDialog.CustomDialogBuilder(context)
                .setView(changeCityView)
                .setWidth(270)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setClickListener(new CustomDialog.ViewClickListener() {
                    @Override
                    public void onViewClick(View view, CustomDialog customDialog) {
                        // Dismissed before the branch, so either button closes the dialog.
                        customDialog.dismiss();
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                // Saving the current city as last_city makes checkLocationCity
                                // skip this prompt on later loads.
                                SpUtils.put(context, "last_city", city);
                                break;
                            case R.id.tv_confirm:
                                // Confirming switches the city for this session only; unlike the
                                // picker result, it is not written to last_city here.
                                city = cityName;
                                loadHomeData(city);
                                locationText.setText(city);
                                break;
                        }
                    }
                })
                .build();
        changeCityDialog.show();
    }

    /**
     * 首页请求
     */
    private void loadHomeData(String cityName) {
        CommonUtils.showLoading(context);
        PostRequest<String> homeRequest = OkGo.<String>post(ApiUrls.INDEX_URL)
                .params("cityName", cityName);
        homeRequest.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // Called on every response, so a pull-to-refresh spinner stops even when parsing
                // fails or the call reports an error.
                refreshLayout.finishRefresh();
                Type dataType = new TypeToken<BaseResponseData<HomeInfo>>() {
                }.getType();
                BaseResponseData<HomeInfo> data = JsonParser.parseResponse(response.body(), dataType);
                if (data != null) {
                    if (data.isSuccess()) {
                        //成功
                        HomeInfo homeInfo = data.getModel();
                        if (homeInfo != null) {
                            // The first successful load builds the layout manager, decoration and
                            // adapter once; later loads only swap the HomeInfo, so the decoration
                            // is not added twice.
                            if (adapter == null) {
                                layoutManager = new LinearLayoutManager(context);
                                contentRecycler.setLayoutManager(layoutManager);
                                // A 10 dp gap below each item, converted to pixels for the
                                // screen's density.
                                contentRecycler.addItemDecoration(new BottomOffsetDecoration(DimenUtils.dpToPx(context, 10.0F)));
                                adapter = new HomeAdapter(context);
                                adapter.setHomeInfo(homeInfo);
                                contentRecycler.setAdapter(adapter);
                            } else {
                                adapter.setHomeInfo(homeInfo);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置数据
     *
     * @param baseModel
     */
    @Override
    public void setData(BaseModel baseModel) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_home_selectLocation:
                //选择城市
                Intent pickCityIntent = new Intent(context, PickCityActivity.class);
                // The chosen city comes back in onActivityResult under this request code.
                startActivityForResult(pickCityIntent, pickCityRequestCode);
                break;
            case R.id.relative_home_search:
                //搜索
                Intent searchIntent = new Intent(context, SearchActivity.class);
                startActivity(searchIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is read only for RESULT_OK from the picker; a cancelled pick leaves the city
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            //选择城市返回
            if (requestCode == pickCityRequestCode) {
                // The chosen city is saved as last_city and loaded at once, which also stops the
                // location prompt from appearing later.
                city = data.getStringExtra("PICK_CITY");
                SpUtils.put(context, "last_city", city);
                locationText.setText(city);
                loadHomeData(city);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses banner auto-play while the fragment is not visible; onStart resumes it.
        if (adapter != null) {
            adapter.stopAutoPlay();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.startAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 刷新布局回调时重新请求首页数据
     *
     * @param refreshlayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Reloads with the current city; loadHomeData ends the refresh animation in its callback.
        loadHomeData(city);
    }
}
