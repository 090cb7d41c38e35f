package com.inet.xportal.protocol.zalo;

/**
 * Kinds of message: LINK for a link card, STRING for plain text.
 */
public enum ZaloMessageType {

    /**
     * Type LINK
     */
    LINK,

    /**
     * Type STRING
     */
    STRING
}
