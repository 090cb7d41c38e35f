/*
 * A MongoDB store for one named collection: it turns entity objects of type S into Documents and
 * back through the converter, and covers index building, reads, aggregation joins, updates and
 * GridFS file storage. Every database operation opens a connection through the container built in
 * the constructor, may obtain a ClientSession with aquireTx, and closes the connection in a
 * finally block. When an IllegalStateException reports that the state should be open,
 * reinitialized marks the connection durty and the loop tries again, up to three times. Writes are
 * bracketed by tx(con).start, commit and rollback. Reads build either a find cursor or an
 * aggregation pipeline from a QueryImpl, with an optional count pass. Joins use $lookup stages, a
 * nested location-to-place merge for geospatial stores, or a temporary collection filled document
 * by document.
 */
package com.inet.xportal.xdb.business;

import com.inet.base.db.SqlException;
import com.inet.base.db.nosql.mongo.MongoDbObject;
import com.inet.base.util.StringUtils;
import com.inet.xportal.connection.CloudDBContainer;
import com.inet.xportal.transaction.TxBase;
import com.inet.xportal.xdb.ConfigureBuilder;
import com.inet.xportal.xdb.DbConnectionImpl;
import com.inet.xportal.xdb.MongoDBFactoryManager;
import com.inet.xportal.xdb.MongoPoolManager;
import com.inet.xportal.xdb.MongoStateAbstraction;
import com.inet.xportal.xdb.MongoStateContainer;
import com.inet.xportal.xdb.MongoTxAbstraction;
import com.inet.xportal.xdb.convertor.BaseDbConvertor;
import com.inet.xportal.xdb.data.CountGroup;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.BaseDB;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.FilterOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.JoinOn;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.CommonUtil;
import com.inet.xportal.xdb.util.JSONUtil;
import com.inet.xportal.xdb.util.PropertyFileUtil;
import com.inet.xportal.xdb.util.QueryUtil;
import com.mongodb.BasicDBList;
import com.mongodb.CursorType;
import com.mongodb.DBObject;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.ClientSession;
import com.mongodb.client.DistinctIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MapReduceIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSDownloadStream;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.UpdateOptions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Base MongoDB store for a single collection.</p>
 */
public class BaseDBStore<S extends BaseDB> implements DBStore<S>  {
  protected static final Logger logger = LoggerFactory.getLogger( BaseDBStore.class );
  /**
   * Constant <code>ID_KEY="_id"</code>
   */
  public static final String ID_KEY = "_id";
  /**
   * Turns raw result Documents back into S instances; the overloads without an explicit convertor
   * pass this one to SearchResult.
   */
  protected final BaseDbConvertor<S> converter;
  /**
   * The collection name read by getCollection on every call, so setName changes which collection
   * later operations touch; the database name is not recomputed.
   */
  private String name;
  private final String dbname;
  /**
   * Switches ensureIndex to building 2dsphere indexes and sends query and the single-join lookups
   * through their geospatial branches.
   */
  private final boolean geospatial;
  /**
   * Key for a default configuration; a null or empty value, or one unknown to
   * MongoDBFactoryManager, falls back to the "mongodb-local" defaults.
   */
  private final String factory;
  /**
   * Explicit connection settings; null in the factory-only constructors, and when present it takes
   * precedence over factory in databaseName, clusterName and mongoDbOpen.
   */
  private final Document config;
  /**
   * Private copy of the replica entries, or null; mongoDbOpen substitutes an empty list for null,
   * while clusterName passes it as it is.
   */
  private final List<Document> replication;
  /**
   * Connection lifecycle adapter created once per store by container(this); it owns the per-store
   * connection state used by open, close, aquireTx and tx.
   */
  private final CloudDBContainer<DbConnectionImpl, ClientSession> container;

  /**
   * <p>Constructor for BaseDBStore.</p>
   *
   * @param converter a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param name a {@link java.lang.String} object.
   */
  protected BaseDBStore(BaseDbConvertor<S> converter, String name) {
    // An empty factory and a null config make every lookup of settings resolve to the
    // "mongodb-local" defaults.
    this( "", converter, name );
  }

  /**
   * <p>Constructor for BaseDBStore.</p>
   *
   * @param factory a {@link java.lang.String} object.
   * @param converter a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param name a {@link java.lang.String} object.
   */
  protected BaseDBStore(String factory, BaseDbConvertor<S> converter, String name) {
    this( factory, converter, name, false );
  }

  /**
   * <p>Constructor for BaseDBStore.</p>
   *
   * @param factory a {@link java.lang.String} object.
   * @param converter a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param name a {@link java.lang.String} object.
   * @param geospatial a boolean.
   */
  protected BaseDBStore(String factory, BaseDbConvertor<S> converter, String name, boolean geospatial) {
    super();
    this.factory = factory;
    // Keeping config null makes databaseName, clusterName and mongoDbOpen take the factory path.
    this.config = null;
    this.replication = null;
    this.converter = converter;
    this.name = name;
    this.geospatial = geospatial;
    // container(this) runs inside the constructor, so a subclass override of container runs before
    // that subclass's own field initializers have run.
    this.container = container(this);
    // Computed once and cached; it depends on config and factory, so both must be set before this
    // line.
    this.dbname = databaseName();
  }

  /**
   * <p>Constructor for BaseDBStore.</p>
   *
   * @param config Document
   * @param replication List
   * @param converter a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param name a {@link java.lang.String} object.
   */
  protected BaseDBStore(Document config, List<Document> replication, BaseDbConvertor<S> converter, String name) {
    // The (String) cast picks the factory-taking constructor over other overloads that would also
    // accept a null first argument.
    this( (String) null, config, replication, converter, name );
  }

  /**
   * <p>Constructor for BaseDBStore.</p>
   *
   * @param factory String
   * @param config Document
   * @param replication List
   * @param converter a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param name a {@link java.lang.String} object.
   */
  protected BaseDBStore(String factory, Document config, List<Document> replication, BaseDbConvertor<S> converter,
                        String name) {
    this( factory, config, replication, converter, name, false );
  }

  /**
   * <p>Constructor for BaseDBStore.</p>
   *
   * @param factory a {@link java.lang.String} object.
   * @param config a {@link org.bson.Document} object.
   * @param replication a {@link java.util.List} object.
   * @param converter a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param name a {@link java.lang.String} object.
   * @param geospatial a boolean.
   */
  protected BaseDBStore(String factory, Document config, List<Document> replication, BaseDbConvertor<S> converter,
                        String name, boolean geospatial) {
    super();
    this.factory = factory;
    // The Document copy constructor copies the entries, so later changes to the caller's Document
    // do not reach this store; it also needs a non-null config to copy from.
    this.config = new Document( config );
    // Copied so the caller can reuse its list; null stays null.
    this.replication = replication != null ? new ArrayList<>( replication ) : replication;
    this.converter = converter;
    this.name = name;
    this.geospatial = geospatial;
    this.container = container(this);
    this.dbname = databaseName();
  }

  /**
   * Precedence is an explicit config first, then a factory registered with MongoDBFactoryManager,
   * and otherwise "mongodb-local". For example, a factory named "reports" that is not registered
   * yields the name built from the local defaults' dbname and context.
   */
  private String databaseName() {
    if( this.config != null ) {
      return PropertyFileUtil.nameBuilder( this.config.getString( "dbname" ),
                                           this.config.getString( "context" ) );
    }
    if( StringUtils.hasLength( this.factory ) ) {
      if( MongoDBFactoryManager.INSTANCE.getInstance().getDatabases().contains( this.factory ) ) {
        Document config = ConfigureBuilder.INSTANCE.documentDefault( this.factory );
        return PropertyFileUtil.nameBuilder( config.getString( "dbname" ),
                                             config.getString( "context" ) );
      }
      Document config = ConfigureBuilder.INSTANCE.documentDefault( "mongodb-local" );
      return PropertyFileUtil.nameBuilder( config.getString( "dbname" ),
                                           config.getString( "context" ) );
    } else {
      Document config = ConfigureBuilder.INSTANCE.documentDefault( "mongodb-local" );
      return PropertyFileUtil.nameBuilder( config.getString( "dbname" ),
                                           config.getString( "context" ) );
    }
  }

  /**
   * <p>dbname.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  public final String dbname() {
    return this.dbname;
  }

  /** {@inheritDoc} */
  public final String clusterName() {
    // Builds the cache key through ConfigureBuilder.keyCache with the same precedence as
    // databaseName; the replication list takes part only when an explicit config is present, and
    // the default documents are paired with null.
    if( StringUtils.hasLength( this.factory ) ) {
      if( this.config != null ) {
        return ConfigureBuilder.INSTANCE.keyCache( this.config, replication );
      } else if( MongoDBFactoryManager.INSTANCE.getInstance().getDatabases().contains( this.factory ) ) {
        return ConfigureBuilder.INSTANCE.keyCache( ConfigureBuilder.INSTANCE.documentDefault( this.factory ), null );
      } else {
        return ConfigureBuilder.INSTANCE.keyCache( ConfigureBuilder.INSTANCE.documentDefault("mongodb-local"), null );
      }
    }
    if( this.config != null ) {
      return ConfigureBuilder.INSTANCE.keyCache( this.config, replication );
    }
    return ConfigureBuilder.INSTANCE.keyCache( ConfigureBuilder.INSTANCE.documentDefault("mongodb-local"), null );
  }

  /**
   * <p>container.</p>
   *
   * @param member a {@link com.inet.xportal.xdb.business.BaseDBStore} object.
   * @return a {@link com.inet.xportal.connection.CloudDBContainer} object.
   */
  protected CloudDBContainer<DbConnectionImpl, ClientSession> container(final BaseDBStore<S> member) {
    // The anonymous container delegates each lifecycle step to a MongoStateContainer bound to this
    // store: open establishes a connection for member, and close decides between discarding and
    // shutting down.
    return new CloudDBContainer<DbConnectionImpl, ClientSession>() {

      // One state object per container, so connection state is not shared between store instances
      // through this field.
      final MongoStateAbstraction<S> state = new MongoStateContainer<>();

      @Override
      public DbConnectionImpl open() throws Exception {
        return state.establish(member);
      }

      @Override
      public void close(DbConnectionImpl con) {
        // Connections flagged by durty() or reinitialized go to state.durty instead of a normal
        // shutdown.
        if (con.isDurty()) {
          state.durty(con);
        } else {
          state.shutdown(con);
        }
      }

      @Override
      public ClientSession aquireTx(DbConnectionImpl con) {
        return state.aquireTx(con);
      }

      @Override
      public TxBase tx(DbConnectionImpl con) {
        return state.tx(con);
      }

    };
  }

  /**
   * <p>mongoDbOpen.</p>
   *
   * @return DbConnectionImpl
   * @throws java.lang.Exception if any.
   */
  public final DbConnectionImpl mongoDbOpen() throws Exception {
    // Opens a connection straight from MongoPoolManager, bypassing the container, and picks
    // settings with the same precedence as databaseName. A null result or an IllegalStateException
    // uses up one of three attempts; any other exception propagates at once.
    DbConnectionImpl db = null;
    for (int i = 0; i < 3; i++) {
      try {
        // Reset at the start of each attempt so that the catch block only ever sees this attempt's
        // connection.
        db = null;
        if (StringUtils.hasLength(this.factory)) {
          if (this.config != null) {
            db = MongoPoolManager.INSTANCE.open(this.config, this.replication != null ? this.replication : new ArrayList<>());
          } else if (MongoDBFactoryManager.INSTANCE.getInstance().getDatabases().contains(this.factory)) {
            db = MongoPoolManager.INSTANCE.open(ConfigureBuilder.INSTANCE.documentDefault(this.factory), this.replication != null ? this.replication : new ArrayList<>());
          } else {
            db = MongoPoolManager.INSTANCE.open(ConfigureBuilder.INSTANCE.documentDefault("mongodb-local"), this.replication != null ? this.replication : new ArrayList<>());
          }
        } else if (this.config != null) {
          db = MongoPoolManager.INSTANCE.open(this.config, this.replication != null ? this.replication : new ArrayList<>());
        } else {
          db = MongoPoolManager.INSTANCE.open(ConfigureBuilder.INSTANCE.documentDefault("mongodb-local"), this.replication != null ? this.replication : new ArrayList<>());
        }
        if (db != null) {
          return db;
        }
      } catch (IllegalStateException e) {
        durty(db);
      }
    }
    // Reached only after all three attempts returned null or threw IllegalStateException.
    throw new SqlException( "The connection is not opened." );
  }


