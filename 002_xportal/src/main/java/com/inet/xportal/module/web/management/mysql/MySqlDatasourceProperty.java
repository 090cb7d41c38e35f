/*
 * Pairs a MySQL connection with a MySQL command, built from either one host or a host-to-port map.
 * It serves them through the DatasourceProperty contract and reports fixed driver, JNDI and
 * Hibernate dialect strings.
 */
package com.inet.xportal.module.web.management.mysql;

import com.inet.xportal.module.web.management.DatabaseCommand;
import com.inet.xportal.module.web.management.DatabaseConnection;
import com.inet.xportal.module.web.management.DatasourceProperty;

import java.util.ArrayList;
import java.util.Map;

public class MySqlDatasourceProperty extends DatasourceProperty {

    private final DatabaseCommand command;

    private final DatabaseConnection connection;

    /**
     * Leaves both fields null, so getConnection and getCommand return null for an instance built
     * this way.
     */
    public MySqlDatasourceProperty() {
        connection = null;
        command = null;
    }

    public MySqlDatasourceProperty(String ip, int port, String username, String password) {
        this.connection = new MySqlConnection(ip, port, username, password);
        this.command = new MySqlCommand();
    }

    /**
     * Hosts and ports come from keySet and values of the same map, taken in its iteration order.
     * Because map keys are unique, each host appears once with a single port.
     */
    public MySqlDatasourceProperty(Map<String, Integer> hosts, String username, String password) {
        this.connection = new MySqlConnection(new ArrayList<String>(hosts.keySet()),
            new ArrayList<Integer>(hosts.values()), username, password);
        this.command = new MySqlCommand();
    }

    @Override
    public String getDriverName() {
        return "mysql-icloud-connector";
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
        return "org.hibernate.dialect.MySQL5InnoDBDialect";
    }
}
