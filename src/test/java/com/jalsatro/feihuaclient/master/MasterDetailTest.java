/*
 * Opens master pages by id through openMaster and checks what they show and start. Case photos
 * open a pager with their server URLs, the call icon dials once CALL_PHONE is granted, and the
 * address opens the map. Booking without a login sends the user to log in. The review screen
 * filters by grade, and a master with no reviews hides the link to them.
 */
package com.jalsatro.feihuaclient.master;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.ui.activity.CommentActivity;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MapLocationActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import me.iwf.photopicker.PhotoPagerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** a master's page (cases, reviews, call, map, booking needs a login) and the master's reviews. */
@Config(qualifiers = "h1600dp")
public class MasterDetailTest extends MasterTestSupport {

    private static MasterDetailActivity openMaster(int masterId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterDetailActivity.class).putExtra("masterId", masterId);
        return launch(MasterDetailActivity.class, intent);
    }

    @Test
    public void casesCallMapAndBookingAsksForALogin() {
        MasterDetailActivity detail = openMaster(1);
        assertEquals("木工、安装工", text(detail, R.id.tv_masterdetail_workerType));
        assertEquals(Arrays.asList("准时上门，活干得细。", "张师傅手艺好，很负责。"), texts(detail, R.id.tv_comment_comment));
        RecyclerView cases = detail.findViewById(R.id.recycler_masterdetail_cases);
        // Three cases. Tapping the second opens the pager with every case URL in the photos list,
        // and index 1 is that case's image.
        assertEquals(3, cases.getAdapter().getItemCount());
        cases.getChildAt(1).findViewById(R.id.iv_masterdetail_case).performClick();
        Intent preview = started(PhotoPagerActivity.class);
        assertEquals(ApiUrls.WORKER_CASE_IMAGE_URL + "yellow.png", preview.getStringArrayListExtra("photos").get(1));

        // CALL_PHONE is granted first, so the tap starts a direct ACTION_CALL to the master's
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail, R.id.iv_masterdetail_callMaster);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000001", call.getDataString());

        click(detail, R.id.tv_masterdetail_address);
        MapLocationActivity map = follow(MapLocationActivity.class);
        assertEquals("张师傅", text(map, R.id.tv_maplocation_name));
        assertEquals("杭州市拱墅区湖墅南路50号", text(map, R.id.tv_maplocation_address));

        tapText(detail, "预约TA");
        // Booking requires a login: without one, a toast appears and the login screen opens.
        assertEquals("请先登录", toast());
        started(LoginActivity.class);
    }

    @Test
    public void reviewsFilterByGradeAndAMasterWithoutReviewsHidesTheLink() {
        // The review screen takes the subject's id and a type string; id 1 with type master lists
        // the same reviews as master 1's page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("id", 1).putExtra("type", "master");
        CommentActivity comments = launch(CommentActivity.class, intent);
        assertEquals(Arrays.asList("准时上门，活干得细。", "张师傅手艺好，很负责。"), texts(comments, R.id.tv_comment_comment));
        // There are no bad reviews, so the list is empty and the empty-state text shows; switching
        // back to good restores both reviews.
        click(comments, R.id.rbtn_comment_bad);
        assertEquals(Collections.emptyList(), texts(comments, R.id.tv_comment_comment));
        assertNotNull(findText(comments, "暂无评价"));
        click(comments, R.id.rbtn_comment_good);
        assertEquals(Arrays.asList("准时上门，活干得细。", "张师傅手艺好，很负责。"), texts(comments, R.id.tv_comment_comment));

        // Master 4 has no reviews, so the link to all reviews is absent.
        MasterDetailActivity quiet = openMaster(4);
        assertEquals("赵师傅", text(quiet, R.id.tv_masterdetail_masterName));
        assertNull(findText(quiet, "查看全部评价"));
    }
}
