package com.inet.xportal.xdb;

import com.mongodb.ServerAddress;

/**
 * Keys below name both Document fields and property suffixes after a prefix, e.g. database.host or
 * database2.port.
 */
public interface MongoDBConstant{
	
	/**
	 * <p>Nome do arquivo das configurações do MongoDB.</p>
	 * <p>File name of MongoDB configurations.</p>
	 */
	public static final String CONFIG_NAME = "mongodb.properties";
	
	/**
	 * <p>IP ou nome do servidor.</p>
	 * <p>IP or server name.</p>
	 */
	public static final String SERVER_NAME = ServerAddress.defaultHost();
	
	/**
	 * <p>Nome do banco de dados OBRIGATÓRIO, caso não seja informado.</p>
	 * <p>Name of the OBLIGATORY database, if not informed.</p>
	 */
	public static final String DATABASE_NAME = "xportal";
	
	/**
	 * <p>Porta de conexão do servidor do banco de dados.</p>
	 * <p>Port of connection of the database server.</p>
	 */
	public static final int PORT_DEFAULT = ServerAddress.defaultPort();

	/**
	 * <p>Habilitar o compartilmanto dos bancos de dados por nome.</p>
	 * <p>Enable database buffering by name.</p>
	 */
	public static final String SHARDING_ENABLED = "sharding";
	
	/**
	 * Set from an explicit source or from database.name; required by getConnection.
	 */
	public static final String DATABASE_PROPERTY = "dbname";
	
	public static final String CONTEXT_PROPERTY = "context";

	public static final String HOST_PROPERTY = "host";

	public static final String PORT_PROPERTY = "port";

	public static final String USERNAME_PROPERTY = "username";
	
	public static final String AUTHDB_PROPERTY = "authdb";

	public static final String PASSWORD_PROPERTY = "password";

	/**
	 * The pool and SSL keys below are read only for the primary "database." prefix.
	 */
	public static final String MAX_CONNECTION_IDLE = "maxConnectionIdle";

	public static final String MAX_CONNECTION_THREAD = "maxThreadsConnection";
	
	public static final String MIN_CONNECTION = "minConnection";

	public static final String MAX_CONNECTION = "maxConnection";
	
	public static final String SSL_INVALIDATE_ALLOWED = "sslInvalidHostNameAllowed";

	public static final String SSL_ENABLED = "sslEnabled";
	
	public static final String DEFAULT_DATABASE = "mongodb-local";
}
