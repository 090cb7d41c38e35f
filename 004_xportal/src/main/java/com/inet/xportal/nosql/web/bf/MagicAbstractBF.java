package com.inet.xportal.nosql.web.bf;

import com.inet.base.db.SqlException;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.xdb.ConfigureBuilder;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.BaseDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.PropertyFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;

/**
 * @param <M> BaseDB Entities
 * @param <T> NoSQL Database Implementation Class
 */
public abstract class MagicAbstractBF<M extends BaseDB, T extends BaseDBStore<M>> {

    /**
     * config and replication hold the built connection settings. The Ex copies are what the
     * getters return when isDbContext() is true, and both sides get the same "context" value.
     */
    protected Document config = null;
    protected List<Document> replication = null;
    protected Document configEx = null;
    protected List<Document> replicationEx = null;
    protected boolean geography = false;
    private final NoSQLConfigProvider provider;

    /**
     * The configuration is built right away, so a provider without a database name makes
     * construction fail with SqlException.
     */
    protected MagicAbstractBF(final NoSQLConfigProvider provider) {
        this.provider = provider;
        cfgBuilder();
    }

    /**
     * Builds only while config or replication is null, so getDB can call it on every request and
     * repeat no work once built. configEx and replicationEx are shallow copies taken before
     * "context" is added, so the key is put into each one separately.
     */
    protected final void cfgBuilder() throws SqlException {
        if (replication == null || config == null) {
            if (!StringUtils.hasLength(provider.getDatabase())) {
                throw new SqlException("Database name is not set.");
            }
            // The list goes to configureBuilder, and replicationEx copies it only after that call
            // returns, so the copy holds whatever entries were added.
            this.replication = new ArrayList();
            this.config = ConfigureBuilder.INSTANCE.getInstance().configureBuilder(provider.getDatabase(), provider.getProperties(), this.replication);
            this.configEx = new Document(config);
            this.replicationEx = new ArrayList<>(replication);
            // Context precedence: an explicit provider context wins, then the site prefix. With
            // neither, no "context" key is set.
            if (provider.contextEnabled()) {
                if (StringUtils.hasLength(provider.getContext())) {
                    config.put("context", provider.getContext());
                    configEx.put("context", provider.getContext());
                } else {
                    final String prefix = this.getPrefix();
                    if (StringUtils.hasLength(prefix)) {
                        config.put("context", prefix);
                        configEx.put("context", prefix);
                    }
                }
            }
        }
    }

    /**
     * Enable to get Access DbContext
     *
     * <ul>
     * <li>true            - Inherit DbContext</li>
     * <li>otherwise       - Not Inherit DbContext</li>
     * </ul>
     *
     * @return True/False
     */
    protected boolean isDbContext() {

        // Base default, which makes the getters use config and replication. A subclass overrides
        // this to switch to the Ex copies.
        return false;

    }

    public final void setGeography(final boolean geography) {
        this.geography = geography;
    }

    public final WebRequestScope getWebScope() {
        return WebContext.INSTANCE.getWebscope();
    }

    /**
     * The prefix comes from the current request scope first. Any failure there, or an empty value,
     * falls back to the cached site prefix, which can itself be null or empty.
     */
    public final String getPrefix() {
        String prefix = null;
        try {
            prefix = getWebScope() != null ? getWebScope().getSitePrefix() : null;
        } catch (Throwable th) {
            // ignored, falls back to the cached site prefix
        }
        if (!StringUtils.hasLength(prefix)) {
            prefix = WebContext.INSTANCE.cache().getSitePrefix();
        }
        return prefix;
    }

    /**
     * Get MongoDB Connection Configuration.
     *
     * @return MongoDB Properties Configuration
     */
    public final Document getDbConfig() {
        // Null until cfgBuilder has built config. configEx is returned only when isDbContext() is
        // true and it exists.
        if (config != null) {
            if (isDbContext() && configEx != null) {
                return configEx;
            }
            return config;
        }
        return null;
    }

    /**
     * Get MongoDB database prefix name.
     *
     * @return MongoDB database prefix name
     */
    public final String dbname() {
        // Derived from whichever configuration getDbConfig selects, so it follows isDbContext().
        return PropertyFileUtil.nameBuilder(getDbConfig());
    }

