package com.inet.xportal.nosql.web.bf;

import com.inet.xportal.nosql.web.impl.MagicContentDBImpl;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.xdb.persistence.JSONDB;

import java.util.List;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.weld.context.bound.BoundRequestContext;

/**
 * Bean for JSONDB entities, with its NoSQL configuration taken from the "NoSQLdeploy" application
 * context.
 */
@Named
@Default
public class MagicContentBF extends MagicAbstractBF<JSONDB, MagicContentDBImpl> {

    @Inject
    private BoundRequestContext scopeCtx;

    /**
     * Constructor injection runs before field injection, so scopeCtx is still null while the
     * superclass builds its configuration there.
     */
    @Inject
    protected MagicContentBF(@ApplicationContext(context = "NoSQLdeploy") final NoSQLConfigProvider provider) {
        super(provider);
    }

    @Override
    protected final MagicContentDBImpl getDB(final String dbName) {
        // Rebuilds only if the configuration is missing. A new MagicContentDBImpl is created on
        // every call, bound to the injected request context and dbName.
        cfgBuilder();
        if (config != null) {
            if (isDbContext() && configEx != null) {
                // Reached only when a subclass makes isDbContext() true. In every branch,
                // geography selects the constructors that take the extra true flag.
                return geography
                        ? new MagicContentDBImpl(scopeCtx, configEx, replicationEx, dbName, true) : new MagicContentDBImpl(scopeCtx, configEx, replicationEx, dbName);
            }
            return geography
                    ? new MagicContentDBImpl(scopeCtx, config, replication, dbName, true) : new MagicContentDBImpl(scopeCtx, config, replication, dbName);
        } else {
            // With no built config, the store falls back to the "mongodb-local" named
            // configuration.
            return geography
                    ? new MagicContentDBImpl(scopeCtx, "mongodb-local", dbName, true) : new MagicContentDBImpl(scopeCtx, "mongodb-local", dbName);
        }
    }

    /**
     * The same injected request context is passed to every store this bean creates.
     */
    public final BoundRequestContext getRequestScope() {
        return this.scopeCtx;
    }

    /**
     * Single insert JSON Entity with MongoDB.
     *
     * @param dbName
     * @param jsonDB
     * @throws SqlException
     */
    public String add(final String dbName, final JSONDB jsonDB) throws Exception {
        return getDB(dbName).save(jsonDB);
    }

    /**
     * Single insert JSON Entity with MongoDB using claimed Id.
     *
     * @param dbName
     * @param id
     * @param jsonDB
     * @throws SqlException
     */
    public String add(final String dbName, final String id, final JSONDB jsonDB) throws Exception {

        return getDB(dbName).save(id, jsonDB);
    }

    /**
     * Multiple insert JSON Entities with MongoDB.
     *
     * @param dbName database name declaration, fix mode will instead by default
     * database access
     * @param collection List of JSON MongoDB Entities.
     * @throws SqlException
     */
    public void add(final String dbName, final List<JSONDB> collection) throws Exception {

        getDB(dbName).save(collection);
    }

    /**
     * Single insert JSON Entity with MongoDB.
     *
     * @param dbName
     * @param jsonDB
     * @return inserted JSONDB Entity
     * @throws SqlException
     */
    public JSONDB addLoad(final String dbName, final JSONDB jsonDB) throws Exception {

        return getDB(dbName).saveLoad(jsonDB);
    }

    /**
     * Single insert JSON Entity with MongoDB claimed objectId.
     *
     * @param dbName
     * @param id
     * @param jsonDB
     * @return inserted JSONDB Entity
     * @throws SqlException
     */
    public JSONDB addLoad(final String dbName, final String id, final JSONDB jsonDB) throws Exception {

        return getDB(dbName).saveLoad(id, jsonDB);
    }

    /**
     * Single insert JSON Entity with MongoDB.
     *
     * @param dbName
     * @param jsonDB
     * @param directory
     * @throws SqlException
     */
    public String add(final String dbName, final JSONDB jsonDB, final String... directory) throws Exception {
        return getDB(dbName).save(jsonDB, directory);
    }

    /**
     * Single insert JSON Entity with MongoDB using claimed Id.
     *
     * @param dbName
     * @param id
     * @param jsonDB
     * @param directory
     * @throws SqlException
     */
    public String add(final String dbName, final String id, final JSONDB jsonDB, final String... directory) throws Exception {

        return getDB(dbName).save(id, jsonDB, directory);
    }

    /**
     * Single insert JSON Entity with MongoDB.
     *
     * @param dbName
     * @param jsonDB
     * @param directory
     * @return inserted JSONDB Entity
     * @throws SqlException
     */
    public JSONDB addLoad(final String dbName, final JSONDB jsonDB, final String... directory) throws Exception {

        return getDB(dbName).saveLoad(jsonDB, directory);
    }

    /**
     * Single insert JSON Entity with MongoDB claimed objectId.
     *
     * @param dbName
     * @param id
     * @param jsonDB
     * @param directory
     * @return inserted JSONDB Entity
     * @throws SqlException
     */
    public JSONDB addLoad(final String dbName, final String id, final JSONDB jsonDB, final String... directory) throws Exception {

        return getDB(dbName).saveLoad(id, jsonDB, directory);
    }
}
