/*
 * Shows a paged list of workers near a chosen location, filtered by work type and ordered by a
 * sort rule. On creation it reads the last saved location from preferences and geocodes the place
 * name into coordinates. The geocode callback stores latitude, longitude, province and district,
 * then requests the first page. Every later request reuses the shared fields pageNum, sortType,
 * workTypeId, city, latitude and longitude. Popup selections, pull-to-refresh, load-more and
 * returned location choices each change some of those fields and then reload. The work-type list
 * is fetched separately and feeds both the filter popup and the task-publishing screen.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.master.MasterListAdapter;
import com.jalsatro.feihuaclient.adapter.master.ProfessionAdapter;
import com.jalsatro.feihuaclient.adapter.master.ProfessionNameAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.listener.OnItemClickListener2;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MasterInfo;
import com.jalsatro.feihuaclient.model.MasterListInfo;
import com.jalsatro.feihuaclient.model.ProfessionInfo;
import com.jalsatro.feihuaclient.model.ProfessionListInfo;
import com.jalsatro.feihuaclient.ui.widget.CustomNestRadioGroup;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.CustomDialog;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.PopupUtils;
import com.jalsatro.feihuaclient.utils.SpUtils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 大师傅列表
 */

public class MasterListActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, OnItemClickListener2, OnLoadmoreListener, OnRefreshListener {

    /**
     * Popup content for the work-type filter. It gets its adapter only after loadProfessions
     * succeeds, so until then the popup shows an empty list.
     */
    private View allPopupView;//全部的pop
    private RecyclerView professionPopupRecycler;
    private ProfessionAdapter workTypeAdapter;

    /**
     * Work types returned by the server. The filter popup indexes into this list by position, and
     * it is passed to the task-editing screen.
     */
    private List<ProfessionInfo> professions;

    private MasterListAdapter masterAdapter;
    /**
     * Page to request next. It is reset to 1 before any new query and advanced by load-more. It is
     * also read inside response callbacks to decide between replacing and appending rows.
     */
    private int pageNum = 1;//页码


    private View sortPopupView;
    private RecyclerView sortPopupRecycler;
    private ProfessionNameAdapter sortAdapter;

    /**
     * Work type sent to the server. Null stands for all types, which is what the popup's -1 entry
     * maps to.
     */
    private String workTypeId = null;//职业类型

    /**
     * Starts at 1 because the distance radio button is checked first. Sort-popup position p maps
     * to p + 2, which matches the order of sortLabels.
     */
    private int sortType = 1;//排序规则 1：距离优先 2：好评优先 3：价格从高到底 4：价格从低到高
    /**
     * Labels for the sort popup. Their order must match the numbering of sortType, since the
     * position chosen is converted directly into the rule.
     */
    private List<String> sortLabels = new ArrayList<>();


    /**
     * Set only by a successful geocode, so it stays 0 until then.
     */
    private double longitude;//经度
    private double latitude;//纬度

    private String locationName;
    private String city;
    private String province;
    private String district;


