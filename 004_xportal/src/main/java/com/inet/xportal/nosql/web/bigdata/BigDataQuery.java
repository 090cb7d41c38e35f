/*
 * Provides an overridable big-data query hook registered under the "bigdata-query" key. Both
 * operations throw WebOSBOException until a subclass replaces them.
 */
package com.inet.xportal.nosql.web.bigdata;

import com.inet.xportal.pool.PoolDogwatch;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.exception.WebOSBOException;

import org.json.JSONArray;

/**
 * BigData query, overridable; the base functions are not implemented.
 */
public class BigDataQuery extends OverrideBase {
    public static final String BIGDATA_QUERY = "bigdata-query";

    public BigDataQuery() {
        super(BIGDATA_QUERY);
    }

    public PoolDogwatch bigdataOpen() throws Exception  {
        throw new WebOSBOException("[bigdataOpen] function is not implemented");
    }

    /**
     * Callers get a JSONArray only from an overriding subclass; here any datasource and statement,
     * null included, ends in the exception.
     */
    public JSONArray query(String datasource, String statement) throws WebOSBOException {
        throw new WebOSBOException("[query] function is not implemented");
    }
}
