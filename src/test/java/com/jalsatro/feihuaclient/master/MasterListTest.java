package com.jalsatro.feihuaclient.master;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.CommentActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterListActivity;
import com.jalsatro.feihuaclient.utils.PopupUtils;
import com.jalsatro.feihuaclient.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Job 21: masters by location, work type and sort; a master's detail and reviews. */
@Config(qualifiers = "h1600dp")
public class MasterListTest extends MasterTestSupport {

    /** What MainActivity saves from the device location: the place, "/", the city. */
    private static void locatedAt(String location) {
        SpUtils.put(RuntimeEnvironment.getApplication(), "location", location);
    }

    @Test
    public void mastersOfTheCityByDistanceWorkTypeAndPriceThenDetailAndReviews() {
        locatedAt("浙江省杭州市上城区湖滨街道/杭州市");
        MasterListActivity list = launch(MasterListActivity.class);
        assertEquals(Arrays.asList("王师傅", "张师傅", "孙师傅", "李师傅", "赵师傅"), texts(list, R.id.tv_master_name));

        tap(list, "全部");
        tap(PopupUtils.popupWindow.getContentView(), "瓦工");
        assertEquals(Arrays.asList("李师傅", "赵师傅"), texts(list, R.id.tv_master_name));
        tap(list, "智能排序");
        tap(PopupUtils.popupWindow.getContentView(), "价格从低到高");
        assertEquals(Arrays.asList("赵师傅", "李师傅"), texts(list, R.id.tv_master_name));
        assertEquals(Arrays.asList("¥60.0/时", "¥70.0/时"), texts(list, R.id.tv_master_price));

        tap(list, "李师傅");
        MasterDetailActivity detail = follow(MasterDetailActivity.class);
        assertEquals("李师傅", text(detail.getWindow().getDecorView(), R.id.tv_masterdetail_masterName));
        assertEquals("¥70.00/时", text(detail.getWindow().getDecorView(), R.id.tv_masterdetail_wage));
        assertEquals("杭州市西湖区古墩路18号", text(detail.getWindow().getDecorView(), R.id.tv_masterdetail_address));
        assertEquals(Arrays.asList("还行。"), texts(detail, R.id.tv_comment_comment));

        tap(detail, "查看全部评价");
        CommentActivity comments = follow(CommentActivity.class);
        assertEquals(Arrays.asList("还行。"), texts(comments, R.id.tv_comment_comment));
    }
}