  /**
   * <p>durty.</p>
   *
   * @param con a {@link com.inet.xportal.xdb.DbConnectionImpl} object.
   */
  protected final void durty(DbConnectionImpl con) {
    // Sets both durty and expired before closing, which makes the container's close hand the
    // connection to state.durty instead of shutting it down; a null connection is ignored.
    if (con != null) {
      con.setDurty(true);
      con.setExpired(true);
      container.close(con);
    }
  }

  /**
   * <p>close.</p>
   *
   * @param con a {@link com.inet.xportal.xdb.DbConnectionImpl} object.
   */
  protected final void close(DbConnectionImpl con) {
    // Null-safe so it can run in finally blocks where open may have thrown before assigning the
    // connection.
    if (con != null) {
      container.close(con);
    }
  }

  /**
   * <p>aquireTx.</p>
   *
   * @param con a {@link com.inet.xportal.xdb.DbConnectionImpl} object.
   * @return a {@link com.mongodb.client.ClientSession} object.
   */
  protected final ClientSession aquireTx(DbConnectionImpl con) {
    // The session may be null; callers choose the session overload of each driver call only when
    // it is non-null.
    return container.aquireTx(con);
  }

  /**
   * <p>tx.</p>
   *
   * @param con a {@link com.inet.xportal.xdb.DbConnectionImpl} object.
   * @return a {@link com.inet.xportal.xdb.MongoTxAbstraction} object.
   */
  protected final MongoTxAbstraction tx(DbConnectionImpl con) {
    // Downcasts the container's TxBase; write methods rely on the start, commit and rollback it
    // provides.
    return (MongoTxAbstraction) container.tx(con);
  }

