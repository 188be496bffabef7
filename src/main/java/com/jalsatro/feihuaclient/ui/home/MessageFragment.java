/*
 * Shows the signed-in user's chat conversations in a pull-to-refresh list and keeps the list
 * current. Initial load, pull-to-refresh and a ProductBean event all go through connectAndLoad. If
 * the chat client is already connected and logged in, connectAndLoad reads the conversations
 * directly; otherwise it first logs in with the UserSession credentials. refreshConversations is
 * the one place that registers the message listener, refills the shared conversation list,
 * attaches the adapter and ends the refresh spinner, and each incoming message runs it again on
 * the main thread. A CategoryBean or LogoutEvent logs the chat client out, and onDestroy undoes
 * the listener and EventBus registrations.
 */
package com.jalsatro.feihuaclient.ui.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.message.MessageListAdapter;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.event.LogoutEvent;
import com.jalsatro.feihuaclient.bean.CategoryBean;
import com.jalsatro.feihuaclient.bean.ProductBean;
import com.jalsatro.feihuaclient.callback.FragmentLifecycle;
import com.jalsatro.feihuaclient.decoration.BottomSpaceDecoration;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment implements FragmentLifecycle, OnRefreshListener {
    private View statusBarView;
    private View rootView;
    private RecyclerView messageList;
    private LinearLayoutManager  layoutManager;
    private SmartRefreshLayout refreshLayout;
    private MessageListAdapter adapter;
    /**
     * Shared backing list, cleared and refilled on every refresh and then handed to the adapter
     * through replaceData.
     */
    private List<EMConversation> conversations=new ArrayList<>();
    /**
     * Only onMessageReceived acts; the other callbacks are left empty. It is added in
     * refreshConversations and removed in onDestroy.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            //收到消息
            // The IM library calls back on its own thread; the list and views change on the main
            // thread.
            CommonUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshConversations();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            //收到透传消息
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
            //收到已读回执
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
            //收到已送达回执
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
            //消息被撤回
        }

        @Override
        public void onMessageChanged(EMMessage message, Object o) {
            //消息状态变动
        }
    };

    @Override
    public View createContentView() {

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_message, null);
        statusBarView = rootView.findViewById(R.id.fake_statusbar_view);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.color999999));
        messageList = rootView.findViewById(R.id.recycler_message_messages);
        refreshLayout = rootView.findViewById(R.id.smart_message_refresh);
        messageList.setFocusable(false);
        layoutManager = new LinearLayoutManager(context);
        messageList.setLayoutManager(layoutManager);
        // Adds 1dp of space below each conversation row.
        messageList.addItemDecoration(new BottomSpaceDecoration(DimenUtils.dpToPx(context,1)));
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is used; load-more is turned off.
        refreshLayout.setEnableLoadmore(false);
        // Paired with the unregister call in onDestroy, so that events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void loadData() {
        // When the user is not logged into the app, no chat login is attempted and the list stays
        // empty.
        if (UserSession.isLoggedIn()) {
            connectAndLoad();

        }
    }

    @Override
    public void setData(BaseModel ob) {

    }

    private void connectAndLoad() {
        // Both checks must pass to skip login; a client that is connected but was never logged in
        // still goes through login.
        if (EMClient.getInstance().isConnected() && EMClient.getInstance().isLoggedInBefore()) {
            //已连接且登录成功，直接加载本地的会话
            CommonUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshConversations();
                }
            });

        } else {
            //没有连接im或未登录，先连接并登录
            EMClient.getInstance().login(UserSession.getImName(), UserSession.getImPwd(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    CommonUtils.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Loads the stored conversations before refreshConversations reads
                                // them. An exception here is only printed, refreshConversations is
                                // skipped, and the spinner keeps running.
                                EMClient.getInstance().chatManager().loadAllConversations();
                                refreshConversations();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void onError(int i, String s) {
                    // A failed login ends the refresh; the next refresh or event tries again.
                    CommonUtils.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                        }
                    });

                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }

    /**
     * 从缓存中获取会话列表,并刷新数据
     */
    private void refreshConversations() {
        try {
            if (EMClient.getInstance() != null) {
                EMChatManager chatManager = EMClient.getInstance().chatManager();
                if (chatManager != null) {
                    // Registered on each refresh, which also covers onStart, so incoming messages
                    // trigger a reload.
                    EMClient.getInstance().chatManager().addMessageListener(messageListener);
                    conversations.clear();
                    // Takes the values of the conversation map, so rows follow the map's iteration
                    // order.
                    conversations.addAll(chatManager.getAllConversations().values());
                    // The adapter is built once and then reused; setListener passes this fragment
                    // to it.
                    if (adapter == null) {
                        adapter = new MessageListAdapter(context);
                        adapter.setListener(MessageFragment.this);
                    }

                    // Attaches the adapter only the first time, so later refreshes just replace
                    // its data.
                    if (messageList.getAdapter() == null) {
                        messageList.setAdapter(adapter);

                    }
                    CommonUtils.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.replaceData(conversations);
                        }
                    });
                }
                // Ends the spinner even when chatManager is null, but not when getInstance returns
                // null.
                refreshLayout.finishRefresh();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseModel ob){
        // A ProductBean triggers a fresh connect and load.
        if (ob instanceof ProductBean){
            connectAndLoad();
        }

        // MineFragment posts CategoryBean after a server logout succeeds, so the chat session ends
        // here too; logout runs only if the client was ever logged in or is connected.
        if (ob instanceof CategoryBean||ob instanceof LogoutEvent){
            //用户注销后退出im登录
            if(EMClient.getInstance().isLoggedInBefore()||EMClient.getInstance().isConnected()) {
                EMClient.getInstance().logout(true);
            }
        }

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        connectAndLoad();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in refreshConversations, then drops the EventBus registration
        // made in createContentView.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        //再次监听
        if (UserSession.isLoggedIn()) {
            refreshConversations();
        }
    }


    @Override
    public void refreshData() {
        // Reads local conversations only; unlike onRefresh, it never attempts a login.
        refreshConversations();
    }
}
