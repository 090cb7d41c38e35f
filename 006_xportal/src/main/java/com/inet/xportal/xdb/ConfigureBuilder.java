/*
 * Turns MongoDB settings held in Properties into bson Documents and builds MongoDbConnection
 * objects from them. ConfigureBuilderManager keeps the default Properties, loaded from
 * mongodb.properties or, failing that, a host and port fallback, and setMongodbConfig can replace
 * them. configureBuilder reads the keys prefixed "database." into a main document and, when given
 * a list, adds one document per "database1.", "database2." group. keyCache derives a cache key
 * from host, port, context and database name, with a suffix telling whether extra member documents
 * exist.
 */
package com.inet.xportal.xdb;

import com.inet.base.db.SqlException;
import com.inet.base.util.StringUtils;
import com.inet.xportal.xdb.util.PropertyFileUtil;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.bson.Document;

public enum ConfigureBuilder{
	INSTANCE;

	private final ConfigureBuilderManager instance = new ConfigureBuilderManager();

	public ConfigureBuilderManager getInstance(){
		return instance;
	}

	/**
	 * Builds from the shared default Properties with source as the database name and no extra
	 * members.
	 */
	public Document documentDefault(String source){
		return getInstance().configureBuilder(source, getInstance().configDefault, null);
	}

	/**
	 * Rejects a connection whose name is empty, quoting the settings document as JSON in the
	 * message.
	 */
	public MongoDbConnection getConnection(String source, Document document, List<Document> documents) throws SqlException{
		MongoDbConnection connection = new MongoDbConnection(source, document, documents);
		if(!StringUtils.hasLength(connection.getName())){
			throw new SqlException("Database name is not set from " + document.toJson() + " configure.");
		}
		return connection;
	}
	
	/**
	 * The connection of the default settings (database "mongodb-local").
	 */
	public MongoDbConnection getConnection(){
		return getConnection(documentDefault("mongodb-local"), null);
	}

	/**
	 * The connection of the settings and extra replica members, named by their cache key.
	 */
	public MongoDbConnection getConnection(Document document, List<Document> documents){
		// The cache key becomes the connection's source.
		return getConnection(keyCache(document, documents), document, documents);
	}

	public String keyCache(Document document, List<Document> documents){
		/**
		 * <p>Identificação de cluster de banco de dados.</p>
		 * <p>Database cluster identification.</p>
		 */
		String isclouddb = (((null != documents) && (documents.size() > 0)) ? "Y" : "N");
		// Two settings equal in host, port, context and database still get different keys when
		// only one has members, for example the same values ending in -N and -Y.
		return PropertyFileUtil.configBuilder(
			configHost(document),
			configPort(document),
			document.getString(MongoDBConstant.CONTEXT_PROPERTY),
			document.getString(MongoDBConstant.DATABASE_PROPERTY)
		) + "-" + isclouddb;
	}

	/**
	 * A missing or empty host falls back to SERVER_NAME.
	 */
	public String configHost(Document document){
		String host = document.getString(MongoDBConstant.HOST_PROPERTY);
		if(!StringUtils.hasLength(host)){
			host = MongoDBConstant.SERVER_NAME;
		}
		return host;
	}

	/**
	 * The stored port may be an Integer or a String, so it is read through toString. Example:
	 * "27018" gives 27018, while "abc", "0", "-5" or no value at all give PORT_DEFAULT.
	 */
	public int configPort(Document document){
		int port = MongoDBConstant.PORT_DEFAULT;
		Object objectPort = document.get(MongoDBConstant.PORT_PROPERTY);
		if(objectPort != null){
			try{
				port = Integer.parseInt(objectPort.toString());
			}catch(Throwable e){
				port = MongoDBConstant.PORT_DEFAULT;
			}
			if(port <= 0){
				port = MongoDBConstant.PORT_DEFAULT;
			}
		}
		return port;
	}

	public class ConfigureBuilderManager{

		private Properties configDefault;

		private ConfigureBuilderManager(){
			// Loaded once when INSTANCE is first used; it stays shared until setMongodbConfig
			// replaces it.
			configDefault = defaultProperty();
		}

		/**
		 * The fallback has only host and port and no database.name, so the database name then has
		 * to come from the source argument.
		 */
		private Properties defaultProperty(){
			Properties configuration = PropertyFileUtil.loadProperty(MongoDBConstant.CONFIG_NAME);
			if(configuration == null){
				configuration = new Properties();
				configuration.setProperty("database.host", MongoDBConstant.SERVER_NAME);
				configuration.setProperty("database.port", MongoDBConstant.PORT_DEFAULT + "");
			}
			return configuration;
		}

		public Properties getProperty(){
			return configDefault;
		}

		public Document configureBuilder(String context){
			// Replaces the shared defaults with the file named by context before building, which
			// also changes what later calls use.
			setMongodbConfig(context);
			return configureBuilder("", getProperty(), null);
		}

		public Document configureBuilder(Properties configuration, List<Document> cloud){
			return configureBuilder("", configuration, cloud);
		}

