package com.inet.base.db.nosql.mongo;

import com.mongodb.BasicDBObject;

import java.util.Arrays;

/**
 * A MongoDB document object whose subclasses may restrict the keys it takes: a put of a key not
 * in {@link #getAcceptableFields()} is ignored. Without a list every key is taken.
 */
public class MongoDbObject extends BasicDBObject {

    private static final long serialVersionUID = 1L;

    /**
     * The keys this object takes, or null for any key.
     */
    protected String[] getAcceptableFields() {
        return null;
    }

    @Override
    public Object put(String key, Object val) {
        String[] fields = getAcceptableFields();
        if (fields != null && !Arrays.asList(fields).contains(key)) {
            return null;
        }
        return super.put(key, val);
    }
}
