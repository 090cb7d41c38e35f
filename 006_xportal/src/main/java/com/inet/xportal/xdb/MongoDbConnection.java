/*
 * Turns a settings Document into one MongoClientSettings with the primary host, optional replica
 * hosts, pool limits, SSL flags and an optional credential. The same settings serve two kinds of
 * clients. connection() builds a new client for each pooled connection. get() and getGridFs()
 * share one lazily created client, and getMongoClient() keeps a separate legacy-API client.
 * close() releases both held clients, and a later call to an accessor creates them again.
 */
package com.inet.xportal.xdb;

import com.inet.base.db.Messages;
import com.inet.base.db.SqlException;
import com.inet.base.util.StringUtils;
import com.inet.xportal.pool.ActivedConnection;
import com.inet.xportal.pool.PooledFactory;
import com.inet.xportal.xdb.codecs.Decimal128CodecProvider;
import com.inet.xportal.xdb.util.CommonUtil;
import com.mongodb.DB;
import com.mongodb.DBObjectCodecProvider;
import com.mongodb.DBRefCodecProvider;
import com.mongodb.DocumentToDBRefTransformer;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.codecs.GridFSFileCodecProvider;
import com.mongodb.client.model.geojson.codecs.GeoJsonCodecProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bson.codecs.BsonValueCodecProvider;
import org.bson.codecs.DocumentCodecProvider;
import org.bson.codecs.IterableCodecProvider;
import org.bson.codecs.MapCodecProvider;
import org.bson.codecs.ValueCodecProvider;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;

public class MongoDbConnection extends AbstractDbConnection<MongoDatabase> implements PooledFactory<DbConnectionImpl> {

	/**
	 * Codec providers shared by every client built here, including the legacy client;
	 * fromProviders asks each provider in list order and the first codec found for a class wins.
	 */
	public static final CodecRegistry 	DEFAULT_CODEC_REGISTRY = CodecRegistries.fromProviders(Arrays.<CodecProvider>asList(
			new ValueCodecProvider(),
            new BsonValueCodecProvider(),
            new DBRefCodecProvider(),
            new DBObjectCodecProvider(),
            new GeoJsonCodecProvider(),
            new Decimal128CodecProvider(),
            new DocumentCodecProvider(new DocumentToDBRefTransformer()),
            new IterableCodecProvider(new DocumentToDBRefTransformer()),
            new MapCodecProvider(new DocumentToDBRefTransformer()),
            new GridFSFileCodecProvider()
                ));
	
	private final String configName;
	private final MongoClientSettings options;
	private final List<Document> replicas;
	/** The clients of the direct accessors (get(), getMongoClient()); pooled connections have their own. */
	private MongoClient client;
	private com.mongodb.MongoClient legacyClient;
	 
	@SuppressWarnings("deprecation")
	public MongoDbConnection(String configName, Document setting, List<Document> replicas) {
		// The database name and context come from the "dbname" and "context" keys; the same name
		// is the authentication database fallback and the target of get(), getDB() and dbSize().
		super(setting.getString("dbname"), setting.getString("context"), setting);
		MongoClientSettings.Builder builder = MongoClientSettings.builder().codecRegistry(DEFAULT_CODEC_REGISTRY)
				.applyToClusterSettings(cluster -> {
					List<ServerAddress> address = new ArrayList<>();
					// The configured primary host always comes first in the host list, and replica
					// entries follow in their list order; each replica document needs a "host"
					// string and an integer "port", since the port is unboxed.
					address.add(new ServerAddress(
							ConfigureBuilder.INSTANCE.configHost(setting), 
							ConfigureBuilder.INSTANCE.configPort(setting)));
					if(replicas != null && replicas.size() > 0) {
						for(Document doc : replicas) {
							address.add(new ServerAddress(doc.getString("host"), doc.getInteger("port")));
						}
					}
					cluster.hosts(address);
				})
				.applyToConnectionPoolSettings(pool -> {
					// Idle time defaults to 30000 ms, max pool size to 64 and min pool size to 0
					// when the keys are absent from the settings.
					pool.maxConnectionIdleTime(CommonUtil.greaterThanDefault(setting.getInteger("maxConnectionIdle", 30000), 30000), TimeUnit.MILLISECONDS);
					pool.maxSize(setting.getInteger("maxConnection", 64));
					pool.minSize(CommonUtil.greaterThanDefault(setting.getInteger("minConnection", 0), 0));
				})
				.applyToSslSettings(ssl -> {
					// SSL and invalid host names stay off unless the settings set them to true.
					ssl.enabled(setting.getBoolean("sslEnabled", false));
					ssl.invalidHostNameAllowed(setting.getBoolean("sslInvalidHostNameAllowed", false));
				});
		
		// A credential is added only when "username" is present and non-empty; "password" must
		// then be present too, and the source database is "authdb" if given, else this
		// connection's database.
		if(setting.containsKey("username")) {
			String user = setting.getString("username");
			if(StringUtils.hasLength(user)) {
				String password = setting.getString("password");
				builder.credential(MongoCredential.createCredential(
						user, 
						(setting.containsKey("authdb") 
						?  setting.getString("authdb")
							: super.getName()), 
						password.toCharArray()));
			}
		}
		
		this.configName = configName; // Load configure name
		this.replicas = replicas;
		// Retryable writes are off and write concern is majority for every client built from these
		// options, pooled or held.
		this.options = builder.retryWrites(false).writeConcern(WriteConcern.MAJORITY).build();

	}
	
