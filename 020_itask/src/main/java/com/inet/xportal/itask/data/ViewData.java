/*
 * Plain serializable bean holding userCode, userName and a long viewDate. The strings stay null
 * and viewDate stays 0 until set, and TaskNote keeps these objects in its views list.
 */
package com.inet.xportal.itask.data;

import java.io.Serializable;

/**
 * Who read a comment and when.
 */
public class ViewData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userCode;
    private String userName;
    /**
     * There is no equals override, so in TaskNote's views list two entries for the same user are
     * distinct objects.
     */
    private long viewDate;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getViewDate() {
        return viewDate;
    }

    public void setViewDate(long viewDate) {
        this.viewDate = viewDate;
    }
}