  /**
   * <p>open.</p>
   *
   * @return DbConnectionImpl
   * @throws java.lang.Exception if any.
   */
  protected final DbConnectionImpl open() throws Exception {
    // The same three-attempt loop as mongoDbOpen, but it goes through container.open, so the
    // per-store state decides how the connection is established.
    DbConnectionImpl db = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        db = null;
        db = container.open();
        if( db != null ) {
          return db;
        }
      } catch( IllegalStateException e ) {
        durty( db );
      }
    }
    throw new SqlException( "The connection is not opened." );
  }

  /**
   * <p>getId.</p>
   *
   * @param id a {@link java.lang.String} object.
   * @return ObjectId
   */
  public static ObjectId getId(String id) {
    // Thin static helper over CommonUtil.getId, used to turn string ids into ObjectId filter
    // values.
    return CommonUtil.getId(id);
  }

  /**
   * <p>dbSize.</p>
   *
   * @return size in bytes
   */
  public long dbSize() throws Exception {
    // Shows the retry pattern shared by the read methods: each attempt opens a connection, returns
    // on success, lets reinitialized either mark the connection and continue or rethrow, and
    // always closes that attempt's connection in finally, even after a return. Three failed
    // attempts yield 0.
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          return con.dbSize();
        }
      } catch( IllegalStateException e ) {
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return 0;
  }

  /**
   * Returns the name.
   *
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * <p>Setter for the field <code>name</code>.</p>
   *
   * @param name a {@link java.lang.String} object.
   */
  public void setName(String name) {
    // Changes only the collection targeted by later calls; indexes and dbname are not touched.
    this.name = name;
  }

  /**
   * <p>getCollection.</p>
   *
   * @param mongo a {@link com.inet.xportal.xdb.DbConnectionImpl} object.
   * @return a {@link com.mongodb.client.MongoCollection} object.
   * @throws java.lang.Exception if DB is not opened.
   */
  protected final MongoCollection<Document> getCollection(DbConnectionImpl mongo) throws Exception {
    if (mongo != null) {
      // Resolved on each call from the current name, so no collection handle is cached.
      return mongo.getCollection(this.name);
    }
    throw new SqlException( "The connection is not opened." );
  }

  /**
   * <p>ensureIndex.</p>
   *
   * @param key a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   * @throws Exception
   */
  @Override
  public String ensureIndex(String key) throws Exception {
    // Through the overload chain this becomes unique=false, background=true, sparse=false, which
    // sends an IndexOptions with background set.
    return ensureIndex(key, false, false);
  }

  /**
   * <p>ensureIndex.</p>
   *
   * @param key a {@link java.lang.String} object.
   * @param unique a boolean.
   * @param reserved a boolean, not used.
   * @return a {@link java.lang.String} object.
   * @throws Exception
   */
  @Override
  public String ensureIndex(String key, boolean unique, boolean reserved) throws Exception {
    return ensureIndex(key, unique, reserved, true);
  }

  /**
   * <p>ensureIndex.</p>
   *
   * @param key a {@link java.lang.String} object.
   * @param unique a boolean.
   * @param reserved a boolean, not used.
   * @param background a boolean.
   * @return a {@link java.lang.String} object.
   * @throws Exception
   */
  @Override
  public String ensureIndex(String key, boolean unique, boolean reserved, boolean background) throws Exception {
    return ensureIndex(key, unique, reserved, background, false);
  }

  /**
   * <p>ensureIndex.</p>
   *
   * @param indexName String
   * @param indexOption IndexOptions
   * @return shard key.
   */
  protected final String ensureIndex(String indexName, IndexOptions indexOption) throws Exception {
    // Returns the shard key that QueryImpl.parseShardKey extracts from indexName, parsed only once
    // across retries. When every attempt fails to open, the result is the initial empty string.
    DbConnectionImpl con = null;
    String sharding = "";
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          ClientSession clientSession = aquireTx( con );
          if( !StringUtils.hasLength( sharding ) ) {
            sharding = QueryImpl.parseShardKey( indexName );
          }
          // For geospatial stores the first comma-separated token is the 2dsphere field and the
          // rest are extra keys. For example "location,-created,+title,@owner" builds
          // {location:"2dsphere", created:-1, title:1, owner:"hashed"}.
          if( this.geospatial ) {
            String key = indexName;
            int index = indexName.indexOf( "," );
            if( index > 0 ) {
              key = indexName.substring( 0, index );
              indexName = indexName.substring( index + 1 );
              // A leading "*", "-" or "?" token skips the 2dsphere key, and the remainder is
              // indexed as a plain field list through parseFieldsString.
              if( "*".equals( key ) || "-".equals( key ) || "?".equals( key ) ) {
                if( indexOption == null ) {
                  if( clientSession != null ) {
                    getCollection( con ).createIndex( clientSession, QueryImpl.parseFieldsString( indexName ) );
                  } else {
                    getCollection( con ).createIndex( QueryImpl.parseFieldsString( indexName ) );
                  }
                } else {
                  if( clientSession != null ) {
                    getCollection( con ).createIndex( clientSession, QueryImpl.parseFieldsString( indexName, indexOption ), indexOption );
                  } else {
                    getCollection( con ).createIndex( QueryImpl.parseFieldsString( indexName, indexOption ), indexOption );
                  }
                }
                // Returns early so the 2dsphere document below is not built for these marker
                // tokens.
                return sharding;
              }
            } else {
              // With no comma the whole string is the geo field, and clearing indexName leaves
              // only the 2dsphere key.
              indexName = null;
            }
            Document doc = new Document( key, "2dsphere" );
            if( StringUtils.hasLength( indexName ) ) {
              for( String ind : indexName.split( "," ) ) {
                // Prefix rules for the extra keys: "-" gives descending, "+" ascending, "@"
                // hashed, and no prefix ascending.
                if( ind.startsWith( "-" ) ) {
                  doc.append( ind.substring( 1 ), -1 );
                } else if( ind.startsWith( "+" ) ) {
                  doc.append( ind.substring( 1 ), 1 );
                } else if( ind.startsWith( "@" ) ) {
                  doc.append( ind.substring( 1 ), "hashed" );
                } else {
                  doc.append( ind, 1 );
                }
              }
            }
            // A null indexOption means no flags were requested and the name is short enough, so
            // the driver's default name and options apply.
            if( indexOption == null ) {
              if( clientSession != null ) {
                getCollection( con ).createIndex( clientSession, doc );
              } else {
                getCollection( con ).createIndex( doc );
              }
            } else {
              if( clientSession != null ) {
                getCollection( con ).createIndex( clientSession, doc, indexOption );
              } else {
                getCollection( con ).createIndex( doc, indexOption );
              }
            }
          } else if( indexOption == null ) {
            if( clientSession != null ) {
              getCollection( con ).createIndex( clientSession, QueryImpl.parseFieldsString( indexName ) );
            } else {
              getCollection( con ).createIndex( QueryImpl.parseFieldsString( indexName ) );
            }
          } else {
            if( clientSession != null ) {
              getCollection( con ).createIndex( clientSession, QueryImpl.parseFieldsString( indexName, indexOption ), indexOption );
            } else {
              getCollection( con ).createIndex( QueryImpl.parseFieldsString( indexName, indexOption ), indexOption );
            }
          }
          return sharding;
        }
      } catch( IllegalStateException e ) {
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return sharding;
  }

  /**
   * <p>ensureIndex.</p>
   *
   * @param key a {@link java.lang.String} object.
   * @param unique a boolean.
   * @param reserved a boolean, not used.
   * @param background a boolean.
   * @param sparse a boolean.
   * @return a {@link java.lang.String} object.
   * @throws Exception
   */
  @Override
  public String ensureIndex(String key, boolean unique, boolean reserved, boolean background, boolean sparse)
      throws Exception {
    // Options reach the driver only when a flag is set or a generated name is needed; otherwise
    // null is passed and defaults apply.
    IndexOptions indexOptions = new IndexOptions();
    boolean ret = unique || background || sparse;
    if( unique ) {
      indexOptions.unique( true );
    }
    if( background ) {
      indexOptions.background( true );
    }
    if( sparse ) {
      indexOptions.sparse( true );
    }
    // The name limit shrinks as the collection name grows: for a collection named "users", val is
    // 37, so any key of 61 or more characters (98 - 37) gets the name "Index_" plus a UUID derived
    // from the key's bytes. That name is the same each time for the same key.
    int val = getName().length() + 32;
    // long keys get a generated index name
    if( key.length() >= ( 98 - val ) ) {
      indexOptions.name( "Index_" + UUID.nameUUIDFromBytes( key.getBytes() ).toString() );
      ret = true;
    }
    return ensureIndex( key, ret ? indexOptions : null );
  }

  /**
   * <p>Getter for the field <code>converter</code>.</p>
   *
   * @return a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   */
  public BaseDbConvertor<S> getConverter() {
    return converter;
  }

  /** {@inheritDoc} */
  @Override
  public List<String> distinct(String key, QueryImpl<S> query) throws Exception {
    // Shortcut for distinct values decoded as String.
    return distinct(key, String.class, query);
  }

  /**
   * <p>distinct.</p>
   *
   * @param key T key
   * @param type Class
   * @param query a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   *
   * @return List of key value
   */
  @Override
  public <T> List<T> distinct(final String key, final Class<T> type, final QueryImpl<S> query) throws Exception {
    // Types that are neither primitive (by CommonUtil.primitive) nor ObjectId are read as
    // Documents and converted through JSONUtil.transfer, and a value that fails to convert is
    // logged and left out. Other types are decoded directly by the driver. The query must be
    // non-null because its query object is read.
    final List<T> result = new ArrayList<>();
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          ClientSession clientSession = aquireTx( con );
          if( !CommonUtil.primitive( type ) && !type.equals( ObjectId.class ) ) {
            DistinctIterable<Document> iterable = clientSession == null ? getCollection( con ).distinct( key, query.getQueryObject(), Document.class )
              : getCollection( con ).distinct( clientSession, key, query.getQueryObject(), Document.class );
            if( iterable != null ) {
              iterable.forEach( new Consumer<Document>() {

                @Override
                public void accept(Document doc) {
                  try {
                    result.add( JSONUtil.transfer( new JSONDB( doc ), type ) );
                  } catch( Throwable e ) {
                    logger.warn( "Distinct {} converted error.", doc );
                  }
                }
              } );
            }
          } else {
            DistinctIterable<T> iterable = clientSession == null ? getCollection( con ).distinct( key, query.getQueryObject(), type )
              : getCollection( con ).distinct( clientSession, key, query.getQueryObject(), type );
            if( iterable != null ) {
              iterable.forEach( new Consumer<T>() {

                @Override
                public void accept(T value) {
                  result.add( value );
                }
              } );
            }
          }
          // Returns after the first attempt that opened a connection; after three failed opens the
          // list is returned empty.
          return result;
        }
      } catch( IllegalStateException e ) {
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public SearchResult<S> mapreduce(QueryImpl<S> query, Map<String, Object> scope,
                                              String mapF, String reduceF, String finalizeF) throws Exception {
    // Uses the store's own converter and writes no output collection.
    return mapreduce(converter, query, scope, mapF, reduceF, finalizeF);
  }

  /**
   * <p>mapreduce.</p>
   *
   * @param convertor a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param query a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param scope a {@link java.util.Map} object.
   * @param mapF a {@link java.lang.String} object.
   * @param reduceF a {@link java.lang.String} object.
   * @param finalizeF a {@link java.lang.String} object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   * @param <M> a M object.
   *
   * @throws java.lang.Exception if any.
   */
  @Override
  public <M extends Document> SearchResult<M> mapreduce(BaseDbConvertor<M> convertor,
                                                        QueryImpl<S> query, Map<String, Object> scope,
                                                        String mapF, String reduceF, String finalizeF) throws Exception {
    return mapreduce(convertor, query, scope, mapF, reduceF, finalizeF, null);
  }

  /** {@inheritDoc} */
  @Override
  public SearchResult<S> mapreduce(QueryImpl<S> query, Map<String, Object> scope,
                                              String mapF, String reduceF, String finalizeF, String outputTable) throws Exception {
    return mapreduce(converter, query, scope, mapF, reduceF, finalizeF, outputTable);
  }

  /**
   * <p>mapreduce.</p>
   *
   * @param convertor a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param query a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param scope a {@link java.util.Map} object.
   * @param mapF a {@link java.lang.String} object.
   * @param reduceF a {@link java.lang.String} object.
   * @param finalizeF a {@link java.lang.String} object.
   * @param outputTable a {@link java.lang.String} object.
   * @param <M> a M object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   *
   * @throws java.lang.Exception if any.
   */
  @Override
  public <M extends Document> SearchResult<M> mapreduce(BaseDbConvertor<M> convertor,
                                                        QueryImpl<S> query, Map<String, Object> scope,
                                                        String mapF, String reduceF, String finalizeF,
                                                        String outputTable) throws Exception {
    // Results are gathered into a BasicDBList, and the count of streamed documents becomes the
    // SearchResult count.
    BasicDBList list = new BasicDBList();
    final int count = mapreduce(list, query, scope, mapF, reduceF, finalizeF, outputTable);
    return new SearchResult<M>( convertor, count, list );
  }

  /**
   *
   * @param list a {@link com.mongodb.BasicDBList} object.
   * @param query a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param scope a {@link java.util.Map} object.
   * @param mapF a {@link java.lang.String} object.
   * @param reduceF a {@link java.lang.String} object.
   * @param finalizeF a {@link java.lang.String} object.
   * @param outputTable a {@link java.lang.String} object.
   * @param <M> a M object.
   *
   * @return a int.
   * @throws java.lang.Exception if any.
   */
  protected final <M extends MongoDbObject> int mapreduce(final BasicDBList list, QueryImpl<S> query, Map<String, Object> scope,
                                        String mapF, String reduceF, String finalizeF, String outputTable) throws Exception {
    // The finalize function, output collection, filter, positive limit, sort and a non-empty scope
    // are applied only when supplied; the return value is the number of documents the iterable
    // produced.
    int count = 0;
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          ClientSession clientSession = aquireTx(con);
          MongoCollection<Document> collection = con.getCollection(this.name);
          final MapReduceIterable<Document> iterable = clientSession == null ? collection.mapReduce(mapF, reduceF) : collection.mapReduce(clientSession, mapF, reduceF);
          if (StringUtils.hasLength(finalizeF)) {
            iterable.finalizeFunction(finalizeF);
          }
          if (StringUtils.hasLength(outputTable)) {
            iterable.collectionName(outputTable);
          }
          if (query != null) {
            if (query.getQueryObject() != null) {
              iterable.filter(query.getQueryObject());
            }
            if (query.getLimit() > 0) {
              iterable.limit(query.getLimit());
            }
            if (query.getSortObject() != null) {
              iterable.sort(JSONUtil.getDocument(query.getSortObject()));
            }
          }
          if (scope != null && !scope.isEmpty()) {
            iterable.scope(new Document(scope));
          }
          logger.debug("The output {} and result {}", iterable, iterable);
          if (iterable != null) {
            // A one-element array holds the running count because the anonymous Consumer can only
            // capture effectively final locals.
            final Object[] total = new Object[] {count};
            iterable.forEach(new Consumer<Document>() {
              @Override
              public void accept(Document doc) {
                total[0] = (Integer) total[0] + 1;
                list.add(doc);
              }
            });
            count = (Integer) total[0];
          }
          return count;
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
    return count;
  }

  /**
   *
   * @param queryLocation a {@link org.bson.Document} object.
   * @param queryDocuments a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param requirematch a boolean.
   * @param joinStore a {@link java.lang.Object} object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   *
   * @throws java.lang.Exception if any.
   */
  @Override
  public SearchResult<S> lookups(Document queryLocation, QueryImpl<S> queryDocuments, boolean requirematch, Object[]... joinStore) throws Exception {
    // Delegates with the store's converter; each Object[] is one join spec in the shape described
    // at the pipeline builder.
    return lookups(converter, queryLocation, queryDocuments, requirematch, joinStore);
  }

  /** {@inheritDoc} */
  @Override
  public SearchResult<S> lookups(QueryImpl<S> queryDocuments, String[]... joinStore) throws Exception {
    // The (String) null cast picks the overload that takes a queryLocations string, leaving no
    // location collection.
    return lookups(queryDocuments, (String) null, joinStore);
  }

  /** {@inheritDoc} */
  @Override
  public SearchResult<S> lookups(QueryImpl<S> queryDocuments, boolean requirematch, Object[]... joinStore) throws Exception {
    return lookups(converter, queryDocuments, requirematch, joinStore);
  }

  /** {@inheritDoc} */
  @Override
  public SearchResult<S> lookups(QueryImpl<S> queryDocuments, String queryLocations, String[]... joinStore) throws Exception {
    return lookups(converter, (Document) null, queryDocuments, queryLocations, joinStore);
  }

  /** {@inheritDoc} */
  @Override
  public SearchResult<S> lookups(Document documentQuery, QueryImpl<S> queryDocuments, String queryLocations, String[]... joinStore) throws Exception {
    return lookups(converter, documentQuery, queryDocuments, queryLocations, joinStore);
  }

  /** {@inheritDoc} */
  @Override
  public int count(final QueryImpl<S> queryDocuments, final String queryLocations, String[]... joinStore) throws Exception {
    // Passes no location filter; see the next count for how the number is produced.
    return count((Document) null, queryDocuments, queryLocations, joinStore);
  }

  /** {@inheritDoc} */
  @Override
  public int count(final Document documentQuery, final QueryImpl<S> queryDocuments, final String queryLocations, String[]... joinStore) throws Exception {
    // Runs the join pipeline with a null list, so only the count is wanted; that count is computed
    // only when queryDocuments.isCountSuported() is true and is 0 otherwise.
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          return lookups( aquireTx( con ), getCollection( con ), (BasicDBList) null, documentQuery, queryDocuments, false,
                          QueryUtil.joinBuilder( queryLocations, joinStore ) );
        }
      } catch( IllegalStateException e ) {
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public int count(final QueryImpl<S> queryDocuments, String[]... joinStore) throws Exception {
    return count((Document) null, queryDocuments, joinStore);
  }

  /** {@inheritDoc} */
  @Override
  public int count(final Document documentQuery, final QueryImpl<S> queryDocuments, String[]... joinStore) throws Exception {
    // Same as the previous count, but QueryUtil.joinBuilder receives only the String[] join specs,
    // with no location collection name.
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          return lookups( aquireTx( con ), getCollection( con ), (BasicDBList) null, documentQuery, queryDocuments, false,
                          QueryUtil.joinBuilder( joinStore ) );
        }
      } catch( IllegalStateException e ) {
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return 0;
  }

  /**
   *
   * @param convertor a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param queryLocation a {@link org.bson.Document} object.
   * @param queryDocuments a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param queryLocations a {@link java.lang.String} object.
   * @param joinStore a {@link java.lang.String} object.
   * @param <M> a M object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   * @throws java.lang.Exception if any.
   */
  public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor, Document queryLocation,
                                                      QueryImpl<S> queryDocuments, String queryLocations,
                                                      String[] joinStore) throws Exception {
    // Geospatial stores merge location documents with the matching documents of another collection
    // through geoquery; the other stores wrap the single join spec in an array and use the $lookup
    // pipeline.
    if (geospatial) {
      List<Document> returnAray = new ArrayList<Document>();
      final int count = geoquery(returnAray, queryLocation, queryDocuments, queryLocations, joinStore);
      return new SearchResult<M>( convertor, count, returnAray );
    }
    String[][] joins = new String[1][];
    joins[0] = joinStore;
    return lookups(convertor, queryLocation, queryDocuments, queryLocations, joins);
  }

  /**
   * Loads every document of this collection matching queryLocation and keys it by the string form
   * of field joinStore[0]. It then limits queryDocuments to records whose joinStore[1] value is
   * one of those keys and runs them against the queryLocations collection, nesting each hit under
   * joinStore[2]. joinStore needs at least three entries, and every located document must carry
   * the joinStore[0] field.
   */
  private int geoquery(List<Document> returnAray, Document queryLocation, QueryImpl<S> queryDocuments, final String queryLocations, final String[] joinStore) throws Exception {
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          ClientSession clientSession = aquireTx( con );
          MongoCollection<Document> collection = con.getCollection( this.name );
          final Map<String, Document> joinList = new HashMap<String, Document>();
          FindIterable<Document> cursor = clientSession == null ? collection.find( queryLocation ) : collection.find( clientSession, queryLocation );
          if( cursor != null ) {
            cursor.forEach( new Consumer<Document>() {

              @Override
              public void accept(Document doc) {
                // When two location documents share a key, the later one replaces the earlier, so
                // only one location per key can be merged.
                joinList.put( doc.get( joinStore[0] ).toString(), doc );
              }
            } );
          }
          // Adds an $in condition to the caller's QueryImpl, so the passed query object is changed
          // by this call.
          queryDocuments.field( joinStore[1] ).in( joinList.keySet() );
          return geoquery( clientSession, con.getCollection( queryLocations ), joinList, returnAray, joinStore[1],
                           joinStore[2], queryDocuments );
        }
      } catch( IllegalStateException e ) {
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return 0;
  }

  /**
   *
   * @param convertor a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param queryDocuments a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param queryLocations a {@link java.lang.String} object.
   * @param joinStore a {@link java.lang.String} object.
   * @param <M> a M object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   * @throws java.lang.Exception if any.
   */
  @Override
  public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
                                                      final QueryImpl<S> queryDocuments, String queryLocations,
                                                      String[]... joinStore) throws Exception {
    return lookups(convertor, (Document) null, queryDocuments, queryLocations, joinStore);
  }

  /**
   *
   * @param convertor a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param queryDocuments a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param requirematch a boolean.
   * @param joinStore a {@link java.lang.Object} object.
   * @param <M> a M object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   * @throws java.lang.Exception if any.
   */
  @Override
  public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
                                                      final QueryImpl<S> queryDocuments, boolean requirematch,
                                                      Object[]... joinStore) throws Exception {
    return lookups(convertor, (Document) null, queryDocuments, requirematch, joinStore);
  }

  /**
   *
   * @param convertor a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param queryLocation a {@link org.bson.Document} object.
   * @param queryDocuments a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param queryLocations a {@link java.lang.String} object.
   * @param joinStore a {@link java.lang.String} object.
   * @param <M> a M object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   * @throws java.lang.Exception if any.
   */
  @Override
  public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor, Document queryLocation,
                                                      QueryImpl<S> queryDocuments, String queryLocations,
                                                      String[]... joinStore) throws Exception {
    // Join specs pass through QueryUtil.joinBuilder together with queryLocations, and requirematch
    // is off.
    BasicDBList list = new BasicDBList();
    final int count = lookups(list, queryLocation, queryDocuments, false, queryLocations, joinStore);
    return new SearchResult<M>( convertor, count, list );
  }

  /**
   *
   * @param convertor a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param queryLocation a {@link org.bson.Document} object.
   * @param queryDocuments a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param joinStore a {@link java.lang.String} object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   *
   * @param <M> a M object.
   *
   * @throws java.lang.Exception if any.
   */
  @Override
  public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor, Document queryLocation,
                                                      QueryImpl<S> queryDocuments,
                                                      String[]... joinStore) throws Exception {
    BasicDBList list = new BasicDBList();
    // A null queryLocations string means joinBuilder receives only the String[] specs.
    final int count = lookups(list, queryLocation, queryDocuments, false, null, joinStore);
    return new SearchResult<M>( convertor, count, list );
  }

  /**
   *
   * @param convertor a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param queryLocation a {@link org.bson.Document} object.
   * @param queryDocuments a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param requirematch a boolean.
   * @param joinStore a {@link java.lang.Object} object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   *
   * @param <M> a M object.
   *
   * @throws java.lang.Exception if any.
   */
  @Override
  public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor, Document queryLocation,
                                                      QueryImpl<S> queryDocuments, boolean requirematch,
                                                      Object[]... joinStore) throws Exception {
    // Uses the Object[] specs as they are; setting i to 3 ends the loop after the first successful
    // pipeline, and list and count live outside the loop so they survive the finally close.
    int count = 0;
    BasicDBList list = new BasicDBList();
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          count = lookups( aquireTx( con ), getCollection( con ), list, queryLocation, queryDocuments, requirematch,
                           Arrays.asList( joinStore ) );
          i = 3;
        }
      } catch( IllegalStateException e ) {
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return new SearchResult<M>( convertor, count, list );
  }

  /**
   *
   * @param convertor a {@link com.inet.xportal.xdb.convertor.BaseDbConvertor} object.
   * @param queryDocuments a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param joinStore a {@link java.lang.String} object.
   * @param <M> a M object.
   *
   * @return a {@link com.inet.xportal.xdb.data.SearchResult} object.
   * @throws java.lang.Exception if any.
   */
  @Override
  public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
                                                      QueryImpl<S> queryDocuments,
                                                      String[]... joinStore) throws Exception {
    return lookups(convertor, (Document) null, queryDocuments, joinStore);
  }

  /** {@inheritDoc} */
  @Override
  public SearchResult<S> lookups(QueryImpl<S> lookup, QueryImpl<S> query, QueryImpl<?>... joinStore)
      throws Exception {
    return lookups(converter, lookup, query, joinStore);
  }

  /** {@inheritDoc} */
  @Override
  public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
                                                      QueryImpl<S> lookup, QueryImpl<S> query, QueryImpl<?>... joinStore)
      throws Exception {
    BasicDBList list = new BasicDBList();
    final int count = lookups(list, lookup, query, joinStore);
    return new SearchResult<M>( convertor, count, list );
  }

  /**
   * Client-side join: streams this collection's matches, resolves each JoinOn in joinStore against
   * other collections through lookupValue, and copies fully resolved documents into a temporary
   * collection. It then runs the lookup QueryImpl on that collection to fill list and drops it
   * afterwards. open() sits outside the try, so its SqlException propagates directly.
   */
  private int lookups(BasicDBList list, QueryImpl<S> lookup, QueryImpl<S> query,
                      QueryImpl<?>... joinStore) throws Exception {
    for( int i = 0; i < 3; i++ ) {
      final DbConnectionImpl con = open();
      try {
        if( con != null ) {
          ClientSession ss = aquireTx( con );
          // A random collection name keeps concurrent calls from writing into the same temporary
          // collection.
          final String collection = UUID.randomUUID().toString();
          try {
            Document document = query.getQueryObject();
            DBObject fields = query.getFieldsObject();
            // Cache from a join key's string form to the found document, or to null after a failed
            // query, shared by every document in this call so that a repeated key is not queried
            // again.
            final Map<String, Object> refs = new HashMap<String, Object>();
            Document sort = null;
            if (StringUtils.hasLength(query.getFulltext())) {
              // The full-text operator is appended straight into the query's own Document, so the
              // caller's QueryImpl keeps it afterwards.
              document.append(FilterOperator.FULLTEXT.val(), new Document("$search", query.getFulltext()));
              if (query.isFulltextSort()) {
                // Sorting by the textScore meta value makes the best full-text matches come first.
                sort = new Document("score", new Document("$meta", "textScore"));
              }
            }
            // Group or pipeline stages force the aggregate path, whose order is $match, the
            // caller's pipelines, $project, $group and then $sort.
            if (query.getGroup() != null || (query.getPipelines() != null && !query.getPipelines().isEmpty())) {
              Document match = (document != null && !document.isEmpty()) ? new Document("$match", document) : null;
              List<Document> goper = (query.getPipelines() != null && !query.getPipelines().isEmpty()) ? new ArrayList<Document>(query.getPipelines()) : null;
              if (fields != null) {
                if (goper == null) {
                  goper = new ArrayList<Document>();
                }
                goper.add(new Document("$project", fields));
              }
              if (query.getGroup() != null) {
                if (goper == null) {
                  goper = new ArrayList<Document>();
                }
                goper.add(new Document("$group", query.getGroup()));
              }
              if (sort != null) {
                goper.add(new Document("$sort", sort));
              } else if (query.getSortObject() != null) {
                if (goper == null) {
                  goper = new ArrayList<Document>();
                }
                goper.add(new Document("$sort", query.getSortObject()));
              }

              logger.debug("Aggregate condition");
              List<Document> aggregateArray = new ArrayList<Document>();
              if (match != null) {
                aggregateArray.add(match);
              }
              if (goper != null && goper.size() > 0) {
                aggregateArray.addAll(goper);
              }

              AggregateIterable<Document> output = ss == null ? getCollection(con).aggregate(aggregateArray) : getCollection(con).aggregate(ss, aggregateArray);
              // Lets large group and sort stages spill to disk on the server instead of failing at
              // its memory limit.
              output.allowDiskUse(true);

              logger.debug("The result {}", output);

              output.forEach(new Consumer<Document>() {

                @Override
                public void accept(Document document) {
                  // Only documents for which every join resolved are copied into the temporary
                  // collection; the rest are dropped.
                  if (lookupValue(con, document, refs, joinStore)) {
                    if (ss == null) {
                      con.getCollection(collection).insertOne(document);
                    } else {
                      con.getCollection(collection).insertOne(ss, document);
                    }
                  }
                }
              });
            } else {
              FindIterable<Document> cursor = ss == null ? getCollection(con).find(document) : getCollection(con).find(ss, document);
              if (fields != null) {
                cursor.projection((Bson) fields);
              }
              if (query.isSnapshotted()) {
                cursor.partial(true);
              }
              if (query.isNoTimeout()) {
                cursor.noCursorTimeout(true);
              }
              // Tail flags are checked in order, so isTail wins over isTail_await_data, and
              // anything else gives a normal cursor.
              if (query.isTail()) {
                cursor.cursorType(CursorType.Tailable);
              } else if (query.isTail_await_data()) {
                cursor.cursorType(CursorType.TailableAwait);
              } else {
                cursor.cursorType(CursorType.NonTailable);
              }
              cursor.forEach(new Consumer<Document>() {

                @Override
                public void accept(Document doc) {
                  if (lookupValue(con, doc, refs, joinStore)) {
                    con.getCollection(collection).insertOne(doc);
                  }
                }
              });
            }
            // The cache is cleared before the second query because it is no longer needed.
            refs.clear();
            // The lookup QueryImpl runs against the temporary collection, so its sort, offset,
            // limit and count apply to the joined documents.
            return query(ss, con, con.getCollection(collection), list, lookup);
          } catch (IllegalStateException e) {
            reinitialized(con, e);
          } finally {
            // the temporary collection is always dropped, failures are ignored
            try {
              // Runs whether the query returned or threw, so the temporary collection does not
              // outlive the call.
              if (ss == null) {
                con.getCollection(collection).drop();
              } else {
                con.getCollection(collection).drop(ss);
              }
            } catch (Throwable th) {

            }
          }
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
    return 0;
  }

  /**
   * Returns false as soon as any join spec is not a JoinOn, the document lacks the local key
   * onkey[0], or no joined document is found. With no join specs, or a null connection, it returns
   * true untouched. onkey[1] names the field matched in rml.getCollection(), and an optional
   * onkey[2] names where the found document is written.
   */
  private boolean lookupValue(DbConnectionImpl mongo, Document doc, Map<String, Object> refs,
                              QueryImpl<?>... joinStore) {
    logger.debug("lookupValue of {}", doc);
    if (joinStore != null && joinStore.length > 0) {
      if (mongo != null) {
        ClientSession clientSession = aquireTx(mongo);
        for (QueryImpl<?> cmp : joinStore) {
          if (!(cmp instanceof JoinOn)) {
            return false;
          }
          JoinOn rml = (JoinOn) cmp;
          if (!doc.containsKey(rml.getOnkey()[0])) {
            return false;
          }
          logger.debug("Looking up keymap : {}", rml.getOnkey()[0]);
          // The key is used in string form for the cache, so values with the same toString share
          // one cache entry.
          Object key = doc.get(rml.getOnkey()[0]);
          if (!refs.containsKey(key.toString())) {
            try {
              Document document = rml.getQueryObject();
              // A join on "_id" needs the key turned into an ObjectId, since a string would not
              // equal a stored ObjectId.
              if ("_id".equals(rml.getOnkey()[1])) {
                // Writes into the JoinOn's own query Document, so each lookup replaces the key
                // condition set by the previous one.
                document.put(ID_KEY, new ObjectId(key.toString()));
              } else {
                document.put(rml.getOnkey()[1], key);
              }
              logger.debug("Query {}", document);
              Document found = clientSession == null ? mongo.getCollection(rml.getCollection()).find(document).first() : mongo.getCollection(rml.getCollection()).find(clientSession, document).first();
              if (found != null && !found.isEmpty()) {
                // _id and uuid are removed from the joined document so that embedding it does not
                // carry the foreign document's identity fields.
                found.remove( ID_KEY );
                if( found.containsKey( "uuid" ) ) {
                  found.remove( "uuid" );
                }
                refs.put(key.toString(), found);
              }
            } catch (Throwable e) {
              // A failed query, such as a key that is not a valid ObjectId string for an "_id"
              // join, caches null so the document is rejected and the key is not retried.
              logger.debug("Fail as query {}", e);
              refs.put(key.toString(), null);
            }
          }
          Object lookup = refs.get(key.toString());
          // A key with no match is not cached when no exception occurred, so later documents with
          // that key query the joined collection again and are also rejected.
          if (lookup == null) {
            return false;
          }
          // Only a three-part onkey writes the result; a two-part onkey just requires the match to
          // exist. For example {"ownerId","_id","owner"} replaces any existing owner field with
          // the found document.
          if (rml.getOnkey().length == 3) {
            if (StringUtils.hasLength(rml.getOnkey()[2])) {
              if (doc.containsKey(rml.getOnkey()[2])) {
                doc.remove(rml.getOnkey()[2]);
              }
              doc.put( rml.getOnkey()[2], lookup );
            }
          }
        }
      }
      return true;
    }
    return true;
  }

  /**
   * QueryUtil.joinBuilder turns queryLocations and the String[] specs into the Object[] list read
   * by the pipeline builder.
   */
  private int lookups(BasicDBList list, Document queryLocation,
                      QueryImpl<S> queryDocuments, boolean requirematch, String queryLocations,
                      String[]... joinStore) throws Exception {
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          return lookups( aquireTx( con ), getCollection( con ), list, queryLocation, queryDocuments, requirematch,
                          QueryUtil.joinBuilder( queryLocations, joinStore ) );
        }
      } catch( IllegalStateException e ) {
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return 0;
  }

  /**
   * Builds one aggregation pipeline: a $unwind for each dotted local field's prefix, a $match on
   * queryLocation, one $lookup per spec, the query $match, then the caller's pipelines, $group,
   * $sort, $skip and $limit. The count, when enabled, is taken before sort, skip and limit, so it
   * is the total number of matches rather than the page size.
   */
  private int lookups(ClientSession clientSession, MongoCollection<Document> collection, BasicDBList list, Document queryLocation,
                      QueryImpl<S> queryDocuments, boolean requirematch,
                      List<Object[]> joinStore) throws Exception {
    int count = 0;
    // The query match is set aside here and added after the $lookup stages, so it can test fields
    // produced by the joins.
    Document match = (queryDocuments.getQueryObject() != null && !queryDocuments.getQueryObject().isEmpty()) ? new Document("$match", queryDocuments.getQueryObject()) : null;
    if (StringUtils.hasLength(queryDocuments.getFulltext())) {
      // The full-text condition goes into the location $match rather than the query $match.
      if (queryLocation == null) {
        queryLocation = new Document(FilterOperator.FULLTEXT.val(), new Document("$search", queryDocuments.getFulltext()));
      } else {
        queryLocation.append(FilterOperator.FULLTEXT.val(), new Document("$search", queryDocuments.getFulltext()));
      }
    }

    // The caller's pipelines and $group are put in goper first, so they take part in the count
    // pipeline, while sort, skip and limit are added only after the count.
    List<Document> goper = (queryDocuments.getPipelines() != null && !queryDocuments.getPipelines().isEmpty()) ? new ArrayList<Document>(queryDocuments.getPipelines()) : null;
    if (queryDocuments.getGroup() != null) {
      if (goper == null) {
        goper = new ArrayList<Document>();
      }
      goper.add(new Document("$group", queryDocuments.getGroup()));
    }

    Document query = null;
    List<Document> localList = new ArrayList<Document>();
    List<String> localKeys = new ArrayList<String>();
    // Spec shapes: three elements are [from, foreignField, as] with localField "_id". Four or more
    // with a String third element are [from, localField, foreignField, as]. Four or more with a
    // non-String third element are [from, let, pipeline, as].
    for (Object[] join : joinStore) {
      Document lookup = new Document("from", join[0]);
      boolean piped = false;
      if (join.length >= 4 && (!(join[2] instanceof String))) {
        piped = true;
        if (join[1] instanceof String) {
          // A comma-separated let string maps each name to the local field of the same name: "a,b"
          // becomes {a:"$a",b:"$b"}.
          String builder = "{";
          String separator = "";
          for (String key : ((String) join[1]).split(",")) {
            builder += separator + String.format("%s:\"$%s\"", key, key);
            separator = ",";
          }
          lookup.append( "let", Document.parse( builder + "}" ) );
        } else {
          lookup.append("let", JSONUtil.getDocument(join[1]));
        }
      } else {
        String local = (join.length < 4) ? ID_KEY : (String) join[1];
        lookup.append("localField", local);
        // For a dotted localField such as "customer.id", the prefix "customer" is unwound once
        // before the lookups, however many specs use it.
        int indexOf = local.indexOf(".");
        if (indexOf > 0) {
          String localKey = local.substring(0, indexOf);
          if (!localKeys.contains(localKey)) {
            localKeys.add(localKey);
          }
        }
      }
      // Short specs keep the foreign field or pipeline at index 1 and the alias at index 2; longer
      // ones shift both by one.
      int index = (join.length < 4) ? 1 : 2;
      if (piped) {
        if (join[index] instanceof List) {
          lookup.append("pipeline", join[index]);
        } else {
          // A single pipeline stage in any form JSONUtil.getDocument accepts is wrapped in a
          // one-element list.
          lookup.append("pipeline", Arrays.asList(JSONUtil.getDocument(join[index])));
        }
      } else {
        lookup.append("foreignField", join[index]);
      }
      String as = (index == 1) ? (String) join[2] : (String) join[3];
      lookup.append("as", as);
      // With requirematch, each alias must be a non-empty array, so documents with no joined match
      // are dropped; the condition joins the query $match when there is one and otherwise builds a
      // separate match.
      if (requirematch) {
        if (match != null) {
          match.get("$match", Document.class).append(as, Document.parse("{$ne:[]}"));
        } else if (query == null) {
          query = new Document(as, Document.parse("{$ne:[]}"));
        } else {
          query.append(as, Document.parse("{$ne:[]}"));
        }
      }
      localList.add(new Document("$lookup", lookup));
    }
    List<Document> joinList = new ArrayList<Document>();
    // The unwinds go first so the lookups see one document per array element of the unwound field.
    for (String local : localKeys) {
      joinList.add(new Document("$unwind", "$" + local));
    }
    if (queryLocation != null) {
      joinList.add(new Document("$match", queryLocation));
    }
    joinList.addAll(localList);
    if (match != null) {
      joinList.add(match);
    } else if (query != null) {
      joinList.add(new Document("$match", query));
    }
    // countPipeLine runs a separate aggregation over the stages so far plus the pipelines and
    // group.
    if (queryDocuments.isCountSuported()) {
      count = countPipeLine(clientSession, collection, joinList, goper);
    }
    if (queryDocuments.getSortObject() != null) {
      if (goper == null) {
        goper = new ArrayList<Document>();
      }
      goper.add(new Document("$sort", queryDocuments.getSortObject()));
    }
    if (queryDocuments.getOffset() > 0) {
      if (goper == null) {
        goper = new ArrayList<Document>();
      }
      goper.add(new Document("$skip", queryDocuments.getOffset()));
    }
    if (queryDocuments.getLimit() > 0) {
      if (goper == null) {
        goper = new ArrayList<Document>();
      }
      goper.add(new Document("$limit", queryDocuments.getLimit()));
    }
    logger.debug("Aggregate condition");
    if (goper != null && goper.size() > 0) {
      joinList.addAll(goper);
    }

    // The final run streams every result into list when one is given; count-only callers still run
    // this aggregation.
    AggregateIterable<Document> output = clientSession == null ? collection.aggregate(joinList) : collection.aggregate(clientSession, joinList);
    output.allowDiskUse(true);

    logger.debug("The result {}", output);

    output.forEach(new Consumer<Document>() {

      @Override
      public void accept(Document document) {
        // count-only callers pass no list
        if (list != null) {
          list.add(document);
        }
      }
    });
    return count;
  }

  /** {@inheritDoc} */
  @Override
  public void delete(String id) throws Exception {
    // Write pattern shared by the other writers: open is called outside the try, so its
    // SqlException propagates. tx(con).start may return null and then the session-less overload is
    // used. On commit the loop ends with i set to 3, while an IllegalStateException rolls back and
    // may retry. Any other exception rolls back and is rethrown, and each attempt's connection is
    // closed in finally.
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      con = null;
      con = open();
      if( con != null ) {
        try {
          ClientSession ss = tx( con ).start();
          if( ss != null ) {
            getCollection( con ).deleteOne( ss, new Document( ID_KEY, CommonUtil.getId( id ) ) );
          } else {
            getCollection( con ).deleteOne( new Document( ID_KEY, CommonUtil.getId( id ) ) );
          }
          tx( con ).commit();
          i = 3;
        } catch( IllegalStateException e ) {
          tx( con ).rollback();
          reinitialized( con, e );
        } catch( Exception e ) {
          tx( con ).rollback();
          throw e;
        } finally {
          close( con );
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public long getDataSize() throws Exception {
    return dbSize();
  }

  /** {@inheritDoc} */
  @Override
  public void delete(QueryImpl<S> query) throws Exception {
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      con = null;
      con = open();
      if( con != null ) {
        try {
          ClientSession ss = tx( con ).start();
          if( ss != null ) {
            // A null query, or one without a query object, becomes an empty filter that deletes
            // every document in the collection.
            if( query != null && query.getQueryObject() != null ) {
              getCollection( con ).deleteMany( ss, query.getQueryObject() );
            } else {
              getCollection( con ).deleteMany( ss, new Document() );
            }
          } else {
            if( query != null && query.getQueryObject() != null ) {
              getCollection( con ).deleteMany( query.getQueryObject() );
            } else {
              getCollection( con ).deleteMany( new Document() );
            }
          }
          tx( con ).commit();
          i = 3;
        } catch( IllegalStateException e ) {
          tx( con ).rollback();
          reinitialized( con, e );
        } catch( Exception e ) {
          tx( con ).rollback();
          throw e;
        } finally {
          close( con );
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public String save(S doc, QueryImpl<S> condition) throws Exception {
    // An empty id makes saveLoad generate a fresh ObjectId.
    return save(doc, "", condition);
  }

  /** {@inheritDoc} */
  @Override
  public String save(S doc, String id, QueryImpl<S> condition) throws Exception {
    Document q = null;
    // A condition whose query object has no keys counts as no condition, so the save always
    // inserts.
    if (condition != null && condition.getQueryObject() != null && condition.getQueryObject().keySet().size() > 0) {
      q = condition.getQueryObject();
    }
    return save( doc, id, q );
  }

  /**
   *
   * @param doc a S object.
   * @param id a {@link java.lang.String} object.
   * @param q a {@link org.bson.Document} object.
   * @return a {@link java.lang.String} object.
   * @throws java.lang.Exception if any.
   */
  private String save(S doc, String id, Document q) throws Exception {
    saveLoad(doc, id, q);
    // Reads uuid from the passed doc, not from saveLoad's result, so when the condition matched an
    // existing document the returned value comes from the passed doc.
    return doc.getUuid() != null ? doc.getUuid().toString() : "";
  }

  /** {@inheritDoc} */
  @Override
  public void save(List<S> dbs) throws Exception {
    // A null or empty list does nothing. Each element gets a new ObjectId, a uuid equal to its hex
    // string and a _dbSize, and all are inserted with one insertMany inside the transaction.
    // Documents are rebuilt, with new ids, on each attempt.
    if (dbs != null && dbs.size() > 0) {
      DbConnectionImpl con = null;
      for (int i = 0; i < 3; i++) {
        con = null;
        con = open();
        if (con != null) {
          final List<Document> docs = new ArrayList<Document>();
          for (S d : dbs) {
            Document doc = d.getDocument();
            doc.put( ID_KEY, ObjectId.get() );
            doc.put( "uuid", doc.get( ID_KEY ).toString() );
            // _dbSize is the character length of the Document's toString after _id and uuid are
            // set, so it includes those fields.
            doc.put("_dbSize", doc.toString().length());
            docs.add( doc );
          }
          try {
            ClientSession ssx = tx( con ).start();
            if( ssx != null ) {
              getCollection( con ).insertMany( ssx, docs );
            } else {
              getCollection( con ).insertMany( docs );
            }
            tx( con ).commit();
            i = 3;
          } catch( IllegalStateException e ) {
            tx( con ).rollback();
            reinitialized( con, e );
          } catch( Exception e ) {
            tx( con ).rollback();
            throw e;
          } finally {
            close( con );
          }
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public S saveLoad(final S doc, QueryImpl<S> condition) throws Exception {
    return saveLoad(doc, "", condition);
  }

  /** {@inheritDoc} */
  @Override
  public S saveLoad(S doc, String id, QueryImpl<S> condition) throws Exception {
    Document q = null;
    if( condition != null && condition.getQueryObject() != null && condition.getQueryObject().keySet().size() > 0 ) {
      q = condition.getQueryObject();
    }
    return saveLoad( doc, id, q );
  }

  /**
   *
   * @param doc a S object.
   * @param id a {@link java.lang.String} object.
   * @param q a {@link org.bson.Document} object.
   *
   * @return a S object.
   *
   * @throws java.lang.Exception if any.
   */
  private S saveLoad(final S doc, String id, Document q) throws Exception {
    // Insert-if-absent: when q matches at least one document, the first match is converted and
    // returned and nothing is written. Otherwise the document gets the supplied id if
    // CommonUtil.isObjectId accepts it, or a new ObjectId, along with uuid and _dbSize. It is
    // inserted in a transaction, its identity is copied back with CommonUtil.updateUUID, and the
    // passed doc is returned.
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          // countDocuments runs without the session, so this existence check is not part of the
          // transaction started below.
          if (q != null && getCollection(con).countDocuments(q) > 0) {
            ClientSession clientSession = aquireTx(con);
            FindIterable<Document> cursor = (clientSession == null ? getCollection(con).find(q) : getCollection(con).find(clientSession, q));
            if (cursor != null) {
              Document existing = cursor.first();
              if (existing != null && !existing.isEmpty()) {
                return converter.convertTo(existing);
              }
            }
          }
          Document dbdoc = doc.getDocument();
          if (StringUtils.hasLength(id) && CommonUtil.isObjectId(id)) {
            dbdoc.put( ID_KEY, CommonUtil.getId( id ) );
            dbdoc.put( "uuid", id );
            dbdoc.put("_dbSize", dbdoc.toString().length());
          } else {
            dbdoc.put( ID_KEY, ObjectId.get() );
            dbdoc.put( "uuid", dbdoc.get( ID_KEY ).toString() );
            dbdoc.put("_dbSize", dbdoc.toString().length());
          }
          try {
            ClientSession ssx = tx( con ).start();
            if( ssx != null ) {
              getCollection( con ).insertOne( ssx, dbdoc );
            } else {
              getCollection( con ).insertOne( dbdoc );
            }
            // Copies the stored identity back into the entity before commit, so the returned doc
            // carries the id used in the collection.
            CommonUtil.updateUUID(doc, dbdoc);
            tx( con ).commit();
            i = 3;
          } catch( IllegalStateException e ) {
            tx( con ).rollback();
            reinitialized( con, e );
          } catch( Exception e ) {
            tx( con ).rollback();
            throw e;
          }

        }
      } catch( IllegalStateException e ) {
        // Catches IllegalStateException thrown outside the insert block, such as from open or the
        // lookup, and retries just as the inner handler does.
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return doc;
  }

  /** {@inheritDoc} */
  @Override
  public S findAndModify(UpdateImpl<S> updateDocuments, QueryImpl<S> query) throws Exception {
    return findAndModify(updateDocuments, query, false);
  }

  /** {@inheritDoc} */
  @Override
  public S findAndModify(UpdateImpl<S> updateDocuments, QueryImpl<S> query, boolean upsert) throws Exception {
    // ReturnDocument.AFTER makes the driver return the modified document, or the inserted one when
    // upsert creates it. The query's sort picks which of several matches is modified, and its
    // fields object limits the returned fields. With no match and no upsert the result is null.
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      con = null;
      con = open();
      if( con != null ) {
        Document result = null;
        try {
          ClientSession ss = tx( con ).start();
          FindOneAndUpdateOptions option = new FindOneAndUpdateOptions();
          option.upsert( upsert );
          option.returnDocument( ReturnDocument.AFTER );
          if( query.getSortObject() != null ) {
            option.sort( (Bson) query.getSortObject() );
          }
          if( query.getFieldsObject() != null ) {
            option.projection( (Bson) query.getFieldsObject() );
          }
          if( ss != null ) {
            result = getCollection( con ).findOneAndUpdate( ss, query.getQueryObject(),
                                                            (Bson) updateDocuments.getOps(), option );
          } else {
            result = getCollection( con ).findOneAndUpdate( query.getQueryObject(), (Bson) updateDocuments.getOps(),
                                                            option );
          }
          tx( con ).commit();
          return result != null ? converter.convertTo( result ) : null;
        } catch( IllegalStateException e ) {
          tx( con ).rollback();
          reinitialized( con, e );
        } catch( Exception e ) {
          tx( con ).rollback();
          throw e;
        } finally {
          close( con );
        }
      }
    }
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public void update(String id, UpdateImpl<S> updateDocuments) throws Exception {
    // Filters by _id, and an isolated update adds $atomic:true to the filter. The delegate call
    // uses upsert=false and multi=true, and since _id is unique at most one document changes.
    Query<S> query = (Query<S>) new QueryImpl<S>().field( ID_KEY ).equal( CommonUtil.getId( id ) );
    if( updateDocuments.isIsolated() ) {
      query.filter( "$atomic", true );
    }
    update( updateDocuments, (QueryImpl<S>) query );
  }

  /** {@inheritDoc} */
  @Override
  public void update(String id, Document updateDocuments) throws Exception {
    // Defaults are not isolated, no upsert and multi=true; multi on an _id filter still changes at
    // most one document.
    update( id, updateDocuments, false, false, true );
  }

  /** {@inheritDoc} */
  @Override
  public void update(String id, Document updateDocuments, boolean isolated) throws Exception {
    update( id, updateDocuments, isolated, false, true );
  }

  /** {@inheritDoc} */
  @Override
  public void update(String id, Document updateDocuments, boolean isolated, boolean upsert) throws Exception {
    update( id, updateDocuments, isolated, upsert, true );
  }

  /** {@inheritDoc} */
  @Override
  public void update(String id, Document updateDocuments, boolean isolated, boolean upsert, boolean multi) throws Exception {
    Query<S> query = (Query<S>) new QueryImpl<S>().field( ID_KEY ).equal( CommonUtil.getId( id ) );
    if( isolated ) {
      query.filter( "$atomic", true );
    }
    // Only the query object is passed down, so UpdateImpl handling is not involved in this path.
    update( ( (QueryImpl<S>) query ).getQueryObject(), updateDocuments, upsert, multi );
  }

  /**
   * <p>update.</p>
   *
   * @param updateDocuments a {@link com.inet.xportal.xdb.query.impl.UpdateImpl} object.
   * @param query a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   *
   * @throws java.lang.Exception a Exception object.
   */
  @Override
  public void update(UpdateImpl<S> updateDocuments, QueryImpl<S> query) throws Exception {
    update( updateDocuments, query, false );
  }

  /**
   * <p>update.</p>
   *
   * @param updateDocuments a {@link com.inet.xportal.xdb.query.impl.UpdateImpl} object.
   * @param query a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param upsert a boolean.
   *
   * @throws java.lang.Exception a Exception object.
   */
  @Override
  public void update(UpdateImpl<S> updateDocuments, QueryImpl<S> query, boolean upsert) throws Exception {
    update( updateDocuments, query, upsert, true );
  }

  /**
   * <p>update.</p>
   *
   * @param updateDocuments a {@link com.inet.xportal.xdb.query.impl.UpdateImpl} object.
   * @param query a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   * @param upsert a boolean.
   * @param multi a boolean.
   *
   * @throws java.lang.Exception a Exception object.
   */
  @Override
  public void update(UpdateImpl<S> updateDocuments, QueryImpl<S> query, boolean upsert, boolean multi) throws Exception {
    // getOps is turned into a plain Document through JSONUtil so it can go to the Document-based
    // update.
    Document doc = JSONUtil.getDocument( updateDocuments.getOps() );
    update( query.getQueryObject(), doc, upsert, multi );
  }

  /**
   *
   * @param query a {@link org.bson.Document} object.
   * @param updateDocuments a {@link org.bson.Document} object.
   *
   * @throws java.lang.Exception a Exception object.
   */
  protected void update(Document query, Document updateDocuments) throws Exception {
    update( query, updateDocuments, false );
  }

  /**
   *
   * @param query a {@link org.bson.Document} object.
   * @param updateDocuments a {@link org.bson.Document} object.
   * @param upsert a boolean.
   *
   * @throws java.lang.Exception a Exception object.
   */
  protected void update(Document query, Document updateDocuments, boolean upsert) throws Exception {
    update( query, updateDocuments, upsert, true );
  }

  /**
   *
   * @param query a {@link org.bson.Document} object.
   * @param updateDocuments a {@link org.bson.Document} object.
   * @param upsert a boolean.
   * @param multi boolean.
   *
   * @throws java.lang.Exception a Exception object.
   */
  protected void update(Document query, Document updateDocuments, boolean upsert, boolean multi) throws Exception {
    // multi chooses updateMany or updateOne; upsert is carried in UpdateOptions either way, and
    // the write runs through the same commit and rollback pattern as delete.
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      con = null;
      con = open();
      if( con != null ) {
        UpdateOptions opt = new UpdateOptions();
        opt.upsert( upsert );
        try {
          ClientSession ss = tx( con ).start();
          if( ss != null ) {
            if( multi ) {
              getCollection( con ).updateMany( ss, query, updateDocuments, opt );
            } else {
              getCollection( con ).updateOne( ss, query, updateDocuments, opt );
            }
          } else {
            if( multi ) {
              getCollection( con ).updateMany( query, updateDocuments, opt );
            } else {
              getCollection( con ).updateOne( query, updateDocuments, opt );
            }
          }
          tx( con ).commit();
          i = 3;
        } catch( IllegalStateException e ) {
          tx( con ).rollback();
          reinitialized( con, e );
        } catch( Exception e ) {
          tx( con ).rollback();
          throw e;
        } finally {
          close( con );
        }
      }
    }
  }

  /**
   *
   * @param query a {@link com.inet.xportal.xdb.query.impl.QueryImpl} object.
   *
   * @return a S object.
   * @throws java.lang.Exception if any.
   */
  protected final S load(QueryImpl<S> query) throws Exception {
    // A null query or query object returns null without opening a connection.
    if( query == null || query.getQueryObject() == null ) {
      return null;
    }
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          ClientSession clientSession = aquireTx( con );
          FindIterable<Document> cursor = ( clientSession == null ? getCollection( con ).find( query.getQueryObject() )
            : getCollection( con ).find( clientSession, query.getQueryObject() ) );
          DBObject sort = query.getSortObject();
          // An empty sort object is skipped, so the driver's natural order decides which document
          // comes first.
          if( sort != null && !sort.toMap().isEmpty() ) {
            cursor.sort( (Bson) sort );
          }
          if( cursor == null ) {
            return null;
          }
          Document doc = cursor.first();
          // An empty Document counts as not found, just like a null one.
          return ( doc == null || doc.isEmpty() ) ? null : converter.convertTo( doc );
        }
      } catch( IllegalStateException e ) {
        reinitialized( con, e );
      } finally {
        close( con );
      }
    }
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public S get(String id) throws Exception {
    // Strings that CommonUtil.getId turns into ObjectId values are matched against _id.
    return load((QueryImpl<S>) (Query<S>) new QueryImpl<S>().field(ID_KEY).equal(CommonUtil.getId(id)));
  }

  /** {@inheritDoc} */
  @Override
  public S get(QueryImpl<S> query) throws Exception {
    return load(query);
  }

  /** {@inheritDoc} */
  @Override
  public long count(QueryImpl<S> query) throws Exception {
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          ClientSession ss = aquireTx( con );
          // The query must be non-null; its query object is used as the count filter.
          return ss == null ? getCollection(con).countDocuments(query.getQueryObject()) : getCollection(con).countDocuments(ss, query.getQueryObject());
        }
      } catch( IllegalStateException e ) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public long count() throws Exception {
    DbConnectionImpl con = null;
    for( int i = 0; i < 3; i++ ) {
      try {
        con = null;
        con = open();
        if( con != null ) {
          ClientSession ss = aquireTx( con );
          return ss == null ? getCollection(con).countDocuments() : getCollection(con).countDocuments(ss);
        }
      } catch( IllegalStateException e ) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
    return 0;
  }

  /**
   * Removes the temporary collection registered under the given name.
   *
   * @param batchId a {@link java.lang.String} object.
   *
   * @throws java.lang.Exception if any.
   */
  public final void removeTmpCollection(String batchId) throws Exception {
    // Removes the registry entry whose name equals batchId from the "temporary-collections"
    // collection and drops the collection of that name; setting i to 3 ends the loop after one
    // successful pass.
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          Document document = ((QueryImpl) (Query) new QueryImpl().field("name").equal(batchId)).getQueryObject();
          removeTmpCollection(con, document, batchId);
          i = 3;
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
  }

  private void removeTmpCollection(DbConnectionImpl con, Document document,
                                   String batchId) throws Exception {
    ClientSession ss = aquireTx(con);
    MongoCollection<Document> col = con.getCollection("temporary-collections");
    // The collection is dropped only when the registry held at least one entry for batchId, so an
    // unregistered collection of that name is left in place.
    long count = (ss == null ? col.countDocuments(document) : col.countDocuments(ss, document));
    if (count > 0) {
      if (ss != null) {
        col.deleteMany(ss, document);
      } else {
        col.deleteMany(document);
      }
      // Checks existence first so that only an existing collection is dropped.
      if (collectionExists(con, batchId)) {
        if (ss == null) {
          con.getCollection(batchId).drop();
        } else {
          con.getCollection(batchId).drop(ss);
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public SearchResult<S> query(QueryImpl<S> query) throws Exception {
    return query(converter, query);
  }

  /** {@inheritDoc} */
  @Override
  public <M extends Document> SearchResult<M> query(
      BaseDbConvertor<M> convertor, QueryImpl<S> query) throws Exception {
    BasicDBList list = new BasicDBList();
    int count = 0;
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          // count is 0 unless the query enables counting; list holds the fetched page.
          count = query(aquireTx(con), con, list, query);
          i = 3;
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
    return new  SearchResult<M>(convertor, count, list);
  }

  private <M extends Document> int query(ClientSession clientSession,
                                         DbConnectionImpl con, BasicDBList list,
                                         QueryImpl<S> query) throws Exception {
    return query(clientSession, con, getCollection(con), list, query);
  }

  /**
   * Appends {$group:{_id:null,count:{$sum:1}}} to copies of the stages, which yields at most one
   * document {_id:null,count:N}. An empty result leaves the count at 0, and the caller's lists are
   * not changed.
   */
  private int countPipeLine(ClientSession clientSession, MongoCollection<Document> collection, List<Document> newlist,
                            List<Document> goper) {
    List<Document> pipeLine = new ArrayList<Document>(newlist);
    if (goper != null && goper.size() > 0) {
      pipeLine.addAll(goper);
    }
    pipeLine.add(new Document("$group", new Document("count", new Document("$sum", 1)).append(ID_KEY, null)));

    AggregateIterable<Document> output = clientSession == null ? collection.aggregate(pipeLine) : collection.aggregate(clientSession, pipeLine);
    output.allowDiskUse(true);

    final CountGroup countGrp = new CountGroup(0);

    output.forEach(new Consumer<Document>() {
      @Override
      public void accept(Document document) {
        if (document.containsKey("count")) {
          // The count is read as an Integer and added to the CountGroup's total.
          countGrp.addCount(document.getInteger("count", 0));
        }
      }
    });

    return countGrp.getCount();
  }

  /**
   * Picks one of four paths: aggregate or find, depending on whether a non-empty group or any
   * pipelines exist, each with a geospatial and a plain variant. The returned count is the total
   * before skip and limit when counting is enabled; in the geospatial aggregate path it stays 0.
   */
  private <M extends Document> int query(ClientSession clientSession,
                                         DbConnectionImpl con, MongoCollection<Document> collection,
                                         BasicDBList list,
                                         QueryImpl<S> query) {
    int count = 0;
    Document document = query.getQueryObject();
    DBObject fields = query.getFieldsObject();
    Document sort = null;
    if (StringUtils.hasLength(query.getFulltext())) {
      // The full-text condition is appended to the QueryImpl's own query Document, so it stays
      // there after the call.
      document.append(FilterOperator.FULLTEXT.val(), new Document("$search", query.getFulltext()));
      if (query.isFulltextSort()) {
        sort = new Document("score", new Document("$meta", "textScore"));
      }
    }
    if ((query.getGroup() != null && !query.getGroup().isEmpty()) || (query.getPipelines() != null && !query.getPipelines().isEmpty())) {
      // Geospatial aggregation orders the stages as $match, the pipelines, $project, $group and
      // $sort; it adds no $skip or $limit and computes no count.
      if (geospatial) {
        List<Document> newlist = new ArrayList<Document>();
        if (document != null && !document.isEmpty()) {
          newlist.add(new Document("$match", document));
        }
        if (query.getPipelines() != null && !query.getPipelines().isEmpty()) {
          for (Document tempdoc : query.getPipelines()) {
            newlist.add(tempdoc);
          }
        }
        if (fields != null) {
          newlist.add(new Document("$project", fields));
        }

        if (query.getGroup() != null) {
          newlist.add(new Document("$group", query.getGroup()));
        }
        if (sort != null) {
          newlist.add(new Document("$sort", sort));
        } else if (query.getSortObject() != null) {
          newlist.add(new Document("$sort", query.getSortObject()));
        }

        logger.debug("Aggregate query: {}", newlist);

        AggregateIterable<Document> output = clientSession == null ? collection.aggregate(newlist) : collection.aggregate(clientSession, newlist);

        output.forEach(new Consumer<Document>() {
          @Override
          public void accept(Document document) {
            list.add(document);
          }
        });

      } else {
        // Plain aggregation: $match, the pipelines, one $project, and $group feed the count
        // pipeline; $sort, $skip and $limit are added only after counting.
        Document match = (document != null && !document.isEmpty()) ? new Document("$match", document) : null;
        List<Document> goper = (query.getPipelines() != null && !query.getPipelines().isEmpty()) ? new ArrayList<Document>(query.getPipelines()) : null;
        if (sort != null) {
          if (goper == null) {
            goper = new ArrayList<Document>();
          }
          // When a text-score sort is requested, the score expression is used as the projection in
          // place of the query's fields object.
          goper.add(new Document("$project", sort));
        } else if (fields != null) {
          if (goper == null) {
            goper = new ArrayList<Document>();
          }
          goper.add(new Document("$project", fields));
        }
        if (query.getGroup() != null) {
          if (goper == null) {
            goper = new ArrayList<Document>();
          }
          goper.add(new Document("$group", query.getGroup()));
        }

        List<Document> newlist = new ArrayList<Document>();
        if (match != null) {
          newlist.add(match);
        }

        if (query.isCountSuported()) {
          count = countPipeLine(clientSession, collection, newlist, goper);
        }

        if (sort != null) {
          if (goper == null) {
            goper = new ArrayList<Document>();
          }
          goper.add(new Document("$sort", sort));
        } else if (query.getSortObject() != null) {
          if (goper == null) {
            goper = new ArrayList<Document>();
          }
          goper.add(new Document("$sort", query.getSortObject()));
        }
        if (query.getOffset() > 0) {
          if (goper == null) {
            goper = new ArrayList<Document>();
          }
          goper.add(new Document("$skip", query.getOffset()));
        }
        if (query.getLimit() > 0) {
          if (goper == null) {
            goper = new ArrayList<Document>();
          }
          goper.add(new Document("$limit", query.getLimit()));
        }

        if (goper != null && goper.size() > 0) {
          newlist.addAll(goper);
        }

        logger.debug("Aggregate query: {}", newlist);

        AggregateIterable<Document> output = clientSession == null ? collection.aggregate(newlist) : collection.aggregate(clientSession, newlist);
        // Lets large aggregations use temporary disk space on the server.
        output.allowDiskUse(true);

        output.forEach(new Consumer<Document>() {
          @Override
          public void accept(Document document) {
            logger.debug("Value: {}", document );
            list.add(document);
          }
        });
      }
    } else {
      // The count uses countDocuments with the same filter, so skip and limit do not reduce it.
      // Sort, skip and limit are applied through the driver after an optional index hint.
      if (geospatial) {
        FindIterable<Document> cursor = clientSession == null ? collection.find(document) : collection.find(clientSession, document);
        if (fields != null) {
          cursor.projection(JSONUtil.getDocument(fields));
        }
        if (query.isCountSuported()) {
          count = (int) ( clientSession == null ? collection.countDocuments( document ) : collection.countDocuments(clientSession, document ) );
        }
        if (query.getIndexHint() != null) {
          cursor.hintString(query.getIndexHint());
        }

        if (sort != null) {
          cursor.sort(JSONUtil.getDocument(sort));
        } else if (query.getSortObject() != null) {
          cursor.sort(JSONUtil.getDocument(query.getSortObject()));
        }

        if (query.getOffset() > 0) {
          cursor.skip(query.getOffset());
        }
        if (query.getLimit() > 0) {
          cursor.limit(query.getLimit());
        }
        cursor.forEach(new Consumer<Document>() {
          @Override
          public void accept(Document document) {
            list.add(document);
          }
        });

      } else {
        // The count is taken with countDocuments before paging is applied to the cursor, so it
        // reports the total number of matches.
        FindIterable<Document> cursor = clientSession == null ? collection.find(document) : collection.find(clientSession, document);
        if (query.isCountSuported()) {
          count = (int) ( clientSession == null ? collection.countDocuments( document ) : collection.countDocuments(clientSession, document ) );
        }

        if (fields != null) {
          cursor.projection((Bson) fields);
        }
        // The snapshot flag is mapped onto the cursor's partial option.
        if (query.isSnapshotted()) {
          cursor.partial(true);
        }
        if (query.isNoTimeout()) {
          cursor.noCursorTimeout(true);
        }
        if (query.isTail()) {
          cursor.cursorType(CursorType.Tailable);
        } else if (query.isTail_await_data()) {
          cursor.cursorType(CursorType.TailableAwait);
        } else {
          cursor.cursorType(CursorType.NonTailable);
        }
        if (sort != null) {
          // The text-score sort is rebuilt from its JSON form before it is handed to the cursor.
          cursor.sort(Document.parse(sort.toJson()));
        } else if (query.getSortObject() != null) {
          cursor.sort((Bson) query.getSortObject());
        }
        if (query.getOffset() > 0) {
          cursor.skip(query.getOffset());
        }
        if (query.getLimit() > 0) {
          cursor.limit(query.getLimit());
        }
        cursor.forEach(new Consumer<Document>() {
          @Override
          public void accept(Document document) {
            list.add(document);
          }
        });

      }
    }
    return count;
  }

  /**
   * Runs the query against the joined collection like query's plain paths, then merges each result
   * into its location document. The result's joinKey value, as a string, is looked up in joinList,
   * and on a hit a copy of the location gets the result under joinName. The count covers query
   * matches, not merged pairs.
   */
  private int geoquery(ClientSession clientSession, MongoCollection<Document> collection, Map<String, Document> joinList,
                       List<Document> retlist, String joinKey, String joinName, QueryImpl<S> query) {
    int count = 0;
    Document document = query.getQueryObject();
    DBObject fields = query.getFieldsObject();
    Document sort = null;
    if (StringUtils.hasLength(query.getFulltext())) {
      document.append(FilterOperator.FULLTEXT.val(), new Document("$search", query.getFulltext()));
      if (query.isFulltextSort()) {
        sort = new Document("score", new Document("$meta", "textScore"));
      }
    }
    if ((query.getGroup() != null && !query.getGroup().isEmpty()) || (query.getPipelines() != null && !query.getPipelines().isEmpty())) {
      Document match = (document != null && !document.isEmpty()) ? new Document("$match", document) : null;
      List<Document> goper = (query.getPipelines() != null && !query.getPipelines().isEmpty()) ? new ArrayList<Document>(query.getPipelines()) : null;
      if (sort != null) {
        if (goper == null) {
          goper = new ArrayList<Document>();
        }
        // With a text-score sort the score expression is added as a $project stage before
        // grouping.
        goper.add(new Document("$project", sort));
      }
      if (query.getGroup() != null) {
        if (goper == null) {
          goper = new ArrayList<Document>();
        }
        goper.add(new Document("$group", query.getGroup()));
      }

      List<Document> newlist = new ArrayList<Document>();
      if (match != null) {
        newlist.add(match);
      }

      if (query.isCountSuported()) {
        count = countPipeLine(clientSession, collection, newlist, goper);
      }

      if (sort != null) {
        if (goper == null) {
          goper = new ArrayList<Document>();
        }
        goper.add(new Document("$sort", sort));
      } else if (query.getSortObject() != null) {
        if (goper == null) {
          goper = new ArrayList<Document>();
        }
        goper.add(new Document("$sort", query.getSortObject()));
      }
      if (query.getOffset() > 0) {
        if (goper == null) {
          goper = new ArrayList<Document>();
        }
        goper.add(new Document("$skip", query.getOffset()));
      }
      if (query.getLimit() > 0) {
        if (goper == null) {
          goper = new ArrayList<Document>();
        }
        goper.add(new Document("$limit", query.getLimit()));
      }

      if (goper != null && goper.size() > 0) {
        newlist.addAll(goper);
      }

      logger.debug("Aggregate query: {}", newlist);

      AggregateIterable<Document> output = clientSession == null ? collection.aggregate(newlist) : collection.aggregate(clientSession, newlist);
      output.allowDiskUse(true);

      logger.debug("Result: {}", output);

      output.forEach(new Consumer<Document>() {
        @Override
        public void accept(Document document) {
          // Results without joinKey, or whose key names no remaining location, are skipped.
          if (document.containsKey(joinKey)) {
            String cityName = String.valueOf(document.get(joinKey));
            if (joinList.containsKey(cityName)) {
              // The location is removed as it is used, so each location is merged with at most one
              // result, namely the first in result order; the JSON round trip yields a separate
              // copy to nest into.
              Document startPoint = Document.parse(joinList.remove(cityName).toJson());
              startPoint.put(joinName, document);
              retlist.add(startPoint);
            }
          }
        }
      });
    } else {
      FindIterable<Document> cursor = clientSession == null ? collection.find(document) : collection.find(clientSession, document);
      if (query.isCountSuported()) {
        count = (int) ( clientSession == null ? collection.countDocuments( document ) : collection.countDocuments(clientSession, document ) );
      }
      if (fields != null) {
        cursor.projection((Bson) fields);
      }
      if (query.isSnapshotted()) {
        cursor.partial(true);
      }
      if (sort != null) {
        cursor.sort(sort);
      } else if (query.getSortObject() != null) {
        cursor.sort((Bson) query.getSortObject());
      }
      if (query.isNoTimeout()) {
        cursor.noCursorTimeout(true);
      }
      if (query.isTail()) {
        cursor.cursorType(CursorType.Tailable);
      } else if (query.isTail_await_data()) {
        cursor.cursorType(CursorType.TailableAwait);
      } else {
        cursor.cursorType(CursorType.NonTailable);
      }
      if (query.getOffset() > 0) {
        cursor.skip(query.getOffset());
      }
      if (query.getLimit() > 0) {
        cursor.limit(query.getLimit());
      }
      cursor.forEach(new Consumer<Document>() {
        @Override
        public void accept(Document document) {
          if (document.containsKey(joinKey)) {
            // This find path reads joinKey with getString, so its values must be strings here,
            // while the aggregate path converts any value with String.valueOf.
            String cityName = document.getString(joinKey);
            if (joinList.containsKey(cityName)) {
              Document startPoint = Document.parse(joinList.remove(cityName).toJson());
              startPoint.put(joinName, document);
              retlist.add(startPoint);
            }
          }
        }
      });
    }
    return count;
  }

  /**
   *
   * @param mongo a {@link com.inet.xportal.xdb.DbConnectionImpl} object.
   * @return a {@link com.mongodb.client.gridfs.GridFSBucket} object.
   */
  protected final GridFSBucket getGridFs(DbConnectionImpl mongo) {
    // Returns the bucket held by the connection; callers check it for null.
    return mongo.getGridFs();
  }

  /** {@inheritDoc} */
  @Override
  public String saveFile(FileInputStream inputStream, String contentType,
                         Map<String, Object> metadute) throws Exception {
    // The caller owns this stream and it is not closed here.
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          return saveFile(con, getGridFs(con), inputStream, contentType, metadute);
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
    return "";
  }

  /** {@inheritDoc} */
  @Override
  public String saveFile(File file, String contentType,
                         Map<String, Object> metadute) throws Exception {
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      FileInputStream stream = null;
      try {
        con = null;
        con = open();
        if (con != null) {
          // A new FileInputStream is opened on each attempt and closed quietly in finally, even
          // after a successful return.
          stream = new FileInputStream(file);
          return saveFile(con, getGridFs(con), stream, contentType, metadute);
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        IOUtils.closeQuietly(stream);
        close(con);
      }
    }
    return "";
  }

  /** {@inheritDoc} */
  @Override
  public String saveFile(File file, Document metadute) throws Exception {
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      FileInputStream stream = null;
      try {
        con = null;
        con = open();
        if (con != null) {
          stream = new FileInputStream(file);
          // The Document becomes the GridFS metadata exactly as given, with no contentType entry
          // added.
          return saveFile(con, getGridFs(con), stream, new GridFSUploadOptions().metadata(metadute));
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        IOUtils.closeQuietly(stream);
        close(con);
      }
    }
    return "";
  }

  @Override
  public String saveFile(InputStream inputStream, String contentType,
                         Map<String, Object> metadute) throws Exception {
    // As with the FileInputStream overload, the caller's stream stays open.
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          return saveFile(con, getGridFs(con), inputStream, contentType, metadute);
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
    return "";
  }

  /** {@inheritDoc} */
  @Override
  public String saveFile(byte[] inputStream, String contentType, Map<String, Object> metadute)
      throws Exception {
    DbConnectionImpl con = null;
    ByteArrayInputStream stream = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          // The byte array is wrapped anew on each attempt so a retry uploads from the first byte.
          stream = new ByteArrayInputStream(inputStream);
          return saveFile(con, getGridFs(con), stream, contentType, metadute);
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        IOUtils.closeQuietly(stream);
        close(con);
      }
    }
    return "";
  }

  private String saveFile(DbConnectionImpl mongo, GridFSBucket gridFs, InputStream inputStream,
                          String contentType, Map<String, Object> metadute) {
    // contentType is written first, so a "contentType" key in the map replaces it; null values are
    // skipped.
    Document metadata = new Document("contentType", contentType);
    if (metadute != null && metadute.size() > 0) {
      for (String key : metadute.keySet()) {
        Object value = metadute.get(key);
        if (value != null) {
          metadata.append(key, value);
        }
      }
    }
    GridFSUploadOptions options = new GridFSUploadOptions().metadata(metadata);
    return saveFile(mongo, gridFs, inputStream, options);
  }

  private String saveFile(DbConnectionImpl mongo, GridFSBucket gridFs, InputStream inputStream,
                          GridFSUploadOptions options) {
    // A missing bucket gives null, which the public overloads return in place of their ""
    // fallback.
    if (gridFs == null) {
      return null;
    }
    try {
      // Uploads under a random UUID filename, then renames the file to its own ObjectId hex
      // string, so the filename equals the id that loadFile and deleteFile take.
      ObjectId id = gridFs.uploadFromStream(UUID.randomUUID().toString(), inputStream, options);
      gridFs.rename(id, id.toString());
      return id.toString();
    } catch( Exception e ) {
      throw e;
    }
  }


  /** {@inheritDoc} */
  @Override
  public void loadFile(String id, File output) throws Exception {
    // The id must be a valid ObjectId string; otherwise the ObjectId constructor throws
    // IllegalArgumentException, which is not retried. A null bucket skips the download but still
    // ends the loop.
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          GridFSBucket gridFs = getGridFs(con);
          if (gridFs != null) {
            gridFSDownload(gridFs.openDownloadStream(new ObjectId(id)), output);
          }
          i = 3;
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void loadFile(String id, OutputStream output) throws Exception {
    // The caller owns output; bytes are copied into it and it is not closed here.
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          GridFSBucket gridFs = getGridFs(con);
          if (gridFs != null) {
            gridFSDownload(gridFs.openDownloadStream(new ObjectId(id)), output);
          }
          i = 3;
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public Document loadFileMeta(String id) throws Exception {
    // Finds the GridFS file by _id and returns its metadata, or null when no file matches or the
    // bucket is missing.
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          Query<S> query = (Query<S>) new QueryImpl<S>().field(ID_KEY).equal(CommonUtil.getId(id));
          GridFSBucket gridFs = getGridFs(con);
          if (gridFs != null) {
            GridFSFindIterable iterable = gridFs.find(((QueryImpl<S>) query).getQueryObject());
            if (iterable != null) {
              GridFSFile f = iterable.first();
              if (f != null) {
                return f.getMetadata();
              }
            }
          }
          i = 3;
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public void deleteFile(String id) throws Exception {
    // CommonUtil.getId turns the string into the file's id before the bucket delete.
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          GridFSBucket gridFs = getGridFs(con);
          if (gridFs != null) {
            gridFs.delete(CommonUtil.getId(id));
          }
          i = 3;
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
  }

  @Override
  public void deleteFileByFilter(Map<String, Object> items) throws Exception {
    // Builds a filter with the "metadata." prefix on each key and skips null values, so
    // {owner:"a", type:null} gives {"metadata.owner":"a"}. When no value is non-null, nothing is
    // deleted.
    DbConnectionImpl con = null;
    for (int i = 0; i < 3; i++) {
      try {
        con = null;
        con = open();
        if (con != null) {
          if (items != null && items.size() > 0) {
            // This local flag hides the container field inside the method; it only records whether
            // any filter value was added.
            boolean container = false;
            Document document = new Document();
            for (String val : items.keySet()) {
              Object value = items.get(val);
              if (value != null) {
                container = true;
                document.append("metadata." + val, value);
              }
            }
            if (container) {
              deleteFileByFilter(getGridFs(con), document);
            }
          }
          i = 3;
        }
      } catch (IllegalStateException e) {
        reinitialized(con, e);
      } finally {
        close(con);
      }
    }
  }

  private void deleteFileByFilter(final GridFSBucket gfsBucket, Document document) {
    // Deletes each matching file by its ObjectId, one call per file.
    gfsBucket.find(document).forEach(new Consumer<GridFSFile>() {

      @Override
      public void accept(GridFSFile doc) {
        gfsBucket.delete(doc.getObjectId());
      }
    });
  }

  /**
   * Delegates to the connection's existsCollection.
   */
  private boolean collectionExists(DbConnectionImpl mongo, String name) {
    return mongo.existsCollection(name);
  }

  /**
   * A null download stream creates no file. Any failure is wrapped in an IOException, and both
   * streams are closed quietly.
   */
  private void gridFSDownload( GridFSDownloadStream downloadStream, File destination ) throws IOException {
    FileOutputStream out = null;
    try {
      if( downloadStream != null ) {
        out = new FileOutputStream( destination );
        gridFSDownload( downloadStream, out );
      }
    } catch( Throwable e ) {
      throw new IOException( "File content load fail.", e );
    } finally {
      IOUtils.closeQuietly( out );
      IOUtils.closeQuietly( downloadStream );
    }
  }

  private void gridFSDownload( GridFSDownloadStream downloadStream, OutputStream outputStream ) throws IOException {
    int length = 0;
    byte[] buf = new byte[4 * 1024]; // 4K buffer
    // Reads until the stream returns -1 and writes only the bytes actually read into each buffer.
    while( ( length = downloadStream.read( buf ) ) != -1 ) {
      outputStream.write( buf, 0, length );
    }
  }

  /**
   * Only an IllegalStateException whose message contains "state should be: open", on a non-null
   * connection, is absorbed: the connection is marked durty and expired, so the finally close
   * discards it and the caller's loop tries again. Any other such exception is rethrown, ending
   * the retry loop.
   */
  private void reinitialized(DbConnectionImpl mongo, IllegalStateException e) throws IllegalStateException {
    String message = e.getMessage();
    if( mongo != null && message != null && message.contains( "state should be: open" ) ) {
      mongo.setDurty(true);
      mongo.setExpired(true);
    } else {
      throw e;
    }
  }
}