    /**
     * Get Replication server list.
     *
     * @return MongoDB Replication Server list
     */
    public final List<Document> replication() {
        // Same selection rule as getDbConfig: null before the build, and the Ex list only under
        // isDbContext().
        if (replication != null) {
            if (isDbContext() && replicationEx != null) {
                return replicationEx;
            }
            return replication;
        }
        return null;
    }

    /**
     * Class extends of BaseDBStore bean for static implement.
     *
     * @param   dbName
     * @return  BaseDBStore bean
     */
    protected abstract T getDB(final String dbName);

    /**
     * Get one entity with MongoDB objectId.
     *
     * @param dbName
     * @param id
     * @return BaseDB Entity
     * @throws SqlException
     */
    public M load(final String dbName, final String id) throws Exception {

        return getDB(dbName).get(id);
    }

    /**
     * Get one entity with MongoDB QueryImpl.
     *
     * @param dbName Database name.
     * @param query
     * @return BaseDB Entity
     * @throws SqlException
     */
    public M load(final String dbName, final QueryImpl<M> query) throws Exception {

        return getDB(dbName).get(query);
    }

    /**
     * Get list of collection distinct data field of entities with MongoDB
     *
     * QueryImpl statement.
     *
     * @param dbName
     * @param field
     * @param query
     * @return List of DB Entity distinct value
     * @throws SqlException
     */
    public List<String> distinct(final String dbName, final String field, final QueryImpl<M> query)
            throws Exception {

        return getDB(dbName).distinct(field, query);
    }

    public <Z> List<Z> distinct(final String dbName, final String field, final Class<Z> clz, final QueryImpl<M> query)
            throws Exception {

        return getDB(dbName).distinct(field, clz, query);
    }

    /**
     * Get list of collection distinct data field of entities with MongoDB
     *
     * QueryImpl statement.
     *
     * @param dbName
     * @param query
     * @return List of DB Entity distinct value
     * @throws SqlException
     */
    public List<String> distinct(String dbName, QueryImpl<M> query) throws Exception {

        List<String> array = new ArrayList<>();
        // Ids come back as hex strings. The list is empty, never null, when distinct yields null
        // or no ids.
        List<ObjectId> objectIds = getDB(dbName).distinct("_id", ObjectId.class, query);
        if (!CollectionUtils.isEmpty(objectIds)) {
            for (ObjectId id : objectIds) {
                array.add(id.toString());
            }
        }
        return array;
    }

    public List<ObjectId> objectIds(String dbName, QueryImpl<M> query) throws Exception {

        return getDB(dbName).distinct("_id", ObjectId.class, query);
    }

    public void removeTmpCollection(String dbName, String collectionName) throws Exception {

        getDB(dbName).removeTmpCollection(collectionName);
    }

    public SearchResult<M> mapreduce(String dbName, QueryImpl<M> query, Map<String, Object> params, String mapFunc, String reduceFunc, String output) throws Exception {

        return getDB(dbName).mapreduce(query, params, mapFunc, reduceFunc, output);
    }

    public SearchResult<M> mapreduce(String dbName, QueryImpl<M> query, Map<String, Object> params, String mapFunc, String reduceFunc, String output, String finalizeFunc) throws Exception {

        return getDB(dbName).mapreduce(query, params, mapFunc, reduceFunc, output, finalizeFunc);
    }

    /**
     * List the entities from MongoDB.
     *
     * @param dbName
     * @param query
     * @return Found Entities
     * @throws SqlException
     */
    public SearchResult<M> query(final String dbName, final QueryImpl<M> query) throws Exception {

        return getDB(dbName).query(query);
    }

    /**
     * List entities with un-reference object.
     *
     * @param dbName
     * @param query
     * @param unreferenceQuery
     * @param unreferenceQueries
     * @return Found Entities
     * @throws Exception
     */
    public SearchResult<M> lookups(final String dbName,
            final QueryImpl<M> query,
            final QueryImpl<M> unreferenceQuery,
            final QueryImpl<?>... unreferenceQueries)
            throws Exception {
        return getDB(dbName).lookups(query, unreferenceQuery, unreferenceQueries);
    }

