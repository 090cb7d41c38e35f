/*
 * Tells a database server apart from an application server.
 */
package com.inet.xportal.module.web.data;

public enum ServerType {
    DATABASE,
    APPLICATION
}
