/*
 * Robolectric tests of app start-up: the splash screen's location permission check and its
 * two-second hand-off to MainActivity, MainActivity's tab bar and double-back exit, and the
 * version check's update dialog. Permission requests go through Dexter's own activity. That
 * activity is taken from the next started intent, launched through launchDexter, and answered with
 * onRequestPermissionsResult. The denied codes are -1, PackageManager.PERMISSION_DENIED. Dialogs
 * are read back through ShadowDialog.getLatestDialog().
 */
package com.jalsatro.feihuaclient.start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.service.DownloadService;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.SplashActivity;
import com.jalsatro.feihuaclient.ui.home.HomeFragment;
import com.jalsatro.feihuaclient.ui.home.MineFragment;
import com.jalsatro.feihuaclient.ui.widget.NoScrollViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /**
     * Permissions are granted on the application's shadow before launch, so the app's checks pass
     * without any request screen.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void splashOpensMainAfterTwoSecondsWhenLocationIsGranted() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = launch(SplashActivity.class);
        // After one second nothing has started yet; after two seconds MainActivity has started and
        // the splash screen is finishing.
        idleFor(1000);
        assertNull(nextStarted(splash));
        idleFor(1000);
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAsksAgainWhenLocationIsDenied() {
        // With no location permission granted, the first thing the splash screen starts is
        // Dexter's request screen.
        SplashActivity splash = launch(SplashActivity.class);
        // Dexter asks through its own screen; the user denies there.
        Intent ask = nextStarted(splash);
        assertNotNull(ask);
        // The permissions are also denied on the shadow, so any check Dexter makes agrees with the
        // denied result below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity dexter = launchDexter(ask);
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1, -1});
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // This drains the activities already started, so that the nextStarted after "去授权" returns
        // only the new request.
        while (nextStarted(splash) != null) {
            // the permission screens already seen
        }
        dialog.onBackPressed();
        // Back does not close the dialog. Only "去授权" closes it, and that asks again through the
        // same Dexter screen.
        assertTrue("back does not close it", dialog.isShowing());
        tapText(dialog.getWindow().getDecorView(), "去授权");
        assertFalse(dialog.isShowing());
        assertEquals("asked again", ask.getComponent(), nextStarted(splash).getComponent());
    }

    @Test
    public void mainShowsHomeAndGuardsTabsAndExitsOnDoubleBack() {
        MainActivity main = launch(MainActivity.class);
        NoScrollViewPager pager = main.findViewById(R.id.vp_main_container);
        ViewGroup switchers = main.findViewById(R.id.linear_main_switchers);
        // Four tabs are present, and the home fragment is the first one shown.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertEquals(0, pager.getCurrentItem());

        // Tabs 1 and 2 require a login: each click starts LoginActivity and leaves the pager on
        // tab 0. Tab 3 opens without a login.
        switchers.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        switchers.getChildAt(2).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());
        switchers.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(pager.getAdapter().instantiateItem(pager, 3) instanceof MineFragment);

        // The first back press only arms the exit. After 2100 ms the window has passed, so the
        // second press arms it again, and the third press, inside the window, finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        idleFor(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("the first press's window has closed", main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newVersionShowsForcedUpdateThatStartsTheDownload() {
        String url = "http://www.appserver.example:8080/upload/apk/feihua-2.0.apk";
        // Version 2.0 is newer than the app's, while 1.0 shows no dialog, as the last test checks.
        // The true flag makes the update forced.
        server.setVersion("2.0", url, true);
        MainActivity main = launch(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertTrue("a forced update can't be dismissed", dialog.isShowing());
        // storage denied on Dexter's screen: the forced update stays
        dialog.findViewById(R.id.tv_confirm).performClick();
        idle();
        Activity dexter = launchDexter(nextStarted(main));
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1, -1});
        idle();
        assertTrue("a denied update is still forced", dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedService());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, confirming closes the dialog and starts DownloadService with
        // the apk URL as downloadUrl.
        dialog.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(url, download.getStringExtra("downloadUrl"));
    }

    @Test
    public void sameVersionShowsNoDialog() {
        server.setVersion("1.0", "http://www.appserver.example:8080/upload/apk/feihua-1.0.apk", true);
        launch(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The activity class is taken from the request intent's component and launched with that same
     * intent. An unknown class fails the test as an AssertionError.
     */
    private static Activity launchDexter(Intent ask) {
        try {
            return launch(Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
