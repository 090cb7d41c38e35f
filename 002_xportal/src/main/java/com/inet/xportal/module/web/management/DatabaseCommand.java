package com.inet.xportal.module.web.management;

import java.sql.SQLException;
import java.util.List;

/**
 * Database statements run on a database server: size in MB, creation and listing of databases.
 */
public interface DatabaseCommand {

	int getSize(DatabaseConnection conn, String catalog) throws SQLException;

	int create(DatabaseConnection conn, String catalog) throws SQLException;

	List<String> list(DatabaseConnection conn) throws SQLException;
}
