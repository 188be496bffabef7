/* Stand-in for the Hyphenate (环信) IM SDK (com.hyphenate.chat): only the members this app calls. */
package com.hyphenate.chat;

public class EMOptions {
    boolean acceptInvitationAlways = true;

    public void setAcceptInvitationAlways(boolean value) {
        this.acceptInvitationAlways = value;
    }
}