    public SearchResult<M> lookups(final String dbName,
            final QueryImpl<M> query,
            final String[]... reference) throws Exception {
        // With a null third argument and String[][] references, this resolves to the embedded
        // overload, with no embedded name.
        return lookups(dbName, query, null, reference);
    }

    public SearchResult<M> lookups(final String dbName,
            final QueryImpl<M> query,
            final boolean preserveNullAndEmptyArrays,
            final Object[]... unreference) throws Exception {
        // Resolves to the counter overload with a null counter.
        return lookups(dbName, null, query, preserveNullAndEmptyArrays, unreference);
    }

    public SearchResult<M> lookups(final String dbName,
            final QueryImpl<M> query,
            final String embedded,
            final String[]... reference) throws Exception {

        return getDB(dbName).lookups(query, embedded, reference);
    }

    public SearchResult<M> lookups(final String dbName,
            final Document counter,
            final QueryImpl<M> query,
            final String[]... reference) throws Exception {
        // Resolves to the embedded varargs overload with a null embedded name.
        return lookups(dbName, counter, query, null, reference);
    }

    public SearchResult<M> lookups(final String dbName,
            final Document counter,
            final QueryImpl<M> query,
            final boolean preserveNullAndEmptyArrays,
            final Object[]... unreference) throws Exception {
        return getDB(dbName).lookups(counter, query, preserveNullAndEmptyArrays, unreference);
    }

    public SearchResult<M> lookups(final String dbName,
            final Document counter,
            final QueryImpl<M> query,
            final String embedded,
            final String[]... reference) throws Exception {
        return getDB(dbName).lookups(counter, query, embedded, reference);
    }

    public SearchResult<M> lookups(final String dbName,
            final Document counter,
            final QueryImpl<M> query,
            final String[] reference) throws Exception {
        // A single String[] picks the fixed-array overload below, with a null embedded name.
        return lookups(dbName, counter, query, null, reference);
    }

    public SearchResult<M> lookups(final String dbName,
            final Document counter,
            final QueryImpl<M> query,
            final String embedded,
            final String[] reference) throws Exception {
        // A single reference row is wrapped as a one-row array so the store call gets the same
        // shape as the varargs form.
        return getDB(dbName).lookups(counter, query, embedded, new String[][]{reference});
    }

    /**
     * Get entities number.
     *
     * @param dbName
     * @return Entities count
     * @throws SqlException
     */
    public long count(final String dbName) throws Exception {
        return getDB(dbName).count();
    }

    /**
     * Get entities number with query statement.
     *
     * @param dbName
     * @param query
     * @return Entities count
     * @throws SqlException
     */
    public long count(final String dbName, final QueryImpl<M> query) throws Exception {
        return getDB(dbName).count(query);
    }

    public long count(final String dbName,
            final QueryImpl<M> query,
            final String[]... unreference) throws Exception {
        return getDB(dbName).count(query, unreference);
    }

    public long count(final String dbName,
            final QueryImpl<M> query,
            final String embedded,
            final String[]... unreference) throws Exception {
        return getDB(dbName).count(query, embedded, unreference);
    }

    public long count(final String dbName,
            final Document counter,
            final QueryImpl<M> query,
            final String embedded,
            final String[]... unreference) throws Exception {
        return getDB(dbName).count(counter, query, embedded, unreference);
    }

    public long count(final String dbName,
            final Document counter,
            final QueryImpl<M> query,
            final String[]... unreference) throws Exception {
        return getDB(dbName).count(counter, query, unreference);
    }

    /**
     * FindAndModify single operator with MongoDB.
     *
     * <ul>
     * <li>Default return the old entity</li>
     * </ul>
     *
     * @param dbName
     * @param id
     * @param update
     * @return BaseDB Entity
     * @throws SqlException
     */
    public M findModify(final String dbName, final String id, final UpdateImpl<M> update) throws Exception {

        // Defaults to returning the entity as it was before the update.
        return findModify(dbName, id, update, false);
    }

