package com.inet.xportal.unifiedpush.data;

/**
 * All actions enum for recipient object
 */
public enum TodoActionType {

    CREATE,
    MODIFY,
    REMOVE
}
