/*
 * Contract for reaching one database server over JDBC: a connection, its URL with or without a
 * catalog, and getExtention for a charset.
 */
package com.inet.xportal.module.web.management;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * JDBC access to a database server.
 */
public interface DatabaseConnection {

	Connection getConnection() throws SQLException;

	String getExtention(String charset);

	String getConnectionUrl();

	String getConnectionUrl(String catalog);
}
