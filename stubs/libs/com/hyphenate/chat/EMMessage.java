/* Stand-in for the Hyphenate (环信) IM SDK (com.hyphenate.chat): text messages only (the only kind this app
 * sends or shows); only the members this app and the EaseUI stand-in call. */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMMessage {
    private final String from;
    private final String to;
    private final EMTextMessageBody body;
    private final long msgTime = System.currentTimeMillis();
    boolean unread;
    EMCallBack statusCallback;

    EMMessage(String from, String to, EMTextMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    /** A text message from the current user to username. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, new EMTextMessageBody(content));
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    /** Milliseconds since the epoch. */
    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** Told on the main thread whether sendMessage delivered the message. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }
}
