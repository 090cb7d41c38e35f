/*
 * Holds the URL prefix of the spreadsheet JDBC driver and the class names of two reader
 * implementations.
 */
package com.inet.xportal.jdbc;

public interface DriverConstant {

    static final String URL_PREFIX_XLS = "jdbc:inetcloud:xls:";
    static final String POI_READER = "com.inet.xportal.jdbc.xls.POIReader";
    static final String IXL_READER = "com.inet.xportal.jdbc.xls.IXlsReader";

}
