/*
 * Lets the user pick a city and returns the chosen name to the calling activity. initData loads
 * every city from CityDataManager into a CityListAdapter. initViews attaches that adapter to the
 * main list, links the side letter bar to list positions, and wires a search box whose keyword
 * queries the same CityDataManager into a separate result list. initLocation asks the AMap client
 * for one fix and passes the formatted city name, or a failure code, back into the list adapter,
 * which can ask for a retry. A tap in either list ends in back, which puts the name under
 * "picked_city" with RESULT_OK and finishes.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.citypicker.adapter.CityListAdapter;
import com.jalsatro.feihuaclient.citypicker.adapter.SearchResultAdapter;
import com.jalsatro.feihuaclient.citypicker.data.CityDataManager;
import com.jalsatro.feihuaclient.citypicker.model.City;
import com.jalsatro.feihuaclient.citypicker.util.CityNameFormatter;
import com.jalsatro.feihuaclient.citypicker.view.SideLetterBar;
import com.jalsatro.feihuaclient.global.ActivityStack;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.utils.ToastUtils2;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.List;

/**
 * Fields are filled once during onCreate and then read by the listeners and callbacks set up
 * there.
 */
public class CityPickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Full city list from CityDataManager, passed to allCityAdapter's constructor and cleared in
     * onDestroy.
     */
    private List<City> cityList;
    private CityListAdapter allCityAdapter;
    private SearchResultAdapter searchResultAdapter;
    private CityDataManager cityDataManager;

    private ListView allCityListView;
    private EditText searchEditText;
    private ImageView clearSearchButton;
    private ListView searchResultListView;
    private ViewGroup emptyView;
    private SideLetterBar sideLetterBar;
    private InputMethodManager inputMethodManager;
    private TextView cancelButton;

    /**
     * Created in initLocation and used by the permission callback, the retry callback, onPause and
     * onDestroy, so those paths rely on initLocation having run in onCreate.
     */
    private AMapLocationClient locationClient;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_activity_city_list);
        // initData must run first: initViews attaches allCityAdapter and searchResultAdapter, and
        // the location listener set up in initLocation writes to allCityAdapter. It is not loadData,
        // which BaseActivity.onStart would re-run and so replace the attached adapters.
        initData();
        initViews();
        initLocation();
    }

    @Override
    public void onContentViewSet() {
        // The layout has its own back button and search bar, so the shared title bar from
        // BaseActivity is hidden.
        setTitleLayoutVisible(false);
    }

    private void initLocation() {
        // Built with the application context so the location client does not hold a reference to
        // this activity.
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option;
        //初始化AMapLocationClientOption对象
        option = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Each startLocation call gives one fix. The retry callback in initData calls
        // startLocation again for another attempt.
        option.setOnceLocation(true);
        //设置定位参数
        locationClient.setLocationOption(option);

        // Runs once per fix. A null location is ignored and leaves the adapter's state as it was.
        // On success the city and district are merged by CityNameFormatter and passed with state
        // code 888; any other error code passes 666 with no name.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        String city = amapLocation.getCity();
                        String district = amapLocation.getDistrict();
                        city = CityNameFormatter.format(city, district);
                        allCityAdapter.setLocateState(888, city);
                    } else {
                        //获取失败
                        allCityAdapter.setLocateState(666, null);
                    }
                }
            }
        });

        // From Android 6.0 coarse location is a runtime permission, so location starts only after
        // Dexter reports it granted; on older versions it is granted at install and location
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(this).withPermission(Manifest.permission.ACCESS_COARSE_LOCATION).withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                    locationClient.startLocation();
                }

                // startLocation is not called on denial; only a toast naming the denied permission
                // is shown.
                @Override
                public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                    ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(),
                            permissionDeniedResponse.getPermissionName() + "权限被拒绝，无法精确定位");
                }

                // Goes straight on to the system permission dialog without showing an explanation
                // first.
                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                    permissionToken.continuePermissionRequest();
                }
            }).check();
        } else {
            locationClient.startLocation();
        }
    }

    private void initData() {
        // init is called before getAllCities, and the same manager later answers searchCity for
        // the search box.
        cityDataManager = new CityDataManager(this);
        cityDataManager.init();
        cityList = cityDataManager.getAllCities();
        allCityAdapter = new CityListAdapter(this, cityList);
        // Taps in the full list arrive through onCitySelected. onRetryLocation sets state 111 on
        // the adapter and then requests a new one-shot fix, whose result reaches the listener from
        // initLocation. locationClient is created later in onCreate, but this callback only runs
        // on user action, after onCreate has finished.
        allCityAdapter.setListener(new CityListAdapter.OnCitySelectListener() {
            @Override
            public void onCitySelected(String city) {
                back(city);
            }

            @Override
            public void onRetryLocation() {
                allCityAdapter.setLocateState(111, null);
                locationClient.startLocation();
            }
        });
        // Starts with no data; afterTextChanged fills it through updateResults.
        searchResultAdapter = new SearchResultAdapter(this, null);
    }

    private void initViews() {
        allCityListView = (ListView) findViewById(R.id.listview_all_city);
        allCityListView.setAdapter(allCityAdapter);
        TextView overlayTextView = (TextView) findViewById(R.id.tv_letter_overlay);
        sideLetterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);
        sideLetterBar.setOverlay(overlayTextView);
        // Touching a letter looks up the row the adapter gives for that letter and jumps the list
        // straight there with setSelection.
        sideLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                int position = allCityAdapter.getPositionForLetter(letter);
                allCityListView.setSelection(position);
            }
        });
        searchEditText = (EditText) findViewById(R.id.et_search);
        // Runs after every edit, including the setText("") from the clear button, so clearing also
        // goes through the empty-keyword branch below.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // An empty keyword hides the clear button, the empty view and the result list,
                // which leaves the full city list in view again.
                if (TextUtils.isEmpty(keyword)) {
                    clearSearchButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.VISIBLE);
                    List<City> result = cityDataManager.searchCity(keyword);
                    // A null or empty result shows the empty view; only a non-empty result is
                    // pushed into the adapter.
                    if (result == null || result.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        searchResultAdapter.updateResults(result);
                    }
                }
            }
        });

        emptyView = (ViewGroup) findViewById(R.id.empty_view);
        searchResultListView = (ListView) findViewById(R.id.listview_search_result);
        searchResultListView.setAdapter(searchResultAdapter);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current results, and the chosen name is
                // returned the same way as a tap in the full list.
                back(searchResultAdapter.getCity(position).getName());
            }
        });

        clearSearchButton = (ImageView) findViewById(R.id.iv_search_clear);
        backButton = (ImageView) findViewById(R.id.back);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        clearSearchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns the name under the key "picked_city" with RESULT_OK and closes the picker.
     */
    private void back(String city) {
        Intent data = new Intent();
        data.putExtra("picked_city", city);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the text fires afterTextChanged with an empty keyword, which hides the same
        // three views that are set here.
        if (id == R.id.iv_search_clear) {
            searchEditText.setText("");
            clearSearchButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            searchResultListView.setVisibility(View.GONE);
        } else if (id == R.id.back) {
            // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no city.
            finish();
        } else if (id == R.id.tv_cancel) {
            //取消搜索,收起键盘
            if (inputMethodManager.isActive()) {
                // Uses the decor view's window token, so the keyboard closes whichever view has
                // focus; the search text stays as it is.
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops any pending one-shot request so no fix is delivered while paused. A new request
        // starts only from the retry callback, because startLocation is otherwise called only in
        // onCreate.
        locationClient.stopLocation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AMap client after BaseActivity's own teardown has run.
        locationClient.onDestroy();
        ActivityStack.removeActivity(this);
        inputMethodManager = null;
        // Empties the list that allCityAdapter was built from and drops the references this
        // activity holds.
        cityList.clear();
        cityList = null;
        cityDataManager = null;
    }

}
