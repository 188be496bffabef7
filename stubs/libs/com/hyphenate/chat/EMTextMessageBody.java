/* Stand-in for the Hyphenate (环信) IM SDK (com.hyphenate.chat): only the members this app calls. */
package com.hyphenate.chat;

public class EMTextMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
