/*
 * Shows one address, passed in as intent extras, on a 2D AMap view and offers directions in an
 * outside map app. loadData geocodes the address text asynchronously. onGeocodeSearched stores the
 * first hit's coordinates, drops a marker with the name and address, and centres the camera there.
 * Tapping the pointer icon then opens AMap or, failing that, Baidu Maps with converted
 * coordinates. The activity forwards its lifecycle callbacks to the MapView.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.utils.CoordTransform;

public class MapLocationActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    private MapView mapView;
    private AMap map;
    private TextView nameView, addressView;
    private ImageView pointerView;

    /**
     * Both stay zero until a geocode succeeds; openNavigation treats 0,0 as having no destination
     * yet.
     */
    private double latitude, longitude;
    private String address, name;
    private String type;

    private final String markerUrl = "http://uri.amap.com/marker";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maplocation);

        mapView = (MapView) findViewById(R.id.map_maplocation_location);
        nameView = (TextView) findViewById(R.id.tv_maplocation_name);
        addressView = (TextView) findViewById(R.id.tv_maplocation_address);
        pointerView = (ImageView) findViewById(R.id.iv_maplocation_pointer);

        // The MapView must get onCreate with the saved state before getMap is called; the
        // lifecycle methods below forward the matching calls.
        mapView.onCreate(savedInstanceState);
        if (map == null) {
            map = mapView.getMap();
            // Zoom is set to 18 once here; the geocode result later moves only the centre and
            // keeps this level.
            map.moveCamera(CameraUpdateFactory.zoomTo(18));
            AMap.OnMarkerClickListener listener = new AMap.OnMarkerClickListener() {
                // Returning true consumes the click, so the info window opens and the map's own
                // click handling is skipped.
                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    return true;
                }
            };
            map.setOnMarkerClickListener(listener);
        }

        initViews();
    }

    private void initViews() {
        pointerView.setOnClickListener(this);
    }

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setLeftIconResource(R.drawable.back_arrow_white);
    }

    @Override
    protected void loadData() {
        super.loadData();
        address = getIntent().getStringExtra("address");
        name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(address)) finish();
        else {
            nameView.setText(name);
            addressView.setText(address);
            setTitleText(type);
            geocodeAddress(address, null);
        }
    }

    /**
     * Builds a fresh GeocodeSearch on each call; the answer comes back through onGeocodeSearched
     * on this activity.
     */
    public void geocodeAddress(String address, String city) {
        GeocodeQuery geocodeQuery = new GeocodeQuery(address, city);
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                LatLonPoint point = address.getLatLonPoint();

                longitude = point.getLongitude();
                latitude = point.getLatitude();

                addLocationMarker(longitude, latitude);

                map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
            } else {
                onGeocodeFailed();
            }
        } else {
            onGeocodeFailed();
        }
    }

    /**
     * Takes longitude first but builds LatLng latitude-first, matching the argument order in
     * onGeocodeSearched; the info window opens at once.
     */
    private void addLocationMarker(double longitude, double latitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        Marker marker = map.addMarker(new MarkerOptions()
            .position(latLng).title(name).snippet(address));
        marker.showInfoWindow();
    }

    private void onGeocodeFailed() {

    }

    /**
     * getPackageInfo throws when the package is absent; the catch leaves packageInfo null, so the
     * result is false.
     */
    public boolean isPackageInstalled(Context context, String pckName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(pckName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_maplocation_pointer:
                openNavigation();
                break;
        }
    }

    /**
     * AMap is preferred: it gets a viewMap link with the percent-encoded name and the stored
     * coordinates, pinned to its package. Otherwise Baidu Maps gets a transit-mode direction link
     * to the converted point. If neither app is installed, a toast asks the user to install one.
     */
    private void openNavigation() {
        // Without a geocode result there is no destination yet.
        if (latitude == 0 && longitude == 0) {
            return;
        }
        if (isPackageInstalled(this, "com.autonavi.minimap")) {
            try {
                StringBuffer stringBuffer = new StringBuffer("androidamap://").append("viewMap?").append("sourceApplication=")
                    .append(getApplication().getApplicationInfo().name);
                stringBuffer.append("&poiname=").append(Uri.encode(name));
                stringBuffer.append("&lat=").append(latitude)
                    .append("&lon=").append(longitude)
                    .append("&dev=").append(0)
                    .append("&style=").append(2);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
                intent.setPackage("com.autonavi.minimap");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isPackageInstalled(this, "com.baidu.BaiduMap")) {
            Intent intent = new Intent();
            // 将高德地址转换成百度地址
            double[] baiduLatLng = CoordTransform.gcj02ToBd09(latitude, longitude);
            intent.setData(Uri.parse("baidumap://map/direction?" +
                "destination=name:" + Uri.encode(name) + "|latlng:" + baiduLatLng[0] + "," + baiduLatLng[1] +  // 终点
                "&mode=transit" + // 导航路线方式
                "&sy=3" +
                "&index=0" +
                "&target=1"));
            startActivity(intent);
        } else {
            ToastUtils.showShort("请您安装百度地图或者高德地图应用");
        }
    }
}