    /**
     * Views are looked up first because restoreLocation may write to locateTextView. The geocode
     * it starts is asynchronous, so its callback can run loadMasters only after all of these steps
     * have finished.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masterlist);
        findViews();
        restoreLocation();
        initAllPopup();
        initViews();
        initListeners();

    }

    private void initViews() {
        // The distance rule is not in this list; it has its own radio button, so the popup offers
        // only sort rules 2 to 4.
        sortLabels.add("好评优先");
        sortLabels.add("价格从高到底");
        sortLabels.add("价格从低到高");

        // Uses the same layout as the work-type popup, but gets its own inflated view and adapter.
        sortPopupView = LayoutInflater.from(this).inflate(R.layout.pop_masterlist_profession, null, false);
        sortPopupRecycler = (RecyclerView) sortPopupView.findViewById(R.id.recycler_profession);
        sortPopupRecycler.setLayoutManager(new LinearLayoutManager(this));
        sortAdapter = new ProfessionNameAdapter(this);
        // Item clicks come back to onItemClick, which tells the two popups apart by the adapter's
        // type.
        sortAdapter.setListener(this);
        sortPopupRecycler.setAdapter(sortAdapter);
        sortAdapter.replaceData(sortLabels);
    }

    private void initAllPopup() {
        allPopupView = LayoutInflater.from(this).inflate(R.layout.pop_masterlist_profession, null, false);
        professionPopupRecycler = (RecyclerView) allPopupView.findViewById(R.id.recycler_profession);
        professionPopupRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Sets up the title bar. Publishing a task needs a login and a loaded work-type list.
     */
    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setLeftIconResource(R.drawable.back_arrow_white);
        setTitleText("大师傅");
        setRightText("发布任务");
        getRightText().setTextColor(Color.WHITE);
        setRightTextVisible(true);
        setRightTextClickListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                if (CommonUtils.isLoggedIn()){
                    // If the list is still empty, tapping only starts the fetch and does not
                    // navigate; the user has to tap again after it arrives.
                    if(professions == null || professions.size() == 0){//如果职业列表没有数据
                        loadProfessions();
                    }else{//否则才能跳转到编辑新任务页面
                        Intent intent = new Intent(context,EditNewMissionActivity.class);
                        // The cast is required because putExtra takes Serializable, and the field
                        // is declared as a plain List.
                        intent.putExtra("list", (Serializable) professions);
                        startActivity(intent);
                    }

                }else{
                    ToastUtils.showShort("请先登录");
                    startActivity(new Intent(MasterListActivity.this,LoginActivity.class));
                }
            }
        });
    }

    /**
     * Used by the anonymous title-bar listener, where this would refer to the listener rather than
     * the activity.
     */
    final Context context = this;
    private CustomNestRadioGroup filterRadioGroup;
    private RecyclerView masterRecycler;
    private TextView locateTextView;
    private TextView locateIcon;
    private SmartRefreshLayout refreshLayout;
    private RadioButton allRadioButton;
    private RadioButton intelligentOrderRadioButton;

    private RadioButton distanceRadioButton;
    private LinearLayoutManager layoutManager;

    private void findViews() {
        masterRecycler = (RecyclerView) findViewById(R.id.recycler_masterList_masters);
        filterRadioGroup = (CustomNestRadioGroup) findViewById(R.id.rg_masterList_fiters);
        locateTextView = (TextView) findViewById(R.id.tv_masterlist_locate);
        locateIcon = (TextView) findViewById(R.id.iv_masterlist_locate);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_masterlist_refresh);
        allRadioButton = (RadioButton) findViewById(R.id.rbtn_masterList_all);

       intelligentOrderRadioButton = (RadioButton) findViewById(R.id.rbtn_masterList_intelligentOrder);

         distanceRadioButton = (RadioButton) findViewById(R.id.rbtn_masterList_distance);
        layoutManager = new LinearLayoutManager(this);
        masterRecycler.setLayoutManager(layoutManager);

        // Checks the distance option at the start so the radio group matches sortType = 1.
        filterRadioGroup.check(R.id.rbtn_masterList_distance);

        allRadioButton.setChecked(true);

        // Stays hidden until the first response comes back. That response, success or not, makes
        // it visible.
        masterRecycler.setVisibility(View.GONE);
    }

    private void initListeners() {
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        allRadioButton.setOnClickListener(this);
        intelligentOrderRadioButton.setOnClickListener(this);
        distanceRadioButton.setOnClickListener(this);
        locateIcon.setOnClickListener(this);
        locateTextView.setOnClickListener(this);
    }



    /**
     * 获取上次的定位信息，如果没有定位信息，弹出定位失败的弹框
     */
    private void restoreLocation() {
        // The stored value is expected to be name/city. A value with fewer than two parts is
        // ignored, and in that case no dialog is shown either.
        String location = SpUtils.getString(this,"location","");
        if(TextUtils.isEmpty(location)){//没有定位信息
            showLocateFailDialog();
        }else{//有定位信息
            String[] parts = location.split("/");
            if(parts.length >= 2){
                locationName = parts[0];
                city = parts[1];
                locateTextView.setText(locationName);
                // Coordinates come only from the geocode callback; the first master list loads
                // from there.
                geocodeAddress(locationName,city);//进行地理编码
            }
        }
    }

    /**
     * Fetches work types only if none are held yet, so repeated calls do not reload them.
     */
    @Override
    protected void loadData() {
        if(professions == null || professions.size() <= 0){
            loadProfessions();
        }
        super.loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rbtn_masterList_all://全部
                // Shows the work-type popup. The selection itself is handled in onItemClick.
                PopupUtils.showPopup(this, R.id.linear_pop_parent, Gravity.TOP, allPopupView, true, null);
                break;
            case R.id.rbtn_masterList_intelligentOrder://智能排序
                PopupUtils.showPopup(this, R.id.linear_pop_parent, Gravity.TOP, sortPopupView, true, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // A position of -1 means no sort rule is chosen, so the radio group goes
                        // back to distance. That keeps the checked button in line with sortType.
                        if(sortAdapter.getSelectedPosition() == -1){//没有选择排序规则
                            filterRadioGroup.check(R.id.rbtn_masterList_distance);
                        }else{
                            filterRadioGroup.check(R.id.rbtn_masterList_intelligentOrder);
                        }
                    }
                });
                break;
            case R.id.rbtn_masterList_distance://距离优先
                // Reloads only when switching away from another rule. Tapping distance while it is
                // already active does nothing.
                if(sortType != 1){
                    intelligentOrderRadioButton.setText("智能排序");
                    // Clears the sort popup's highlight so that a later dismissal of that popup
                    // checks distance again.
                    sortAdapter.setSelectedPosition(-1);
                    pageNum = 1;
                    sortType = 1;
                    loadMasters(sortType,workTypeId);
                }
                break;
            case R.id.tv_masterlist_locate:
                // The selection screen is started without asking for a result, so this screen does
                // not receive its choice through onActivityResult.
                pageNum = 1;
                startActivity(new Intent(this,SelectLocationActivity.class));
                break;
            case R.id.iv_masterlist_locate://定位按钮
                Intent intent = new Intent(this,MyLocationActivity.class);
                intent.putExtra("province",province);
                intent.putExtra("city",city);
                intent.putExtra("district",district);

                // The returned address and city are handled in onActivityResult.
                startActivityForResult(intent,1001);//根据城市进行定位
                break;
            case R.id.linear_back:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result that carries data is handled as a
        // location choice. This covers request 1001 from both the locate icon and the fail dialog.
        if(resultCode == RESULT_OK && data != null){//选择了定位
            String address = data.getStringExtra("address");
             city = data.getStringExtra("city");
            pageNum = 1;
            // The new list loads only once geocoding succeeds, using the reset page 1.
            geocodeAddress(address,city);//进行地理位置解析
            locateTextView.setText(address);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示定位失败的弹框
     */
    private void showLocateFailDialog() {

        // Offers a choice when no usable location exists: cancel closes this screen, and confirm
        // opens the locate screen for a result.
        DialogPlus alertDialog = DialogPlus.newDialog(this)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(R.layout.dialog_locatefail))
                .setContentWidth(DimenUtils.dpToPx(this, 270f))
                .setContentHeight(DimenUtils.dpToPx(this, 160f))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) { //dialog本身,当前的view
                        // The dialog is dismissed before the tapped view is checked, so every
                        // click closes it, including clicks on other views.
                        dialog.dismiss();

                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                finish();
                                break;
                            case R.id.tv_confirm:
                                Intent intent = new Intent(MasterListActivity.this,MyLocationActivity.class);
                                startActivityForResult(intent,1001);//重新定位

                                break;
                            default:
                                break;
                        }

                    }
                }).create();

        alertDialog.show();

    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Advanced before the request. onError moves it back on failure so the same page is asked
        // for again.
        pageNum ++;
        loadMasters(sortType,workTypeId);
    }
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloads from the first page with the current sort and filter, and the result replaces
        // the list.
        pageNum = 1;
        loadMasters(sortType,workTypeId);
    }

    /**
     * 加载发布任务时的职业列表数据
     */
    private void loadProfessions() {
        // Tagged with this activity so that onDestroy can cancel the request.
        OkGo.<String>post(ApiUrls.WORK_TYPE_LIST_URL).tag(this)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData<ProfessionListInfo>>() {
                        }.getType();
                        BaseResponseData<ProfessionListInfo> baseResponseData = JsonParser.parseResponse(response.body(), type);
                        if(baseResponseData != null && baseResponseData.isSuccess()){
                            professions = baseResponseData.getModel().getList();
                            // A new adapter is built on each successful fetch. Its listener is
                            // this activity, which routes clicks into the work-type branch of
                            // onItemClick.
                            workTypeAdapter = new ProfessionAdapter(MasterListActivity.this);
                            professionPopupRecycler.setAdapter(workTypeAdapter);
                            workTypeAdapter.setListener(MasterListActivity.this);
                            workTypeAdapter.replaceData(professions);

                        }
                    }

                });
    }

    /**
     * Reads city, latitude, longitude and pageNum from fields. Callers therefore have to set
     * those, and reset pageNum to 1 for a new query, before calling.
     */
    private void loadMasters(int type,String workTypeId) {
        if(pageNum == 1){
            // Only a first-page request shows the full loading indicator. Load-more relies on the
            // refresh layout's own footer.
            CommonUtils.showLoading(this);
        }

        OkGo.<String>post(ApiUrls.WORKER_LIST_URL).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("cityName",city)
                .params("lat",latitude)
                .params("lon",longitude)
                .params("pageNum",pageNum)
                .params("type",type)
                .params("workTypeId",workTypeId)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        masterRecycler.setVisibility(View.VISIBLE);
                        // Ends whichever gesture matches the page. Page 1 covers both
                        // pull-to-refresh and any query reset by a filter or location change.
                        if(pageNum == 1){
                            refreshLayout.finishRefresh();
                        }else{
                            refreshLayout.finishLoadmore();
                        }
                        Type listType = new TypeToken<BaseResponseData<MasterListInfo>>() {
                        }.getType();
                        BaseResponseData<MasterListInfo> baseResponseData = JsonParser.parseResponse(response.body(), listType);
                            if(baseResponseData != null){
                                if(baseResponseData.isSuccess()){
                                    MasterListInfo modelBean = baseResponseData.getModel();
                                    // When the model is missing it returns early, after the
                                    // refresh has already been ended, and the list is left as it
                                    // was.
                                    if(modelBean == null)
                                        return;
                                    boolean hasNextPage = modelBean.isHasNextPage();
                                    // Turns load-more off when the server reports that no further
                                    // page exists, so the footer stops asking.
                                    refreshLayout.setEnableLoadmore(hasNextPage);//更新上拉加载更多是否能用
                                    List<MasterInfo> list = modelBean.getList();
                                    // The adapter is created on the first successful response and
                                    // filled with that response's list, whatever the page number.
                                    if(masterAdapter == null){//适配器为空，设置适配器
                                        masterAdapter = new MasterListAdapter(MasterListActivity.this);
                                        masterRecycler.setAdapter(masterAdapter);
                                        masterAdapter.replaceData(list);
                                    }else{//不为空，刷新适配器
                                        // For example, after a sort change pageNum is 1, so the
                                        // old rows are replaced; after two load-mores pageNum is
                                        // 3, so the rows are appended.
                                        if(pageNum == 1){//清空原来数据，刷新数据
                                            masterAdapter.replaceData(list);
                                        }else{//添加数据，刷新数据
                                            masterAdapter.addData(list);
                                        }

                                    }
                                }else if(TextUtils.equals("该城市尚未开通", baseResponseData.getMessage())){
                                    showCityNotOpenDialog();
                                }
                        }
                        LogUtils.d(response.body());

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if(pageNum == 1){
                            refreshLayout.finishRefresh();
                        }else{
                            refreshLayout.finishLoadmore();
                            // Moves pageNum back so it again points at the last page that loaded,
                            // and the next load-more asks for the failed page again.
                            pageNum --;
                        }
                    }

                });

    }

    /**
     * 该城市尚未开通的dialog
     */
    private void showCityNotOpenDialog() {
        // Width 270 is given as a plain number; whether the builder treats it as dp or px is
        // decided inside CustomDialog.
        CustomDialog cityNotOpenDialog = new CustomDialog.CustomDialogBuilder(this)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setLayoutResId(R.layout.dialog_citynotopen)
                .setWidth(270)
                .setGravity(Gravity.CENTER)
                .setClickListener(new CustomDialog.ViewClickListener() {
                    @Override
                    public void onViewClick(View view, CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).build();
        cityNotOpenDialog.show();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Work-type popup click: this branch stores the filter, resets paging, reloads, and shows
        // the chosen name on the radio button.
        if (adapter instanceof ProfessionAdapter) {
            workTypeAdapter.setSelectedPosition(position);
            PopupUtils.dismissPopup();
            pageNum = 1;

            // The position is read from professions, the same list given to the adapter, so the
            // indexes line up.
            int workTypeIdValue = professions.get(position).getWorkTypeId();//职业类型
            // The all-types entry carries id -1 and is sent as null. Any other id, for example 7,
            // is sent as the string 7.
            if(workTypeIdValue == -1){//全部
                workTypeId = null;
            }else{
                workTypeId = workTypeIdValue+"";
            }

            loadMasters(sortType,workTypeId);

            allRadioButton.setText(professions.get(position).getWorkTypeName());
        }
        // Sort popup click. For example, position 1, the second label, gives sortType 3, which is
        // price from high to low.
        if(adapter instanceof ProfessionNameAdapter){
            sortAdapter.setSelectedPosition(position);
            PopupUtils.dismissPopup();
            pageNum = 1;

            sortType = position + 2;//排序规则

            loadMasters(sortType,workTypeId);

            intelligentOrderRadioButton.setText(sortLabels.get(position));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity, so their callbacks do not touch views after
        // the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }


    /**
     * 进行地理位置解析，得到经纬度
     */
    public void geocodeAddress(String name, String city) {
        GeocodeQuery geocodeQuery = new GeocodeQuery(name, city);//第二个参数表示地址查询限制范围
        // A new search object is created for each call, each with this activity as its listener.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);//地理编码查询接口
    }
    /**
     * Only forward geocoding is used here, so reverse-geocode results are ignored.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {//返回成功
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                // Only the first match is used. Its coordinates, province and district become the
                // location for every later list request.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                LatLonPoint latLonPoint = address.getLatLonPoint();//坐标点
                longitude = latLonPoint.getLongitude();//经度
                latitude = latLonPoint.getLatitude();//纬度
                province = address.getProvince();
                district = address.getDistrict();

                // Loads with the current pageNum. Callers that change location set it to 1
                // beforehand.
                loadMasters(sortType,workTypeId);
            }else{
                showLocateFailDialog();
            }
        } else {
            // A non-success code also shows a network hint, whereas a successful search with no
            // matches shows only the dialog.
            showLocateFailDialog();
            ToastUtils.showShort("请检查您的网络");
        }



    }
}
