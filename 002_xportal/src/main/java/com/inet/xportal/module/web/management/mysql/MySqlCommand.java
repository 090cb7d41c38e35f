/*
 * Runs three administrative queries on a MySQL server: a schema's size in megabytes, creating a
 * schema, and listing all schemas. No state is kept between calls. Each call asks conn for a new
 * connection. The catalog is bound as a parameter in the size query and passes through
 * quoteIdentifier before it goes into the CREATE text.
 */
package com.inet.xportal.module.web.management.mysql;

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
 * Issues MySQL statements for the size, creation and listing of databases. Each method gets a
 * fresh connection from conn and closes the connection when done and the statement in finally.
 */
public class MySqlCommand implements DatabaseCommand {

    /**
     * Divides the summed data and index bytes by 1024 twice, so 3,145,728 bytes reads as 3. A
     * schema without tables sums to NULL, which getInt returns as 0.
     */
    @Override
    public int getSize(DatabaseConnection conn, String catalog) throws SQLException {
        PreparedStatement st = null;
        try (Connection connection = conn.getConnection()) {
            st = connection
                .prepareStatement("SELECT SUM(data_length + index_length ) / 1024 / 1024 FROM information_schema.TABLES WHERE table_schema = ?");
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
            // A null catalog makes quoteIdentifier throw SQLException before the statement
            // executes. The value returned is the update count the driver reports.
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
            ResultSet result = st.executeQuery("SHOW DATABASES;");
            if (result != null) {
                // The first column of each row is one schema name. No rows gives an empty list,
                // never null.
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
     * Turns a`b into `a``b`, so a backtick inside the name cannot end the identifier.
     */
    private static String quoteIdentifier(String name) throws SQLException {
        if (name == null) {
            throw new SQLException("Database name is required");
        }
        return "`" + name.replace("`", "``") + "`";
    }

}
