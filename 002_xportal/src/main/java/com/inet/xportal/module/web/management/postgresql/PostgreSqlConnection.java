package com.inet.xportal.module.web.management.postgresql;

import com.inet.xportal.module.web.management.DatabaseConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;

/**
 * Builds jdbc:postgresql URLs from parallel host and port lists. Entry i of hosts pairs with entry
 * i of ports, so ports must be at least as long as hosts.
 */
public class PostgreSqlConnection implements DatabaseConnection {

    private final List<String> hosts = new ArrayList<String>();
    private final List<Integer> ports = new ArrayList<Integer>();
    private final String username;
    private final String password;

    public PostgreSqlConnection(String ip, int port, String username, String password) {
        this.hosts.add(ip);
        this.ports.add(port);
        this.username = username;
        this.password = password;
    }

    public PostgreSqlConnection(List<String> ips, List<Integer> ports, String username, String password) {
        this.hosts.addAll(ips);
        this.ports.addAll(ports);
        this.username = username;
        this.password = password;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Credentials are passed to the driver separately from the host list.
        return DriverManager.getConnection(getConnectionUrl(), username, password);
    }

    @Override
    public String getExtention(String charset) {
        // Parameters here are joined with the entity &amp; rather than a bare &. A null or empty
        // charset falls back to utf8_general_ci.
        return "?useUnicode=true&amp;connectionCollation="
            + (StringUtils.hasLength(charset) ? charset : "utf8_general_ci")
            + "&amp;characterSetResults=utf8&amp;characterEncoding=utf8";
    }

    @Override
    public String getConnectionUrl() {
        String hosts = "";
        String sep = "";
        for(int i = 0; i < this.hosts.size(); i++) {
            hosts += sep + String.format("%s:%d", this.hosts.get(i), this.ports.get(i));
            sep = ",";
        }
        return "jdbc:postgresql://" + hosts + "/";
    }

    @Override
    public String getConnectionUrl(String catalog) {
        // The catalog lands directly after the trailing "/" of the host list.
        return getConnectionUrl() + catalog + getExtention(null);
    }

}
