package com.inet.xportal.nosql.web.bf;

import com.inet.xportal.nosql.web.impl.MagicExContentImpl;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.xdb.persistence.JSONEx;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.weld.context.bound.BoundRequestContext;

/**
 * Bean for JSONEx entities, built like MagicContentBF except that the geography flag is never
 * passed to the store.
 */
@Named
@Default
public class MagicExContentBF extends MagicAbstractBF<JSONEx, MagicExContentImpl> {

    @Inject
    private BoundRequestContext scopeCtx;

    /**
     * scopeCtx is injected after this constructor returns, so the superclass build cannot use it.
     */
    @Inject
    protected MagicExContentBF(@ApplicationContext(context = "NoSQLdeploy") final NoSQLConfigProvider provider) {
        super(provider);
    }

    @Override
    protected final MagicExContentImpl getDB(final String dbName) {
        // A new store is created on every call, after making sure the configuration exists.
        cfgBuilder();
        if (config != null) {
            // configEx is set whenever config is, so no separate null check is needed here.
            if (isDbContext()) {
                return new MagicExContentImpl(scopeCtx, configEx, replicationEx, dbName);
            }
            return new MagicExContentImpl(scopeCtx, config, replication, dbName);
        } else {
            // With no built config, the store falls back to the "mongodb-local" named
            // configuration.
            return new MagicExContentImpl(scopeCtx, "mongodb-local", dbName);
        }
    }

    /**
     * Single insert ExJSON Entity with MongoDB.
     *
     * @param dbName
     * @param exDB
     * @throws SqlException
     */
    public String add(final String dbName, final JSONEx exDB) throws Exception {

        return getDB(dbName).save(exDB);
    }

    /**
     * Single insert ExJSON Entity with MongoDB using claimed Id.
     *
     * @param dbName
     * @param id
     * @param exDB
     * @throws SqlException
     */
    public String add(final String dbName, final String id, final JSONEx exDB) throws Exception {

        return getDB(dbName).save(id, exDB);
    }

    /**
     * Single insert ExJSON Entity with MongoDB.
     *
     * @param dbName
     * @param exDB
     * @return inserted JSONEx Entity
     * @throws SqlException
     */
    public JSONEx addLoad(final String dbName, final JSONEx exDB) throws Exception {

        return getDB(dbName).saveLoad(exDB);
    }

    /**
     * Single insert ExJSON Entity with MongoDB claimed objectId.
     *
     * @param dbName
     * @param id
     * @param exDB
     * @return inserted JSONEx Entity
     * @throws SqlException
     */
    public JSONEx addLoad(final String dbName, final String id, final JSONEx exDB) throws Exception {

        return getDB(dbName).saveLoad(id, exDB);
    }

    /**
     * Single insert ExJSON Entity with MongoDB.
     *
     * @param dbName
     * @param exDB
     * @param directory
     * @throws SqlException
     */
    public String add(final String dbName, final JSONEx exDB, final String... directory) throws Exception {

        return getDB(dbName).save(exDB, directory);
    }

    /**
     * Single insert ExJSON Entity with MongoDB using claimed Id.
     *
     * @param dbName
     * @param id
     * @param exDB
     * @param directory
     * @throws SqlException
     */
    public String add(final String dbName, final String id, final JSONEx exDB, final String... directory) throws Exception {

        return getDB(dbName).save(id, exDB, directory);
    }

    /**
     * Single insert ExJSON Entity with MongoDB.
     *
     * @param dbName
     * @param exDB
     * @param directory
     * @return inserted JSONEx Entity
     * @throws SqlException
     */
    public JSONEx addLoad(final String dbName, final JSONEx exDB, final String... directory) throws Exception {

        return getDB(dbName).saveLoad(exDB, directory);
    }

    /**
     * Single insert ExJSON Entity with MongoDB claimed objectId.
     *
     * @param dbName
     * @param id
     * @param exDB
     * @param directory
     * @return inserted JSONEx Entity
     * @throws SqlException
     */
    public JSONEx addLoad(final String dbName, final String id, final JSONEx exDB, final String... directory) throws Exception {

        return getDB(dbName).saveLoad(id, exDB, directory);
    }
}
