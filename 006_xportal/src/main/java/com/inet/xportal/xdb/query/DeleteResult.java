package com.inet.xportal.xdb.query;

import com.inet.base.db.nosql.mongo.MongoDbObject;

/**
 * interface for delete-result
 *
 * @param <T> {@link MongoDbObject}
 */
public interface DeleteResult<T extends MongoDbObject>
{
    /**
     * delete the elements
     */
    void delete();

}
