/*
 * Exercises the message tab's conversation list and the chat screen against the IM client, into
 * which test messages are injected with EMChatManager.deliverTextMessage. Each test logs in,
 * receives or sends a message, then reads the list through row and texts. texts lays the list out
 * and gathers its visible, non-empty texts, parent before children. Logout and a failed IM login
 * are checked through EMClient's login state. Back from the chat screen is checked both with a
 * screen beneath it and with none.
 */
package com.jalsatro.feihuaclient.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.ChatActivity;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.utils.PopupUtils;
import com.jalsatro.feihuaclient.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the message tab's conversations and the chat screen, on the IM stand-in. */
public class ChatTest extends AppTestBase {

    @Before
    public void grantPermissions() {
        // These are granted before each test, so no chat or message screen stops at a permission
        // request for camera or storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void messageTabListsRefreshesOpensAndDeletes() {
        login();
        Activity main = launch(MainActivity.class);
        openMessageTab(main);
        // With no conversations, the only visible text is the empty placeholder.
        assertEquals("[暂无消息]", texts(main.findViewById(R.id.recycler_message_messages)));

        // A message from shop1 to user1 creates the conversation. idleFor gives the list's refresh
        // time to run before rows are read.
        EMChatManager.deliverTextMessage("shop1", "user1", "你好，沙发有货");
        idleFor(100);
        View row = row(main, 0);
        assertEquals("shop1", text(row, R.id.tv_messageList_name));
        assertEquals("你好，沙发有货", text(row, R.id.tv_messageList_latestMessage));
        // One delivered message, not yet read, gives an unread count of 1.
        assertEquals("1", text(row, R.id.tv_messageList_newMessageCount));
        assertFalse(text(row, R.id.tv_messageList_lastTime).isEmpty());

        // Tapping a row starts ChatActivity, passing the conversation's peer as the userId extra.
        row.performClick();
        idle();
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("shop1", chat.getStringExtra("userId"));

        // A long press opens a confirm dialog. Confirming deletes the conversation from the IM
        // client itself, not only from the list.
        row.performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idleFor(100);
        assertEquals("[暂无消息]", texts(main.findViewById(R.id.recycler_message_messages)));
        assertNull(EMClient.getInstance().chatManager().getConversation("shop1"));
    }

    @Test
    public void chatFromProductPageSendsAndShowsInMessageTab() {
        // The main screen is built with a controller before login, so it can be stopped while the
        // product page covers it and restarted afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        login();
        main.pause().stop();
        Activity product = launch(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", 1));
        click(product, R.id.frame_productDetail_contactService);
        // The contact-service button opens the popup held in PopupUtils.popupWindow. Its
        // online-service entry starts the chat.
        PopupUtils.popupWindow.getContentView().findViewById(R.id.tv_shopcenter_onlineservice).performClick();
        idle();

        Activity chat = launch(ChatActivity.class, nextStarted(product));
        assertEquals("与飞华家具工厂聊天中", text(chat.getWindow().getDecorView(), R.id.tv_title));
        View root = chat.getWindow().getDecorView();
        // find returns the first match, parent before children, so this relies on the input and
        // send button being the first EditText and Button in the chat screen.
        find(root, EditText.class).setText("这款沙发有现货吗");
        find(root, Button.class).performClick();
        idle();
        ListView messages = find(root, ListView.class);
        // Sending adds exactly one message row to the chat ListView.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("[这款沙发有现货吗]", texts(messages.getAdapter().getView(0, null, messages)));

        // back with the product page beneath: the chat just closes; the message tab shows the shop with the text
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        assertNull(nextStarted(chat));
        product.finish();
        // Restarting the main screen brings the message tab back, now listing the shop the message
        // was sent to.
        main.restart().resume();
        idle();
        openMessageTab(main.get());
        View row = row(main.get(), 0);
        assertEquals("飞华家具工厂", text(row, R.id.tv_messageList_name));
        assertEquals("这款沙发有现货吗", text(row, R.id.tv_messageList_latestMessage));
    }

    @Test
    public void logoutEndsImSoTheNextUserSeesOnlyTheirChats() {
        Activity main = launch(MainActivity.class);
        // Logging in after MainActivity has started is enough for the message tab to show the
        // delivered conversation.
        login();
        EMChatManager.deliverTextMessage("shop2", "user1", "订单已发货");
        idleFor(100);
        openMessageTab(main);
        assertEquals("订单已发货", text(row(main, 0), R.id.tv_messageList_latestMessage));

        // logout on the mine tab
        openTab(main, 3);
        click(main, R.id.tv_mine_logout);
        // Logout asks for confirmation; tv_confirm is looked up in the activity's own window.
        click(main, R.id.tv_confirm);
        assertFalse(EMClient.getInstance().isLoggedInBefore());

        // A second account logs in through the real login form. The IM client must now belong to
        // user2, so user1's conversation with shop2 is gone.
        Activity login = launch(LoginActivity.class);
        type(login, R.id.et_login_account, "13900139000");
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.tv_login_login);
        idleFor(100);
        openMessageTab(main);
        assertEquals("user2", EMClient.getInstance().getCurrentUser());
        assertEquals("[暂无消息]", texts(main.findViewById(R.id.recycler_message_messages)));
    }

    @Test
    public void failedImLoginEndsTheRefresh() {
        login();
        // Emptying the stored IM password makes the IM login during refresh fail.
        SpUtils.put(RuntimeEnvironment.getApplication(), "imPwd", "");  // stored IM credentials no longer valid
        Activity main = launch(MainActivity.class);
        openMessageTab(main);
        SmartRefreshLayout refresh = main.findViewById(R.id.smart_message_refresh);
        // autoRefresh returns true only when a refresh can start. A second true therefore means
        // the failed first refresh was finished, not left spinning.
        assertTrue(refresh.autoRefresh());
        idle();
        assertTrue("the failed refresh has finished", refresh.autoRefresh());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    /** No login here: Robolectric never destroys a finished LoginActivity, so it would still count as a live one. */
    @Test
    public void backFromAChatOpenedAloneStartsTheMainScreen() {
        // shop3 has no known name, so the title shows the raw userId.
        Activity chat = launch(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "shop3"));
        assertEquals("与shop3聊天中", text(chat.getWindow().getDecorView(), R.id.tv_title));
        chat.onBackPressed();
        idle();
        assertTrue(chat.isFinishing());
        // With nothing beneath the chat, back starts MainActivity before closing.
        assertEquals(MainActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
    }

    private static void openMessageTab(Activity main) {
        ((ViewGroup) main.findViewById(R.id.linear_main_switchers)).getChildAt(1).performClick();
        idleFor(100);
    }

    /** Row i of the message list, laid out. */
    private static View row(Activity main, int i) {
        return row(main.<RecyclerView>findViewById(R.id.recycler_message_messages), i);
    }

    /** The visible texts under view, laid out first when it is the message list. */
    private static String texts(View view) {
        // Only the RecyclerView needs laying out first; other views are read as they are.
        if (view instanceof RecyclerView) laidOut((RecyclerView) view);
        ArrayList<String> out = new ArrayList<>();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, ArrayList<String> out) {
        // An invisible view is skipped together with everything under it. Empty TextViews add
        // nothing, so an empty list with a placeholder yields just that placeholder.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the first view of the given type, checking each parent before its children, or
        // null if there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
