/* Stand-in for the Hyphenate (环信) IM SDK (com.hyphenate.chat): each user's conversations kept in memory (in
 * the order they began); a sent message is stored in the sender's and the receiver's conversation; listeners
 * are told on the main thread. Only the members this app and the EaseUI stand-in call, plus the test hook
 * deliverTextMessage. */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager() {
    }

    /** The conversations of user (created empty). */
    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = store.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            store.put(user, map);
        }
        return map;
    }

    /** user's conversation with other (created empty). */
    private EMConversation conversation(String user, String other) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation c = map.get(other);
        if (c == null) {
            c = new EMConversation(other);
            map.put(other, c);
        }
        return c;
    }

    /** The current user's conversations are always in memory: nothing to load. */
    public void loadAllConversations() {
    }

    /** The current user's conversations by id; empty when logged out. */
    public Map<String, EMConversation> getAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<>(conversationsOf(user));
    }

    /** The current user's conversation with id, or null when there is none. */
    public EMConversation getConversation(String id) {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? null : conversationsOf(user).get(id);
    }

    /** Removes the conversation and its messages; false when there was none. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        String user = EMClient.getInstance().getCurrentUser();
        return user != null && conversationsOf(user).remove(id) != null;
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<EMMessageListener> listeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Stores the message in the current user's conversation with its receiver and, unread, in the receiver's
     * conversation with the current user; then on the main thread its status callback hears onSuccess and the
     * listeners onMessageChanged. Logged out, the status callback hears onError(201).
     */
    public void sendMessage(final EMMessage message) {
        final String user = EMClient.getInstance().getCurrentUser();
        if (user == null || !user.equals(message.getFrom())) {
            EMClient.post(new Runnable() {
                @Override
                public void run() {
                    if (message.statusCallback != null) {
                        message.statusCallback.onError(201, "User is not logged in");  // EMError.USER_NOT_LOGIN
                    }
                }
            });
            return;
        }
        conversation(user, message.getTo()).messages.add(message);
        if (!user.equals(message.getTo())) {
            EMMessage received = new EMMessage(user, message.getTo(), message.getBody());
            received.unread = true;
            conversation(message.getTo(), user).messages.add(received);
        }
        EMClient.post(new Runnable() {
            @Override
            public void run() {
                if (message.statusCallback != null) {
                    message.statusCallback.onSuccess();
                }
                for (EMMessageListener l : listeners()) {
                    l.onMessageChanged(message, null);
                }
            }
        });
    }

    /**
     * Test hook, not in the SDK: the IM service delivering a text message from one user to another, as when
     * the other side sends it. It is stored unread in to's conversation with from; when to is the user logged
     * in here, the message listeners get onMessageReceived on the main thread.
     */
    public static EMMessage deliverTextMessage(String from, String to, String text) {
        final EMChatManager manager = EMClient.getInstance().chatManager();
        final EMMessage message = new EMMessage(from, to, new EMTextMessageBody(text));
        message.unread = true;
        manager.conversation(to, from).messages.add(message);
        if (to.equals(EMClient.getInstance().getCurrentUser())) {
            EMClient.post(new Runnable() {
                @Override
                public void run() {
                    for (EMMessageListener l : manager.listeners()) {
                        l.onMessageReceived(Collections.singletonList(message));
                    }
                }
            });
        }
        return message;
    }
}
