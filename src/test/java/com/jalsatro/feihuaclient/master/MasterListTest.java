/*
 * Drives the master list from a saved location. locatedAt seeds the location string the list
 * reads, in the same full-address/city form the main screen saves. Filters and sort are chosen in
 * the shared popup held by PopupUtils, and a tapped master opens the detail page and its reviews.
 * Changing the location goes through MyLocationActivity, whose result reorders the list, and
 * paging is checked across a failed load. With no location the user is asked to pick one, and a
 * city without service shows a dialog and no masters.
 */
package com.jalsatro.feihuaclient.master;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.CommentActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterListActivity;
import com.jalsatro.feihuaclient.ui.activity.MyLocationActivity;
import com.jalsatro.feihuaclient.ui.activity.SelectLocationActivity;
import com.jalsatro.feihuaclient.utils.PopupUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** masters by location, work type and sort; a master's detail and reviews. */
@Config(qualifiers = "h1600dp")
public class MasterListTest extends MasterTestSupport {

    @Test
    public void mastersOfTheCityByDistanceWorkTypeAndPriceThenDetailAndReviews() {
        locatedAt("浙江省杭州市西湖区北山街道/杭州市");
        MasterListActivity list = launch(MasterListActivity.class);
        assertEquals(Arrays.asList("王师傅", "张师傅", "孙师傅", "李师傅", "赵师傅"), texts(list, R.id.tv_master_name));
        // The nearest master shows an exact distance; the others show labels on either side of 5
        // km.
        assertEquals(Arrays.asList("2.9km", "< 5km", "< 5km", "> 5km", "> 5km"), texts(list, R.id.tv_master_distance));

        tapText(list, "全部");
        // Each filter opens the same static popup, so the option is searched for in its content
        // view.
        tapText(PopupUtils.popupWindow.getContentView(), "瓦工");
        assertEquals(Arrays.asList("李师傅", "赵师傅"), texts(list, R.id.tv_master_name));
        tapText(list, "智能排序");
        tapText(PopupUtils.popupWindow.getContentView(), "价格从低到高");
        // Price ascending puts the 60-per-hour master before the 70-per-hour one.
        assertEquals(Arrays.asList("赵师傅", "李师傅"), texts(list, R.id.tv_master_name));
        assertEquals(Arrays.asList("¥60/时", "¥70/时"), texts(list, R.id.tv_master_price));

        tapText(list, "李师傅");
        MasterDetailActivity detail = follow(MasterDetailActivity.class);
        assertEquals("李师傅", text(detail.getWindow().getDecorView(), R.id.tv_masterdetail_masterName));
        // The detail page shows the wage with two decimals, where the list showed a whole number.
        assertEquals("¥70.00/时", text(detail.getWindow().getDecorView(), R.id.tv_masterdetail_wage));
        assertEquals("杭州市西湖区古墩路18号", text(detail.getWindow().getDecorView(), R.id.tv_masterdetail_address));
        assertEquals(Arrays.asList("还行。"), texts(detail, R.id.tv_comment_comment));

        tapText(detail, "查看全部评价");
        CommentActivity comments = follow(CommentActivity.class);
        assertEquals(Arrays.asList("还行。"), texts(comments, R.id.tv_comment_comment));
    }

    @Test
    public void theLocationIconMovesTheSearchAndLoadMoreAddsTheNextPage() throws Exception {
        locatedAt("浙江省杭州市上城区湖滨街道/杭州市");
        MasterListActivity list = launch(MasterListActivity.class);
        tapText(list, "定位");
        // The location icon opens the address form pre-filled with the located region.
        MyLocationActivity location = follow(MyLocationActivity.class);
        assertEquals("浙江省杭州市上城区", text(location, R.id.tv_myLocation_selectLocation));
        click(location, R.id.tv_myLocation_selectLocation);
        // Only the district changes and a detail address is added; the list label then shows
        // region and detail joined.
        pick("区", "西湖区");
        tapInDialog("确定");
        assertEquals("浙江省杭州市西湖区", text(location, R.id.tv_myLocation_selectLocation));
        type(location, R.id.et_myloacation_detailAdress, "灵隐街道法云弄");
        tapText(location, "保存");
        answer(list, location);

        assertEquals("浙江省杭州市西湖区灵隐街道法云弄", text(list, R.id.tv_masterlist_locate));
        // From the new place the masters come in a different order, with a different fifth master.
        assertEquals(Arrays.asList("李师傅", "王师傅", "张师傅", "孙师傅", "刘师傅"), texts(list, R.id.tv_master_name));
        SmartRefreshLayout refresh = list.findViewById(R.id.smart_masterlist_refresh);
        int port = server.port();
        server.stop();   // the next page fails: the load-more ends and the same page is asked again
        assertTrue(refresh.autoLoadmore());
        idle();
        server.start(port);
        // With the server back on its old port, the same page is asked for again and adds the
        // sixth master.
        assertTrue(refresh.autoLoadmore());
        idle();
        assertEquals(Arrays.asList("李师傅", "王师傅", "张师傅", "孙师傅", "刘师傅", "赵师傅"), texts(list, R.id.tv_master_name));
        assertFalse("no page after the last", refresh.autoLoadmore());

        // Tapping the location label opens the place search screen.
        click(list, R.id.tv_masterlist_locate);
        started(SelectLocationActivity.class);
    }

    @Test
    public void withoutALocationTheUserPicksOneAndACityNotOpenShowsItsDialog() {
        MasterListActivity first = launch(MasterListActivity.class);
        // With no saved location the list shows a prompt, and cancelling it closes the list.
        tapText(first, "取消");
        assertTrue(first.isFinishing());

        MasterListActivity list = launch(MasterListActivity.class);
        tapText(list, "选择位置");
        MyLocationActivity location = follow(MyLocationActivity.class);
        click(location, R.id.tv_myLocation_selectLocation);
        tapInDialog("确定"); // the picker's first place: 北京市, 东城区
        type(location, R.id.et_myloacation_detailAdress, "东华门街道1号");
        tapText(location, "保存");
        answer(list, location);

        assertEquals("北京市东城区东华门街道1号", text(list, R.id.tv_masterlist_locate));
        // The picked city has no service, so a dialog says so and the list stays empty.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(findText(dialog(), "该城市尚未开通服务，敬请期待"));
        assertTrue(texts(list, R.id.tv_master_name).isEmpty());
    }
}