		/**
		 * Null or empty Properties give null. A non-empty source wins over database.name. The main
		 * document is returned even without a host key, since mongoConfig's result is ignored for
		 * it. Members are read as database1, database2 and on until the first number with no host
		 * key: with database1.host and database3.host set, only database1 is added.
		 */
		public Document configureBuilder(String source, Properties configuration, List<Document> cloud){
			if((null == configuration) || configuration.isEmpty()){
				return null;
			}
			Document document = new Document();
			if(StringUtils.hasLength(source)){
				document.put(MongoDBConstant.DATABASE_PROPERTY, source);
			}else if(configuration.containsKey("database.name")){
				document.put(MongoDBConstant.DATABASE_PROPERTY, configuration.getProperty("database.name").trim());
			}

			mongoConfig(document, "database", true, configuration);

			if(null == cloud){
				return document;
			}

			int dynamic = 1;
			while(true){
				Document db = new Document();
				if(!mongoConfig(db, "database" + dynamic, false, configuration)){
					return document;
				}
				// Each member is tagged with source as given, not with database.name.
				db.put(MongoDBConstant.DATABASE_PROPERTY, source);
				cloud.add(db);
				dynamic++;
			}
		}


		/**
		 * A missing file or any failure falls back to defaultProperty, which reads
		 * mongodb.properties again.
		 */
		public void setMongodbConfig(String context){
			try{
				configDefault = PropertyFileUtil.loadProperty(context);
				if(null == configDefault){
					configDefault = defaultProperty();
				}
			}catch(Throwable e){
				configDefault = defaultProperty();
			}
		}

		/**
		 * Returns true only when key.host is set. A non-numeric port or pool size makes
		 * Integer.parseInt throw NumberFormatException out to the caller.
		 */
		private boolean mongoConfig(Document document,
			String key,
			boolean strict, 
			Properties configuration){
			boolean verify = false;

			if((null == configuration) || configuration.isEmpty()){
				return verify;
			}

			if(configuration.containsKey(key + "." + MongoDBConstant.HOST_PROPERTY)){
				verify = true;
				document.put(MongoDBConstant.HOST_PROPERTY, configuration.getProperty(key + "." + MongoDBConstant.HOST_PROPERTY).trim());
			}

			if(configuration.containsKey(key + "." + MongoDBConstant.PORT_PROPERTY)){
				document.put(MongoDBConstant.PORT_PROPERTY, Integer.parseInt(configuration.getProperty(key + "." + MongoDBConstant.PORT_PROPERTY)));
			}else{
				document.put(MongoDBConstant.PORT_PROPERTY, MongoDBConstant.PORT_DEFAULT);
			}

			// Credentials are stored only when both username and password are non-empty after
			// trimming, and authdb only with them.
			if(configuration.containsKey(key + "." + MongoDBConstant.USERNAME_PROPERTY)){
				String username = configuration.getProperty(key + "." + MongoDBConstant.USERNAME_PROPERTY).trim();
				if(StringUtils.hasLength(username)){
					if(configuration.containsKey(key + "." + MongoDBConstant.PASSWORD_PROPERTY)){
						String password = configuration.getProperty(key + "." + MongoDBConstant.PASSWORD_PROPERTY).trim();
						if(StringUtils.hasLength(password)){
							try{
								Object[] secretKey = TrippleDesUtil.getCipher("REPLACE_WITH_3DES_KEY_24");
								// If decryption throws, the configured text is kept as the
								// password.
								password = TrippleDesUtil.decrypt((Cipher)secretKey[0], (SecretKey)secretKey[1], password);
							}catch(Throwable e){
							}

							document.put(MongoDBConstant.USERNAME_PROPERTY, username);
							document.put(MongoDBConstant.PASSWORD_PROPERTY, password);

							if(configuration.containsKey(key + "." + MongoDBConstant.AUTHDB_PROPERTY)){
								String authdb = configuration.getProperty(key + "." + MongoDBConstant.AUTHDB_PROPERTY).trim();
								if(StringUtils.hasLength(authdb)){
									document.put(MongoDBConstant.AUTHDB_PROPERTY, authdb);
								}
							}
						}
					}
				}
			}

			// Pool sizes and SSL flags are read only for the main document, not for members.
			// Boolean.parseBoolean turns anything but "true", in any case, into false.
			if(strict){
				if(configuration.containsKey(key + "." + MongoDBConstant.MAX_CONNECTION)){
					document.put(MongoDBConstant.MAX_CONNECTION, Integer.parseInt(configuration.getProperty(key + "." + MongoDBConstant.MAX_CONNECTION)));
				}

				if(configuration.containsKey(key + "." + MongoDBConstant.MAX_CONNECTION_IDLE)){
					document.put(MongoDBConstant.MAX_CONNECTION_IDLE, Integer.parseInt(configuration.getProperty(key + "." + MongoDBConstant.MAX_CONNECTION_IDLE)));
				}

				if(configuration.containsKey(key + "." + MongoDBConstant.MAX_CONNECTION_THREAD)){
					document.put(MongoDBConstant.MAX_CONNECTION_THREAD, Integer.parseInt(configuration.getProperty(key + "." + MongoDBConstant.MAX_CONNECTION_THREAD)));
				}

				if(configuration.containsKey(key + "." + MongoDBConstant.MIN_CONNECTION)){
					document.put(MongoDBConstant.MIN_CONNECTION, Integer.parseInt(configuration.getProperty(key + "." + MongoDBConstant.MIN_CONNECTION)));
				}

				if(configuration.containsKey(key + "." + MongoDBConstant.SSL_ENABLED)){
					document.put(MongoDBConstant.SSL_ENABLED, Boolean.parseBoolean(configuration.getProperty(key + "." + MongoDBConstant.SSL_ENABLED)));
				}

				if(configuration.containsKey(key + "." + MongoDBConstant.SSL_INVALIDATE_ALLOWED)){
					document.put(MongoDBConstant.SSL_INVALIDATE_ALLOWED, Boolean.parseBoolean(configuration.getProperty(key + "." + MongoDBConstant.SSL_INVALIDATE_ALLOWED)));
				}
			}

			return verify;
		}
	}
}