    /**
     * FindAndModify single operator with MongoDB.
     *
     * @param dbName
     * @param id
     * @param update
     * @param now true is return the new entity False is return the old entity
     * @return BaseDB Entity
     * @throws SqlException
     */
    public M findModify(final String dbName,
            final String id,
            final UpdateImpl<M> update,
            final boolean now) throws Exception {
        QueryImpl<M> filter = new QueryImpl<M>();
        // Filters on _id using BaseDBStore.getId's form of the string id.
        filter.field("_id").equal(BaseDBStore.getId(id));
        return findModify(dbName, update, filter, now);
    }

    /**
     * FindAndModify multiple operators with DB QueryImpl.
     *
     * <ul>
     * <li>Default return the old entity</li>
     * </ul>
     *
     * @param dbName
     * @param update
     * @param query
     * @return BaseDB Entity
     * @throws SqlException
     */
    public M findModify(final String dbName,
            final UpdateImpl<M> update,
            final QueryImpl<M> query) throws Exception {
        return getDB(dbName).findAndModify(update, query);
    }

    /**
     * FindAndModify multiple operators with DB QueryImpl with MongoDB.
     *
     * @param dbName
     * @param update
     * @param query
     * @param now true is return the new entity False is return the old entity
     * @return BaseDB Entity
     * @throws SqlException
     */
    public M findModify(final String dbName,
            final UpdateImpl<M> update,
            final QueryImpl<M> query,
            final boolean now) throws Exception {

        return getDB(dbName).findAndModify(update, query, now);
    }

    /**
     * Entity FindModify with MongoDB.
     *
     * @param dbName
     * @param id
     * @param update
     * @throws SqlException
     */
    public void update(final String dbName, final String id, final UpdateImpl<M> update) throws Exception {

        getDB(dbName).update(id, update);
    }

    /**
     * Entity FindModify with DB QueryImpl with MongoDB.
     *
     * @param dbName
     * @param update
     * @param query
     * @throws SqlException
     */
    public void update(final String dbName,
            final UpdateImpl<M> update,
            final QueryImpl<M> query) throws Exception {

        getDB(dbName).update(update, query);
    }

    /**
     * Entity FindModify with DB QueryImpl with MongoDB.
     *
     * @param dbName
     * @param update
     * @param query
     * @param multi
     * @throws SqlException
     */
    public void update(final String dbName,
            final UpdateImpl<M> update,
            final QueryImpl<M> query,
            final boolean multi) throws Exception {

        getDB(dbName).update(update, query, multi);
    }

    /**
     * Entity FindModify with DB QueryImpl with MongoDB.
     *
     * @param dbName
     * @param update
     * @param query
     * @param insert
     * @param multi
     * @throws SqlException
     */
    public void update(final String dbName,
            final UpdateImpl<M> update,
            final QueryImpl<M> query,
            final boolean insert,
            final boolean multi) throws Exception {

        getDB(dbName).update(update, query, insert, multi);
    }

    /**
     * Remove One Collection entities.
     *
     * @param dbName
     * @throws SqlException
     */
    public void removeAll(final String dbName) throws Exception {

        // An empty QueryImpl puts no condition on entities, so every entity in the collection is
        // deleted.
        getDB(dbName).delete(new QueryImpl());
    }

    /**
     * Delete one DB object.
     *
     * @param dbName
     * @param id entities object Id.
     * @throws SqlException
     */
    public void remove(final String dbName, final String id) throws Exception {

        getDB(dbName).delete(id);
    }

    /**
     * Remove MongoDB QueryImpl entities.
     *
     * @param dbName
     * @param query
     * @throws SqlException
     */
    public void remove(final String dbName, final QueryImpl<M> query) throws Exception {

        getDB(dbName).delete(query);
    }

    /**
     * Ensure index with MongoDB - Without unique.
     *
     * @param dbName
     * @param fields
     * @throws SqlException
     */
    public void ensureIndex(final String dbName, final String fields) throws Exception {

        // Non-unique and not in background; the delegate below then passes sparse as true.
        ensureIndex(dbName, fields, false, false);
    }

    /**
     * Ensure index with MongoDB.
     *
     * @param dbName
     * @param fields
     * @param unique
     * @param background
     * @throws SqlException
     */
    public void ensureIndex(final String dbName, final String fields, final boolean unique, final boolean background) throws Exception {

        // Sparse is forced true in this form, while the five-argument form takes it from the
        // caller. Keep this in mind when switching overloads.
        ensureIndex(dbName, fields, unique, background, true);
    }

