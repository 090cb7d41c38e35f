/*
 * Request-scoped Mongo connection state for extended JSON stores. selfClose always reports false
 * and requestTx reports the forceTx flag. When the request ends, destroyState closes every
 * connection still held.
 */
package com.inet.xportal.nosql.web.impl;

import com.inet.xportal.xdb.DbConnectionImpl;
import com.inet.xportal.xdb.MongoStateAbstraction;
import com.inet.xportal.xdb.persistence.JSONEx;

import java.util.Collection;

import javax.annotation.PreDestroy;
import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * Custom mongo database request status object
 * 
 *
 */
@RequestScoped
@Named("MagicExMongoState")
public class MagicExMongoState extends MongoStateAbstraction<JSONEx>  {

    /**
     * False unless setForceTx is called; the setter is package-private.
     */
    private boolean forceTx;

    void setForceTx(boolean forceTx) {
        this.forceTx = forceTx;
    }
    
    protected boolean selfClose() {
        return false;
    }
    
    protected boolean requestTx() {
        return this.forceTx;
    }
    
    @PreDestroy
    public void destroyState() {
       synchronized (connections) {
          if (!CollectionUtils.isEmpty(connections)) {
              // The raw cast views the map's values as DbConnectionImpl so each one can be closed.
              for (DbConnectionImpl instance : (Collection<DbConnectionImpl>) (Collection) connections.values()) {
                  closeInstance(instance);
              }
              connections.clear();
          }
       }
    }
}
