/*
 * Enumerates the six database engines this module can name, from MySQL through MongoDB.
 */
package com.inet.xportal.module.web.data;

public enum DataBaseType {
    MYSQL,
    POSTGRESQL,
    DB2,
    SQLSERVER,
    ORACLE,
    MONGODB
}