    /**
     * Ensure index with MongoDB - Without fill dup.
     *
     * @param dbName
     * @param fields
     * @param unique
     * @param sparse
     * @param background
     * @throws SqlException
     */
    public void ensureIndex(final String dbName, final String fields, final boolean unique, final boolean sparse, final boolean background) throws Exception {

        // fillDup is false unless the six-argument form is used.
        ensureIndex(dbName, fields, unique, sparse, background, false);
    }

    /**
     * Ensure index with MongoDB.
     *
     * @param dbName
     * @param fields
     * @param unique
     * @param background
     * @param fillDup
     * @throws SqlException
     */
    public void ensureIndex(final String dbName, final String fields, final boolean unique, final boolean sparse, final boolean background, final boolean fillDup) throws Exception {
        /*
         * Index Host
         */
        BaseDBStore baseDB = getDB(dbName);
        // Sharding is requested only when the store returns a non-empty key. The call uses this
        // bean's selected config, the store's dbname and the given dbName.
        String key = baseDB.ensureIndex(fields, unique, sparse, background, fillDup);
        if (StringUtils.hasLength(key)) {
            SiteProfileUtil.lotusProxy().sharding(this.getDbConfig(), baseDB.dbname(), dbName, key);
        }
    }

    /**
     * GridFS file save with local Database.
     *
     * @param dbName
     * @param fis
     * @param filename
     * @param meta
     * @return new GridFS file Identity
     * @throws SqlException
     */
    public String saveFile(final String dbName, final FileInputStream fis, final String filename, final Map<String, Object> meta) throws Exception {

        return getDB(dbName).saveFile(fis, filename, meta);
    }

    /**
     * GridFS file save with local Database.
     *
     * @param dbName
     * @param is
     * @param filename
     * @param meta
     * @return new GridFS file Identity
     * @throws SqlException
     */
    public String saveFile(final String dbName, final InputStream is, final String filename, final Map<String, Object> meta) throws Exception {

        return getDB(dbName).saveFile(is, filename, meta);
    }

    /**
     * GridFS file save with local Database.
     *
     * @param dbName
     * @param is
     * @param filename
     * @param meta
     * @return new GridFS file Identity
     * @throws SqlException
     */
    public String saveFile(final String dbName, final File is, final String filename, final Map<String, Object> meta) throws Exception {

        return getDB(dbName).saveFile(is, filename, meta);
    }

    /**
     * GridFS file save with local Database.
     *
     * @param dbName
     * @param bytes
     * @param filename
     * @param meta
     * @return new GridFS file Identity
     * @throws SqlException
     */
    public String saveFile(final String dbName, final byte[] bytes, final String filename, final Map<String, Object> meta) throws Exception {

        return getDB(dbName).saveFile(bytes, filename, meta);
    }

    /**
     * Remote strategy Load file content get from Local database.
     *
     * @param dbName
     * @param id
     * @param file
     * @throws IOException
     */
    public void loadFile(final String dbName, final String id, final File file) throws Exception {
        getDB(dbName).loadFile(id, file);
    }

    /**
     * Remote strategy Load file content get from Local database.
     *
     * @param dbName
     * @param id
     * @param fos
     * @throws IOException
     */
    public void loadFile(final String dbName, final String id, final OutputStream fos) throws Exception {
        getDB(dbName).loadFile(id, fos);
    }

    /**
     * Remove GridFS file content from local database.
     *
     * @param dbName
     * @param gridId
     * @throws IOException
     */
    public void deleteFile(final String dbName, final String gridId) throws Exception {
        getDB(dbName).deleteFile(gridId);
    }

    /**
     * Remove GridFS file content with file name from local database.
     *
     * @param dbName
     * @param query
     * @throws IOException
     */
    public void deleteFileByFilter(final String dbName, final Map<String, Object> query) throws Exception {
        getDB(dbName).deleteFileByFilter(query);
    }

    /**
     * Get local database directory size.
     *
     * @param dbName
     * @return Collection directory size
     * @throws Exception
     */
    public long getDataSize(final String dbName)
            throws Exception {
        return getDB(dbName).getDataSize();
    }
}
