/*
 * Tests the My Collection screen against the test server. Six products are collected through the
 * server API, then the screen is opened from the mine tab or launched directly. The list shows
 * newest first, five a page; load-more appends the sixth and then finds no more pages. Tapping a
 * row opens the product's detail, and a row's delete removes the item both on screen and on the
 * server. Two further tests cover a server stopped and restarted on the same port, so failed loads
 * can be retried, and a session the server has ended, which leads back to the login screen.
 */
package com.jalsatro.feihuaclient.shopping;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.MyCollectionActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** the user's collected products, paged; removing one. */
@Config(qualifiers = "h1600dp")
public class CollectionTest extends AppTestBase {

    @Test
    public void collectionsPageOpenAndRemove() {
        login();
        // Six collects, one more than a page, so a second page holds exactly one item.
        for (int id = 1; id <= 6; id++) post("appUser/addCollection.app", "productId", id);
        MainActivity main = launch(MainActivity.class);
        openTab(main, 3);
        click(main, R.id.frame_mine_myCollection);
        MyCollectionActivity list = follow(MyCollectionActivity.class);
        // newest first, five a page
        assertEquals(Arrays.asList("儿童上下床", "北欧双人床", "实木茶几", "懒人沙发", "头层真皮沙发"),
                texts(list, R.id.tv_myCollection_collectionTitle));
        // The price is shown as the double's plain string, hence "2199.0" and not two decimals.
        assertEquals("2199.0", texts(list, R.id.tv_myCollection_price).get(0));
        SmartRefreshLayout refresh = list.findViewById(R.id.smart_mycollection_refresh);
        // autoLoadmore returns true when it starts a load; the second page is in place once idle()
        // returns.
        assertTrue(refresh.autoLoadmore());
        idle();
        assertEquals("北欧布艺沙发", texts(list, R.id.tv_myCollection_collectionTitle).get(5));
        // After the sixth item the list has no more pages, so no further load starts.
        assertFalse(refresh.autoLoadmore());

        tapText(list, "实木茶几");
        // Ids 1 to 6 were collected in order and the list is newest first (6, 5, 4, ...), so the
        // third row is product 4.
        assertEquals(4, started(ProductDetailActivity.class).getIntExtra("productId", -1));

        // the third row's delete button (shown when the row is swiped open)
        list.<RecyclerView>findViewById(R.id.recycler_mycollection_collections)
                .getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_myCollection_delete).performClick();
        idle();
        // Deleting the third row removes product 4, and the sixth item moves up into the visible
        // five.
        assertEquals("已取消收藏", toast());
        assertEquals(Arrays.asList("儿童上下床", "北欧双人床", "懒人沙发", "头层真皮沙发", "北欧布艺沙发"),
                texts(list, R.id.tv_myCollection_collectionTitle));
        // The trailing comma keeps ids such as 40 from matching.
        assertFalse(post("appUser/getCollectionList.app", "pageNum", 1).contains("\"productId\":4,"));
    }

    @Test
    public void failedLoadsNeitherCrashAScrollNorSkipAPage() throws Exception {
        login();
        for (int id = 1; id <= 6; id++) post("appUser/addCollection.app", "productId", id);
        // The port is kept so the server can restart where the app's requests are sent.
        int port = server.port();
        server.stop();
        try {
            MyCollectionActivity list = launch(MyCollectionActivity.class);
            // the first page failed, so there is no list yet to scroll
            list.<RecyclerView>findViewById(R.id.recycler_mycollection_collections).smoothScrollBy(0, 100);
            idle();
            // Back up for the refresh, which loads page one again.
            server.start(port);
            SmartRefreshLayout refresh = list.findViewById(R.id.smart_mycollection_refresh);
            assertTrue(refresh.autoRefresh());
            idle();
            // Stopped again so the next page's load fails.
            server.stop();
            assertTrue(refresh.autoLoadmore());
            idle();
            server.start(port);
            // the failed page is asked for again
            assertTrue(refresh.autoLoadmore());
            idle();
            // Index 5 holds the sixth item, so page two was loaded after its failure and not
            // skipped.
            assertEquals("北欧布艺沙发", texts(list, R.id.tv_myCollection_collectionTitle).get(5));
        } finally {
            // Stop and start again whatever state the try left, so later tests find the server
            // running.
            server.stop();
            server.start(port);
        }
    }

    @Test
    public void noCollectionsShowTheEmptyRowAndADeadSessionAsksToLogIn() {
        login();
        MyCollectionActivity list = launch(MyCollectionActivity.class);
        assertTrue(findText(list, "暂无收藏") != null);

        // The server forgets the session while the app still holds it.
        post("appUser/logout.app");
        ((SmartRefreshLayout) list.findViewById(R.id.smart_mycollection_refresh)).autoRefresh();
        idle();
        // The refresh meets the dead session and shows a dialog; confirming it goes to the login
        // screen and clears the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        started(LoginActivity.class);
        assertFalse(UserSession.isLoggedIn());
    }
}
