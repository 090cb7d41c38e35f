package com.inet.xportal.module.web.management;

/**
 * Driver, connection and commands of one kind of database server.
 */
public abstract class DatasourceProperty {

	public abstract String getDriverName();

	public abstract DatabaseConnection getConnection();

	public abstract DatabaseCommand getCommand();

	public abstract String jndiName(String poolName);

	public abstract String getHQLDialect();
}
