package com.inet.xportal.pool;

/**
 * <p>Identifica, através do número total de conexões ativas uma instância informada.</p>
 * <p>Identifies, through the total number of active connections, an entered instance.</p>
 *
 */
public interface ActivedConnection{

	/**
	 * <p>Identify and return the number of active connections, upon request of a new connection.</p>
	 *
	 * @param source  source to resource that provides the connection
	 * @param increase number of resources
	 * @return number of active connections.
	 */
	public int acquired(String source, int increase);
}
