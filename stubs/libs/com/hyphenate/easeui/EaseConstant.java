/* Stand-in for EaseUI (com.hyphenate.easeui), Hyphenate's UI kit: only the members used here. */
package com.hyphenate.easeui;

public class EaseConstant {
    /** The argument naming the other user of a chat. */
    public static final String EXTRA_USER_ID = "userId";
}
