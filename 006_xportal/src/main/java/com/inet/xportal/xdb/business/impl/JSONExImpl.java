package com.inet.xportal.xdb.business.impl;

import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.convertor.JSONExConvertor;
import com.inet.xportal.xdb.persistence.JSONEx;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import org.bson.Document;

/**
 * XDB Implementation of JSONEx.
 * 
 * <p>
 * This provides the BaseDBStore for JSONEx
 * </p>
 */
public class JSONExImpl extends BaseDBStore<JSONEx>
{
    // constructors

    /**
     * constructor
     * 
     * Calls the other constructor with an empty client
     * 
     * @param collection
     *            the collection name, without client prefix, will be used
     */
    public JSONExImpl( String collection )
    {
        this( "", collection );
    }

    /**
     * constructor
     * 
     * @param client
     *            the xTools Portal client Id
     * @param collection
     *            the collection name, without client prefix
     */
    public JSONExImpl( String client, String collection )
    {
        // Unlike JSONDBImpl, no temporary-collection flag is passed to the base constructor.
        super( client, new JSONExConvertor(), collection );
    }

    /**
     * constructor pass query(can be empty), sort(empty), collection
     */
    public JSONExImpl( Document queryImp, List<Document> sortImp, String collection )
    {
        super( queryImp, sortImp, new JSONExConvertor(), collection );
    }

    /**
     * constructor pass client, query(can be empty), sort(empty), collection
     */
    public JSONExImpl( String client, Document queryImp, List<Document> sortImp, String collection )
    {
        super( client, queryImp, sortImp, new JSONExConvertor(), collection );
    }

    /**
     * This implementation takes the keys parameters and uses it as uniqueness
     * constraint and calls save(o, collection, query)
     */
    public String save( final JSONEx o, final String ... keys ) throws Exception
    {
        // An empty string is passed as the collection argument.
        return save( "", o, keys );
    }

    /**
     * This implementation takes the keys parameters and uses it as uniqueness
     * constraint and calls save(o, collection, query)
     */
    public String save( final String collection, final JSONEx o, final String ... keys )
            throws Exception
    {
        // Only keys present in o become equality conditions. Example: keys code and name with o
        // holding neither give a query with no condition.
        final Query query = new QueryImpl<>();
        if( keys != null && keys.length > 0 )
        {
            for( final String key : keys )
            {
                if( o.containsKey( key ) )
                {
                    query.field( key ).equal( o.get( key ) );
                }
            }
        }
        // The cast holds because query was created as a QueryImpl; collection fills the String
        // slot.
        return save( o, collection, (QueryImpl<JSONEx>)query );
    }

    /**
     * This implementation takes the keys parameters and uses it as uniqueness
     * constraint and calls saveLoad(o, collection, query)
     */
    public JSONEx saveLoad( final JSONEx o, final String ... keys ) throws Exception
    {
        return saveLoad( "", o, keys );
    }

    /**
     * This implementation takes the keys parameters and uses it as uniqueness
     * constraint and calls saveLoad(o, collection, query)
     */
    public JSONEx saveLoad( final String collection, final JSONEx o, final String ... keys )
            throws Exception
    {
        // Same key-to-query rule as save above; keep the two in step.
        final Query query = new QueryImpl<>();
        if( keys != null && keys.length > 0 )
        {
            for( final String key : keys )
            {
                if( o.containsKey( key ) )
                {
                    query.field( key ).equal( o.get( key ) );
                }
            }
        }
        return saveLoad( o, collection, (QueryImpl<JSONEx>)query );
    }
}
