/*
 * Extends the JSON document store so that, inside a usable request scope, connections come from
 * the request-scoped MagicMongoState instead of the default container. Each constructor forwards
 * its arguments to JSONDBImpl and keeps the Weld request context. container asks WebContext
 * whether that context is usable. If it is, container builds one whose open, close, session and
 * transaction calls all go to the same state bean; otherwise it returns the parent's container.
 */
package com.inet.xportal.nosql.web.impl;

import com.inet.xportal.connection.CloudDBContainer;
import com.inet.xportal.transaction.TxBase;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.xdb.DbConnectionImpl;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.business.impl.JSONDBImpl;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.mongodb.client.ClientSession;

import java.util.List;

import org.bson.Document;
import org.jboss.weld.context.bound.BoundRequestContext;

/**
 * Document database operation encapsulation class
 *
 *
 */
public class MagicContentDBImpl extends JSONDBImpl {

    /**
     * Weld request context given at construction and checked again on every container call.
     */
    private BoundRequestContext scopeCtx;
    
    public MagicContentDBImpl(BoundRequestContext scopeCtx, String preffix) {
        this(scopeCtx, "", preffix);
    }

    public MagicContentDBImpl(BoundRequestContext scopeCtx, String db, String preffix) {
        super(db, preffix);
        this.scopeCtx = scopeCtx;
    }

    public MagicContentDBImpl(BoundRequestContext scopeCtx, String db, String preffix, boolean importTrace) {
        super(db, preffix, importTrace);
        this.scopeCtx = scopeCtx;
    }

    public MagicContentDBImpl(BoundRequestContext scopeCtx, Document uniqueness, List<Document> grandties, String preffix) {
        super(uniqueness, grandties, preffix);
        this.scopeCtx = scopeCtx;
    }
    
    public MagicContentDBImpl(BoundRequestContext scopeCtx, Document uniqueness, List<Document> grandties, String preffix, boolean importTrace) {
        super(uniqueness, grandties, preffix, importTrace);
        this.scopeCtx = scopeCtx;
    }
    
    public MagicContentDBImpl(BoundRequestContext scopeCtx, String db, Document uniqueness, List<Document> grandties, String preffix) {
        super(db, uniqueness, grandties, preffix);
        this.scopeCtx = scopeCtx;
    }

    @Override
    protected CloudDBContainer<DbConnectionImpl, ClientSession> container(BaseDBStore<JSONDB> member) {
        try {
            if(WebContext.INSTANCE.scopeCtx(scopeCtx)) {
                return new CloudDBContainer<DbConnectionImpl, ClientSession>() {
                    
                    // The state bean is fetched once per container, when that container is
                    // created. Because this runs inside the try, a failed lookup also ends in the
                    // fallback.
                    private MagicMongoState state = WebContext.INSTANCE.cache().getBean(MagicMongoState.class);

                    @Override
                    public DbConnectionImpl open() throws Exception {
                        return state.establish(member);
                    }

                    @Override
                    public void close(DbConnectionImpl instance) {
                       // A dirty connection is handed back to the state through durty rather than
                       // shut down; a clean one is shut down at once.
                       if (instance.isDurty()) {
                           state.durty(instance);
                       } else {
                           state.shutdown(instance);
                       }
                    }

                    @Override
                    public ClientSession aquireTx(DbConnectionImpl connection) {
                        return state.aquireTx(connection);
                    }
                 
                    @Override
                    public TxBase tx(DbConnectionImpl instance) {
                        return state.tx(instance);
                    }
                };
            }
        } catch(Throwable e) {
            // no usable request scope: fall back to the default container
        }
        // Reached when scopeCtx returns false or when anything above threw.
        return super.container(member);
    }

}
