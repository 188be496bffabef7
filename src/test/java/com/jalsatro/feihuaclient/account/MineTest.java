/*
 * Exercises the mine tab of MainActivity and the screens it opens: logout, the login gate on
 * entries when no one is signed in, cache size and clearing, the call and about entries, the
 * personal center's avatar and nickname, and feedback. openMine launches the main screen and taps
 * tab 3, and tests that need a user call login first. Results are read from toasts, started
 * intents, view texts and the feedback the server has stored.
 */
package com.jalsatro.feihuaclient.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.ui.activity.AboutUsActivity;
import com.jalsatro.feihuaclient.ui.activity.ChangeNicknameActivity;
import com.jalsatro.feihuaclient.ui.activity.FeedBackActivity;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the mine tab, the personal center and feedback. */
public class MineTest extends AppTestBase {

    private static MainActivity openMine() {
        MainActivity main = launch(MainActivity.class);
        openTab(main, 3);
        return main;
    }

    @Test
    public void mineTabShowsTheUserAndLogoutEndsTheSession() {
        login();
        MainActivity main = openMine();
        assertEquals("小明", text(main, R.id.tv_mine_userName));
        assertEquals(View.GONE, main.findViewById(R.id.linear_mine_registerAndLogin).getVisibility());

        click(main, R.id.tv_mine_logout);
        // Logout asks for confirmation first, and tv_confirm confirms it. After that the session
        // ends and the register and login row replaces the logout entry.
        click(main, R.id.tv_confirm);
        assertEquals("退出成功", toast());
        assertFalse(UserSession.isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_mine_registerAndLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_mine_logout).getVisibility());
    }

    @Test
    public void loggedOutEntriesAskForLoginAndFeedbackOnlyToasts() {
        MainActivity main = openMine();
        // Without a login the cart entry toasts and starts LoginActivity. nextStarted consumes
        // that intent, so the next check sees only what the personal center entry starts.
        click(main, R.id.frame_mine_myCart);
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.tv_mine_personalCenter);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Clearing the toasts keeps the next assertion from passing on the earlier "请先登录" toast.
        ShadowToast.reset();
        click(main, R.id.tv_mine_feedback);
        assertEquals("请先登录", toast());
        // Feedback differs from the other entries: it only toasts and starts no activity.
        assertNull(nextStarted(main));
    }

    @Test
    public void cleanCacheContactAndAbout() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        try (OutputStream out = new FileOutputStream(new File(app.getCacheDir(), "pic.cache"))) {
            // 3 * 1024 bytes is exactly 3 KB, which the screen shows as 3.00KB; after clearing,
            // the same label reads 0K.
            out.write(new byte[3 * 1024]);
        }
        MainActivity main = openMine();
        assertEquals("3.00KB", text(main, R.id.tv_mine_cleanCache));
        click(main, R.id.tv_mine_cleanCache);
        click(main, R.id.tv_confirm);
        assertEquals("0K", text(main, R.id.tv_mine_cleanCache));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Customer service is tapped first and contactus second, and the intent started last must
        // be a call to the fixed number.
        click(main, R.id.tv_mine_customerService);
        click(main, R.id.tv_mine_contactus);
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        click(main, R.id.tv_mine_aboutus);
        Activity about = launch(AboutUsActivity.class, nextStarted(main));
        assertEquals("V1.0", text(about, R.id.tv_aboutus_version));
    }

    @Test
    public void personalCenterUploadsTheAvatarAndChangesTheNickname() throws IOException {
        login();
        MainActivity main = openMine();
        click(main, R.id.tv_mine_personalCenter);
        // Built with a controller instead of launch, so the test can later take the same instance
        // through pause, stop, restart and resume.
        ActivityController<PersonalCenterActivity> center =
                Robolectric.buildActivity(PersonalCenterActivity.class, nextStarted(main)).setup();
        idle();
        assertEquals("13800138000", text(center.get(), R.id.tv_personalcenter_cellphone));

        click(center.get(), R.id.iv_personalcenter_headPic);
        Intent picker = nextStarted(center.get());
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // Hands back one saved PNG path under SELECTED_PHOTOS, the way the photo picker returns
        // its result.
        shadowOf(center.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photo()));
        waitForToast("头像修改成功");   // the upload is compressed and sent from a thread of its own
        // Once the upload is answered, the session's picture must change from the seeded head.png.
        assertNotEquals("the session keeps the uploaded picture", "head.png", UserSession.getUserPic());

        click(center.get(), R.id.tv_personalcenter_nickname);
        Activity nickname = launch(ChangeNicknameActivity.class, nextStarted(center.get()));
        // Spaces alone count as empty, so the nickname is checked after trimming.
        type(nickname, R.id.et_changenickname_nickname, "  ");
        click(nickname, R.id.tv_right);
        assertEquals("修改的昵称不能为空", toast());
        type(nickname, R.id.et_changenickname_nickname, "大明");
        click(nickname, R.id.tv_right);
        assertEquals("修改成功", toast());
        assertTrue(nickname.isFinishing());
        // Running the center through its lifecycle shows the new nickname on return without
        // relaunching the activity.
        center.pause().stop().restart().start().resume();
        idle();
        assertEquals("大明", text(center.get(), R.id.tv_personalcenter_nickname));
    }

    @Test
    public void feedbackIsStoredAndEmptyIsRefused() {
        login();
        Activity feedback = launch(FeedBackActivity.class);
        // Whitespace-only feedback is refused, and nothing reaches the server.
        type(feedback, R.id.et_feedback_feedback, "   ");
        click(feedback, R.id.tv_right);
        assertEquals("请输入评论", toast());
        assertTrue(server.feedback().isEmpty());

        type(feedback, R.id.et_feedback_feedback, "送货很快");
        // The counter shows the length of the typed text: the four characters of 送货很快 give 4.
        assertEquals("4", text(feedback, R.id.tv_feedback_num));
        click(feedback, R.id.tv_right);
        assertEquals("反馈成功", toast());
        assertTrue(feedback.isFinishing());
        assertEquals(Collections.singletonList("送货很快"), server.feedback());
    }
}
