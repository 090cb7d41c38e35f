package com.inet.base.db;

/**
 * Message texts of the data store (MessageFormat patterns).
 */
public class Messages {

    /** {0}: the name of the connection configuration. */
    public static final String error_connect_to_server = "Could not connect to the database server of {0}";
}
