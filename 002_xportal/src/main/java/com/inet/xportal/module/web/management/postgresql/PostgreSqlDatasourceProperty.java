/*
 * Pairs a PostgreSQL connection with a PostgreSQL command, built from either one host or a
 * host-to-port map. It serves them through the DatasourceProperty contract and reports fixed
 * driver, JNDI and Hibernate dialect strings.
 */
package com.inet.xportal.module.web.management.postgresql;

import com.inet.xportal.module.web.management.DatabaseCommand;
import com.inet.xportal.module.web.management.DatabaseConnection;
import com.inet.xportal.module.web.management.DatasourceProperty;

import java.util.ArrayList;
import java.util.Map;

public class PostgreSqlDatasourceProperty extends DatasourceProperty {

    private final DatabaseCommand command;

    private final DatabaseConnection connection;

    /**
     * Leaves both fields null, so getConnection and getCommand return null for an instance built
     * this way.
     */
    public PostgreSqlDatasourceProperty() {
        connection = null;
        command = null;
    }

    public PostgreSqlDatasourceProperty(String ip, int port, String username, String password) {
        connection = new PostgreSqlConnection(ip, port, username, password);
        this.command = new PostgreSqlCommand();
    }

    /**
     * Ports are matched to hosts by the shared iteration order of keySet and values of one map. A
     * host can appear only once because map keys are unique.
     */
    public PostgreSqlDatasourceProperty(Map<String, Integer> hosts, String username, String password) {
        connection = new PostgreSqlConnection(new ArrayList<String>(hosts.keySet()),
            new ArrayList<Integer>(hosts.values()), username, password);
        this.command = new PostgreSqlCommand();
    }

    @Override
    public String getDriverName() {
        return "postgresql-icloud-connector";
    }

    @Override
    public DatabaseConnection getConnection() {
        return connection;
    }

    @Override
    public DatabaseCommand getCommand() {
        return command;
    }

    @Override
    public String jndiName(String poolName) {
        return "java:jboss/datasources/" + poolName;
    }

    @Override
    public String getHQLDialect() {
        return "org.hibernate.dialect.PostgreSQLDialect";
    }
}
