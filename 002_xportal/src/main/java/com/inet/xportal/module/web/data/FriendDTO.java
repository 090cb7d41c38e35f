/*
 * Chat contact row with presence, the last message text and time, and an unread count. Identity
 * rests on usercode alone, so sets and maps hold one entry per user whatever the other fields say.
 * Sorting puts the most recent chat first.
 */
package com.inet.xportal.module.web.data;

/**
 * A member a user can chat with. Friends are equal by usercode and sort by their last message, newest first.
 */
public class FriendDTO implements Comparable<FriendDTO> {

    private String usercode;
    private String fullname;
    private String type;
    private String message;
    private boolean online;
    /**
     * Boxed so the time may be missing; compareTo reads a missing time as 0, which puts such
     * friends after any friend with a positive time.
     */
    private Long lastmsg;
    private Integer unread;

    public FriendDTO() {
    }

    public FriendDTO(String usercode, String fullname, String type) {
        this.usercode = usercode;
        this.fullname = fullname;
        this.type = type;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public Long getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(Long lastmsg) {
        this.lastmsg = lastmsg;
    }

    public Integer getUnread() {
        return unread;
    }

    public void setUnread(Integer unread) {
        this.unread = unread;
    }

    @Override
    public int compareTo(FriendDTO o) {
        long mine = lastmsg == null ? 0L : lastmsg;
        long other = o.lastmsg == null ? 0L : o.lastmsg;
        if (mine != other) {
            // Reversed order: with times 200 and 100, the first friend answers -1, so the newer
            // chat sorts first.
            return mine > other ? -1 : 1;
        }
        // Equal times fall back to usercode order. String.valueOf turns a null usercode into
        // "null", so it sorts as that text instead of throwing.
        return String.valueOf(usercode).compareTo(String.valueOf(o.usercode));
    }

    @Override
    public boolean equals(Object obj) {
        // Two friends whose usercodes are both null are equal, since each becomes "null".
        return obj instanceof FriendDTO && String.valueOf(usercode).equals(String.valueOf(((FriendDTO) obj).usercode));
    }

    @Override
    public int hashCode() {
        return String.valueOf(usercode).hashCode();
    }

}
