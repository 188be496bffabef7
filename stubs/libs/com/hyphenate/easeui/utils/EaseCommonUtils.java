/* Stand-in for EaseUI (com.hyphenate.easeui), Hyphenate's UI kit: only the members this app calls. */
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;

public class EaseCommonUtils {

    /** The text a conversation list shows for the message (messages here are text only). */
    public static String getMessageDigest(EMMessage message, Context context) {
        return message.getBody().getMessage();
    }
}