	@Override
	public final DbConnectionImpl connection(ActivedConnection parent) {
		// Each pooled connection gets a brand-new client from connect(), with the config name
		// carried along for later transaction lookup.
		return new DbConnectionImpl(connect(), parent, super.getName(), this.configName);
	}

	@Override
	public MongoDatabase get(MongoClient client) {
		return client.getDatabase(super.getName());
	}
	
	@Override
	public String getConfigName() {
		return configName;
	}
	
	/**
	 * <b>connect</b>
     * MongoClients create connection Mongodb.
     * @return MongoClient
     * @throws SqlException
     */		
	private MongoClient connect() throws SqlException {
		// Any failure while creating the client, not only driver exceptions, is wrapped in
		// SqlException with a message naming this config.
		try {return MongoClients.create(this.options);
		} catch (Throwable ex) {
			throw new SqlException(MessageFormat.format(Messages.error_connect_to_server, configName), ex);
		}
	}

	/**
	 * The extra replica set members given with the settings.
	 */
	public List<Document> replication() {
		return replicas;
	}

	/**
	 * The database of this connection, on a client held until {@link #close()}.
	 */
	public synchronized MongoDatabase get() {
		// Synchronized lazy creation, so concurrent callers share one client until close() clears
		// it.
		if (client == null) {
			client = connect();
		}
		return get(client);
	}

	/**
	 * A legacy-API client with the same hosts, credential and write settings, held until {@link #close()}.
	 */
	public synchronized com.mongodb.MongoClient getMongoClient() {
		if (legacyClient == null) {
			MongoCredential credential = options.getCredential();
			// The legacy client copies hosts, credential, write concern and SSL flags from the
			// built options; the pool settings are not passed over.
			legacyClient = new com.mongodb.MongoClient(options.getClusterSettings().getHosts(),
					credential == null ? Collections.<MongoCredential>emptyList() : Collections.singletonList(credential),
					MongoClientOptions.builder().codecRegistry(DEFAULT_CODEC_REGISTRY).retryWrites(false)
							.writeConcern(options.getWriteConcern())
							.sslEnabled(options.getSslSettings().isEnabled())
							.sslInvalidHostNameAllowed(options.getSslSettings().isInvalidHostNameAllowed()).build());
		}
		return legacyClient;
	}

	@SuppressWarnings("deprecation")
	public DB getDB() {
		return getMongoClient().getDB(super.getName());
	}

	/**
	 * The GridFS bucket (default name) of the named database.
	 */
	public synchronized GridFSBucket getGridFs(String dbName) {
		// Uses the same held client as get(), so dbName may name a database other than this
		// connection's; each call returns a new bucket object.
		if (client == null) {
			client = connect();
		}
		return GridFSBuckets.create(client.getDatabase(dbName));
	}

	/**
	 * The data size in bytes from the dbStats command; 0 when it gives none.
	 */
	public long dbSize() {
		// dataSize is read as any Number, so Integer, Long or Double values all convert; a missing
		// or non-numeric value yields 0.
		Object size = get().runCommand(new Document("dbStats", 1)).get("dataSize");
		return size instanceof Number ? ((Number) size).longValue() : 0L;
	}

	/**
	 * Closes the held clients.
	 */
	public synchronized void close() {
		// Fields are reset to null so the next get(), getGridFs() or getMongoClient() call opens a
		// fresh client.
		if (client != null) {
			client.close();
			client = null;
		}
		if (legacyClient != null) {
			legacyClient.close();
			legacyClient = null;
		}
	}
}
