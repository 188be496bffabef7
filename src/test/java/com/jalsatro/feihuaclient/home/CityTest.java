/*
 * Checks how the home city is chosen. PickCityActivity lists the open cities and searches them by
 * pinyin, and the chosen city comes back as an activity result that reloads home. A located city
 * that is open triggers a prompt to switch. Results are passed back by hand with receiveResult,
 * and stored choices are read through saved. Device.at must be called before MainActivity
 * launches, since the location is stored and the prompt decided during launch.
 */
package com.jalsatro.feihuaclient.home;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.location.Device;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.PickCityActivity;
import com.jalsatro.feihuaclient.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** choosing the home city (PickCity, open cities, pinyin search) and the located-city prompt. */
public class CityTest extends HomeTestSupport {

    @Test
    public void pickingACityReloadsHomeForIt() {
        MainActivity main = launch(MainActivity.class);
        View home = home(main);
        home.findViewById(R.id.linear_home_selectLocation).performClick();
        // The location bar starts the picker for a result, which is then launched from that
        // intent.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        PickCityActivity cities = launch(PickCityActivity.class, pick.intent);
        RecyclerView all = cities.findViewById(R.id.recycler_pickcity_cities);
        // The full list shows only open cities, in this order.
        assertEquals(Arrays.asList("杭州市", "宁波市", "上海市"), texts(all, R.id.tv_city_cityname));

        // typed Chinese is searched by its pinyin
        type(cities, R.id.et_search, "宁");
        idle();
        RecyclerView found = cities.findViewById(R.id.recycler_pickcity_selectedCity);
        assertEquals(Collections.singletonList("宁波市"), texts(found, R.id.tv_city_cityname));
        // Tapping a search result finishes the picker with that city as its result.
        tap(found.findViewById(R.id.tv_city_cityname));
        assertTrue(cities.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        idle();

        assertEquals("宁波市", text(home, R.id.tv_home_location));
        // The choice is stored under last_city, so later launches keep it.
        assertEquals("宁波市", saved("last_city"));
        // Home reloads with 宁波市's data: one banner page, one master and one shop.
        assertEquals(1, banner(home).getAdapter().getCount());
        assertEquals(Collections.singletonList("陈师傅"), texts(home, R.id.tv_master_name));
        assertEquals(Collections.singletonList("宁波家居工厂"), texts(home, R.id.tv_shop_shopName));
    }

    @Test
    public void searchHidesWhenClearedAndBackReturnsNothing() {
        PickCityActivity cities = launch(PickCityActivity.class);
        RecyclerView found = cities.findViewById(R.id.recycler_pickcity_selectedCity);
        // "sh" matches 上海市 by its pinyin.
        type(cities, R.id.et_search, "sh");
        idle();
        assertEquals(Collections.singletonList("上海市"), texts(found, R.id.tv_city_cityname));
        type(cities, R.id.et_search, "bei");
        idle();
        assertEquals("北京市 is not open", Collections.emptyList(), texts(found, R.id.tv_city_cityname));
        // typed quickly: the second letter comes before the first letter's search has run
        synchronized (cities) {
            type(cities, R.id.et_search, "h");
            type(cities, R.id.et_search, "n");
        }
        waitFor(() -> Collections.singletonList("宁波市").equals(texts(found, R.id.tv_city_cityname)));
        // Cancel hides the results list.
        click(cities, R.id.tv_cancel);
        assertEquals(View.GONE, found.getVisibility());
        // Back without choosing returns RESULT_CANCELED, so home keeps its city.
        click(cities, R.id.back);
        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cities).getResultCode());
    }

    @Test
    public void locatedOpenCityIsOfferedAndConfirmSwitchesHome() {
        Device.at(31.2395, 121.4830);   // 上海市黄浦区外滩街道
        MainActivity main = launch(MainActivity.class);
        // Launch stores the located place under location.
        assertEquals("上海市上海市黄浦区外滩街道/上海市", saved("location"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The prompt appears because 上海市 is open and no city has been chosen yet.
        assertEquals("当前定位城市为上海市,需要切换至定位城市吗？", text(dialog.getWindow().getDecorView(), R.id.tv_changeCity));
        dialog.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
        View home = home(main);
        assertEquals("上海市", text(home, R.id.tv_home_location));
        // 上海市 has no banner pages.
        assertEquals(0, banner(home).getAdapter().getCount());
        // Confirming switches home for this session only; last_city stays empty.
        assertEquals("the switch is not saved", "", saved("last_city"));
    }

    @Test
    public void promptOnlyForAnOpenCityWhileNoCityWasChosen() {
        // cancel keeps the shown city and saves it, so the prompt does not come back
        Device.at(31.2395, 121.4830);
        launch(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Cancel stores the shown city as the choice, so the next launch has a city and skips the
        // prompt.
        assertEquals("杭州市", saved("last_city"));
        // The dialog record is cleared so the next check sees only dialogs from the new launch.
        ShadowDialog.reset();
        launch(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        // a located city that is not open is not offered
        SpUtils.remove(RuntimeEnvironment.getApplication(), "last_city");
        Device.at(39.9146, 116.4040);   // 北京市东城区
        MainActivity main = launch(MainActivity.class);
        assertEquals("北京市北京市东城区东华门街道/北京市", saved("location"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("杭州市", text(home(main), R.id.tv_home_location));
    }
}
