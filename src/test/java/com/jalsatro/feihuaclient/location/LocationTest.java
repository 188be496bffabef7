/*
 * Checks how the app finds and uses places. A GPS fix set by Device becomes a saved location
 * string and the city picker's located row. A shop address is geocoded onto a map that hands off
 * to a navigation app, and the region-plus-detail address form returns its result. locatedCity
 * builds the picker list's first row through its adapter, and markers reads the map's marker list
 * by reflection. Tests set permissions and the fix before launching; the failure test shows that a
 * fix set later is only seen after a retry.
 */
package com.jalsatro.feihuaclient.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.citypicker.model.City;
import com.jalsatro.feihuaclient.model.ShopListInfo;
import com.jalsatro.feihuaclient.ui.activity.CityPickerActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.MapLocationActivity;
import com.jalsatro.feihuaclient.ui.activity.MyLocationActivity;
import com.jalsatro.feihuaclient.ui.activity.SelectLocationActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopCenterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the device location (main screen, city picker), an address on the map, MyLocation, SelectLocation. */
public class LocationTest extends AppTestBase {

    /** The located-city row at the top of the city picker's list. */
    private static TextView locatedCity(CityPickerActivity picker) {
        // Building row 0 through the adapter yields the located-city row even when the list has
        // not laid it out.
        ListView list = picker.findViewById(R.id.listview_all_city);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.tv_located_city);
    }

    @Test
    public void mainScreenSavesTheDevicesPlace() {
        Device.at(30.2600, 120.1420);   // 北山街道, 西湖区
        launch(MainActivity.class);
        // The saved location is the full address, a slash, then the city; MasterListTest seeds
        // values in the same form.
        assertEquals("浙江省杭州市西湖区北山街道/杭州市", saved("location"));
    }

    @Test
    public void cityPickerShowsTheLocatedCityAndReturnsThePick() {
        Device.at(30.2560, 120.1640);   // 湖滨街道, 上城区
        CityPickerActivity picker = launch(CityPickerActivity.class);
        TextView located = locatedCity(picker);
        // The located row shows the city without its suffix, while the saved location keeps it.
        assertEquals("杭州", located.getText().toString());
        ((View) located.getParent()).performClick();
        // Tapping the located row picks that city: the picker finishes and returns the name in the
        // picked_city extra.
        assertTrue(picker.isFinishing());
        assertEquals("杭州", shadowOf(picker).getResultIntent().getStringExtra("picked_city"));

        // the letter bar jumps the list to the letter's first city
        picker = launch(CityPickerActivity.class);
        ListView all = picker.findViewById(R.id.listview_all_city);
        View bar = picker.findViewById(R.id.side_letter_bar);
        // The bar is split into 28 equal slots: two headers, then A to Z. N is 13 letters after A,
        // so it takes slot 2 + 13 = 15, and adding 0.5 aims at the slot's middle. With a 560 px
        // bar that is 15.5 × 560 / 28 = 310 px.
        float n = (2 + 'N' - 'A' + 0.5f) * bar.getHeight() / 28;   // 定位, 热门, A..Z
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, n, 0));
        // The overlay shows the touched letter at once; the list scroll lands only after idle.
        assertEquals("N", text(picker, R.id.tv_letter_overlay));
        idle();
        assertEquals("南昌", ((City) all.getAdapter().getItem(all.getFirstVisiblePosition())).getName());
        // Lifting the finger ends the touch before the next step types into the search box.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, n, 0));

        // search by pinyin, then pick a result
        type(picker, R.id.et_search, "nan");
        ListView results = picker.findViewById(R.id.listview_search_result);
        // The pinyin prefix nan matches four cities; clicking position 2 picks the third, and its
        // name comes back as the result.
        assertEquals(4, results.getAdapter().getCount());
        results.performItemClick(null, 2, 2);
        assertEquals("南宁", shadowOf(picker).getResultIntent().getStringExtra("picked_city"));
    }

    @Test
    public void noFixGivesAFailureThatARetryMends() {
        // Only coarse permission and no fix: the main screen finds no position and saves an empty
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        launch(MainActivity.class);
        assertEquals("", saved("location"));

        CityPickerActivity picker = launch(CityPickerActivity.class);
        TextView located = locatedCity(picker);
        assertEquals(picker.getString(R.string.cp_located_failed), located.getText().toString());
        // A fix set after the failure is seen only once the located row is tapped to retry and the
        // work is idled.
        Device.at(31.2380, 121.5000);   // 陆家嘴街道, 浦东新区
        ((View) located.getParent()).performClick();
        idle();
        assertEquals("上海", locatedCity(picker).getText().toString());
    }

    /** The markers that the map view draws. */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MapView mapView) throws ReflectiveOperationException {
        // AMap keeps drawn markers in a private field named markers; reflection reads that list
        // from the map view's AMap.
        Field markers = AMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(mapView.getMap());
    }

    @Test
    public void shopAddressOpensTheMapAndThePointerNavigates() throws Exception {
        ShopListInfo.ShopInfo shop = new ShopListInfo.ShopInfo();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShopCenterActivity.class).putExtra("shopInfo", shop);
        shop.setId(2);
        shop.setShopType(2);
        shop.setShopName("西湖建材门店");
        shop.setAddress("杭州市西湖区文三路100号");
        ShopCenterActivity center = launch(ShopCenterActivity.class, start);
        // Tapping the shop's address opens the map screen with the shop's name and address.
        click(center, R.id.tv_shopAddress);
        MapLocationActivity map = launch(MapLocationActivity.class, nextStarted(center));
        assertEquals("门店位置", text(map, R.id.tv_title));
        assertEquals("西湖建材门店", text(map, R.id.tv_maplocation_name));
        assertEquals("杭州市西湖区文三路100号", text(map, R.id.tv_maplocation_address));
        // the address is placed in its district (西湖区) and marked there, its info window open
        Marker marker = markers(map.findViewById(R.id.map_maplocation_location)).get(0);
        // The marker is compared to within 1e-6 degrees, the six decimals that the navigation URI
        // also carries.
        assertEquals(30.259244, marker.getPosition().latitude, 1e-6);
        assertEquals(120.130203, marker.getPosition().longitude, 1e-6);
        assertEquals("西湖建材门店", marker.getTitle());
        assertTrue(marker.isInfoWindowShown());

        // no navigation app: a toast; with AMap's app installed, its URI
        click(map, R.id.iv_maplocation_pointer);
        // With no navigation app installed, the pointer only shows a toast.
        assertEquals("请您安装百度地图或者高德地图应用", toast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // A package with this name in the shadow package manager is enough for the pointer to
        // target that app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        click(map, R.id.iv_maplocation_pointer);
        Intent navigate = nextStarted(map);
        assertEquals("com.autonavi.minimap", navigate.getPackage());
        Uri uri = navigate.getData();
        assertEquals("androidamap", uri.getScheme());
        assertEquals("西湖建材门店", uri.getQueryParameter("poiname"));
        // The URI carries the marker's point as six-decimal strings.
        assertEquals("30.259244", uri.getQueryParameter("lat"));
        assertEquals("120.130203", uri.getQueryParameter("lon"));

        // an address the geocoder can't place: nowhere to navigate to
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), MapLocationActivity.class).putExtra("address", "无此地址");
        MapLocationActivity lost = launch(MapLocationActivity.class, unknown);
        click(lost, R.id.iv_maplocation_pointer);
        assertNull(nextStarted(lost));
    }

    /** Confirms the region picker's current choice. */
    private static void confirmRegion(Activity screen) {
        // Opens the region picker and accepts it as it stands, so the tests rely on its default or
        // pre-filled choice.
        click(screen, R.id.tv_myLocation_selectLocation);
        tapInDialog("确定");
    }

    @Test
    public void myLocationReturnsTheRegionAndDetailAddress() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyLocationActivity.class)
                .putExtra("province", "浙江省").putExtra("city", "杭州市").putExtra("district", "西湖区");
        MyLocationActivity mine = launch(MyLocationActivity.class, start);
        assertEquals("浙江省杭州市西湖区", text(mine, R.id.tv_myLocation_selectLocation));
        // getRightText is the title bar's save action; with an empty detail address it is refused
        // with a toast.
        mine.getRightText().performClick();
        assertEquals("详细地址不能为空", toast());
        // Confirming without changing anything keeps the region passed in through the province,
        // city and district extras.
        confirmRegion(mine);
        assertEquals("浙江省杭州市西湖区", text(mine, R.id.tv_myLocation_selectLocation));
        type(mine, R.id.et_myloacation_detailAdress, "文三路100号");
        mine.getRightText().performClick();
        assertTrue(mine.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        // The result address is the region text followed by the detail text; the city extra
        // carries only the city name.
        assertEquals("浙江省杭州市西湖区文三路100号", shadowOf(mine).getResultIntent().getStringExtra("address"));
        assertEquals("杭州市", shadowOf(mine).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void myLocationWithoutARegionAsksForOne() {
        MyLocationActivity mine = launch(MyLocationActivity.class);
        // Without region extras the label shows a placeholder, and saving asks for a region even
        // though a detail address is typed.
        assertEquals("请选择", text(mine, R.id.tv_myLocation_selectLocation));
        type(mine, R.id.et_myloacation_detailAdress, "东华门大街1号");
        mine.getRightText().performClick();
        assertEquals("请选择您的地址", toast());
        // a municipality's province and city are one name, shown once
        confirmRegion(mine);
        assertEquals("北京市东城区", text(mine, R.id.tv_myLocation_selectLocation));
        mine.getRightText().performClick();
        assertEquals("北京市东城区东华门大街1号", shadowOf(mine).getResultIntent().getStringExtra("address"));
        assertEquals("北京市", shadowOf(mine).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void selectLocationOnlyEditsItsSearchBox() {
        SelectLocationActivity select = launch(SelectLocationActivity.class);
        assertEquals("选择位置", text(select, R.id.tv_title));
        // Only the search box reacts on this screen: clear empties it and hides its icon, cancel
        // leaves the screen open, and only back closes it.
        View clear = select.findViewById(R.id.iv_selectlocation_clear);
        type(select, R.id.et_selectlocation_searchKeyWord, "西湖");
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(select, R.id.iv_selectlocation_clear);
        assertEquals("", text(select, R.id.et_selectlocation_searchKeyWord));
        assertEquals(View.GONE, clear.getVisibility());
        click(select, R.id.tv_selectlocation_cancel);
        assertFalse("cancel does not close it", select.isFinishing());
        click(select, R.id.rl_back);
        assertTrue(select.isFinishing());
    }
}
