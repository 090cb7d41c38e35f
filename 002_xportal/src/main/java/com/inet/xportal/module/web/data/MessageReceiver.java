/*
 * Pairs a user code with whether that user still has the message unread; both values are fixed at
 * construction and cannot change.
 */
package com.inet.xportal.module.web.data;

public class MessageReceiver {
    private final String usercode;
    private final boolean unread;

    public  MessageReceiver(String usercode, boolean unread) {
        this.usercode = usercode;
        this.unread = unread;
    }

    public String getUsercode() {
        return usercode;
    }

    public boolean isUnread() {
        return unread;
    }
}
