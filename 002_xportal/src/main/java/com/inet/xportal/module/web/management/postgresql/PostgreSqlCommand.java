/*
 * Runs three administrative queries on a PostgreSQL server: one database's size in megabytes,
 * creating a database, and listing the non-template databases. No state is kept between calls.
 * Each call asks conn for a new connection. The catalog is bound as a parameter in the size query
 * and passes through quoteIdentifier before it goes into the CREATE text.
 */
package com.inet.xportal.module.web.management.postgresql;

import com.inet.xportal.module.web.management.DatabaseCommand;
import com.inet.xportal.module.web.management.DatabaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Issues PostgreSQL statements for the size, creation and listing of databases. Each method gets a
 * fresh connection from conn and closes the connection when done and the statement in finally.
 */
public class PostgreSqlCommand implements DatabaseCommand {

    /**
     * pg_database_size returns bytes, and integer division by 1024 twice truncates, so 5,767,168
     * bytes reads as 5.
     */
    @Override
    public int getSize(DatabaseConnection conn, String catalog) throws SQLException {
        PreparedStatement st = null;
        try (Connection connection = conn.getConnection()) {
            st = connection
                .prepareStatement("SELECT pg_database_size(?) / 1024 / 1024");
            st.setString(1, catalog);
            ResultSet result = st.executeQuery();
            return result.next() ? result.getInt(1) : 0;
        } finally {
            // Try-with-resources has already closed the connection by this point. Errors from
            // closing the statement are swallowed so they never replace the method's result or its
            // pending exception.
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    // Do noting
                }
            }
        }
    }

    @Override
    public int create(DatabaseConnection conn, String catalog) throws SQLException {
        Statement st = null;
        try (Connection connection = conn.getConnection()) {
            st = connection.createStatement();
            // A null catalog makes quoteIdentifier throw SQLException before anything executes.
            // The value returned is the update count the driver reports.
            return st.executeUpdate("CREATE DATABASE " + quoteIdentifier(catalog));
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    // Do noting
                }
            }
        }
    }

    @Override
    public List<String> list(DatabaseConnection conn) throws SQLException {
        List<String> databases = new ArrayList<String>();
        Statement st = null;
        try (Connection connection = conn.getConnection()) {
            st = connection.createStatement();
            // The datistemplate = false filter drops template databases such as template0 and
            // template1 from the list.
            ResultSet result = st.executeQuery("SELECT datname FROM pg_database WHERE datistemplate = false");
            if (result != null) {
                while (result.next()) {
                    databases.add(result.getString(1));
                }
            }
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    // Do noting
                }
            }
        }
        return databases;
    }

    /**
     * Turns a"b into "a""b", so an inner quote cannot end the identifier. Because the name is
     * quoted, it keeps its case instead of folding to lower case.
     */
    private static String quoteIdentifier(String name) throws SQLException {
        if (name == null) {
            throw new SQLException("Database name is required");
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

}
