/*
 * Request-scoped transaction hooks for Mongo. start sets whether the request's MagicMongoState
 * must open transactions, and commit and rollback are passed to that same state.
 */
package com.inet.xportal.nosql.web.impl;

import com.inet.xportal.web.transaction.GlobalTxAbstraction;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Global object for mongo transaction operation
 * 
 *
 */
@RequestScoped
@Named("MongoGlobalTx")
public class MongoGlobalTx extends GlobalTxAbstraction {
    
    @Inject
    private MagicMongoState  state;
    
    public void start(boolean requestTx) {
        this.state.setForceTx(requestTx);
    }

    protected void dbCommit() {
        this.state.selfCommit();
    }

    protected void dbRollback() {
        this.state.selfRollback();
    }
    
}
