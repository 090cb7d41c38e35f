package com.inet.xportal.xdb.business.impl;

import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.convertor.JSONDBConvertor;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import org.bson.Document;

/**
 * XDB Implementation of JSONDB
 * 
 * This provides the BaseDBStore for JSONDB
 */
public class JSONDBImpl extends BaseDBStore<JSONDB>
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
    public JSONDBImpl( String collection )
    {
        // The client is an empty string rather than null, and the temporary-collection flag is
        // false.
        this( "", collection, false );
    }

    public JSONDBImpl( String collection, boolean isTemporarCollection )
    {
        this( "", collection, isTemporarCollection );
    }

    /**
     * constructor
     * 
     * @param client
     *            the xTools Portal client Id
     * @param collection
     *            the collection name, without client prefix
     */
    public JSONDBImpl( String client, String collection )
    {
        super( client, new JSONDBConvertor(), collection, false );
    }

    public JSONDBImpl( String client, String collection, boolean isTemporarCollection )
    {
        super( client, new JSONDBConvertor(), collection, isTemporarCollection );
    }

    /**
     * constructor pass query(can be empty), sort(empty), collection
     */
    public JSONDBImpl( Document queryImp, List<Document> sortImp, String collection )
    {
        super( queryImp, sortImp, new JSONDBConvertor(), collection );
    }

    /**
     * constructor pass query(can be empty), sort(empty), collection
     */
    public JSONDBImpl( Document queryImp, List<Document> sortImp, String collection,
            boolean isTemporarCollection )
    {
        super( null, queryImp, sortImp, new JSONDBConvertor(), collection, isTemporarCollection );
    }

    /**
     * constructor pass client, query(can be empty), sort(empty), collection
     */
    public JSONDBImpl( String client, Document queryImp, List<Document> sortImp, String collection )
    {
        super( client, queryImp, sortImp, new JSONDBConvertor(), collection, false );
    }

    /**
     * constructor pass client, query(can be empty), sort(empty), collection
     */
    public JSONDBImpl( String client, Document queryImp, List<Document> sortImp, String collection,
            boolean isTemporarCollection )
    {
        super( client, queryImp, sortImp, new JSONDBConvertor(), collection, isTemporarCollection );
    }

    /**
     * This implementation takes the keys parameters and uses it as uniqueness
     * constraint and calls save(o, collection, query)
     */
    public String save( final JSONDB o, final String ... keys ) throws Exception
    {
        // An empty string is passed as the collection argument of the three-argument save.
        return save( "", o, keys );
    }

    /**
     * This implementation takes the keys parameters and uses it as uniqueness
     * constraint and calls save(o, collection, query)
     */
    public String save( final String collection, final JSONDB o, final String ... keys )
            throws Exception
    {
        // The uniqueness query is built from the listed keys only. A key missing from o is
        // skipped, so with null, empty or all-missing keys the query carries no condition.
        // Example: keys code and type with o holding only code give one condition, code equal to
        // o's code.
        final Query query = new QueryImpl<>();
        if( keys != null && keys.length > 0 )
        {
            for( final String key : keys )
            {
                // o is dereferenced only when at least one key is given.
                if( o.containsKey( key ) )
                {
                    query.field( key ).equal( o.get( key ) );
                }
            }
        }
        // The cast holds because query was created as a QueryImpl; collection fills the String
        // slot of save(T, String, QueryImpl).
        return save( o, collection, (QueryImpl<JSONDB>)query );
    }

    /**
     * This implementation takes the keys parameters and uses it as uniqueness
     * constraint and calls saveLoad(o, collection, query)
     */
    public JSONDB saveLoad( final JSONDB o, final String ... keys ) throws Exception
    {
        // An empty collection string is passed, as in save.
        return saveLoad( "", o, keys );
    }

    /**
     * This implementation takes the keys parameters and uses it as uniqueness
     * constraint and calls saveLoad(o, collection, query)
     */
    public JSONDB saveLoad( final String collection, final JSONDB o, final String ... keys )
            throws Exception
    {
        // Same key-to-query rule as save above; the two bodies must stay in step.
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
        // The cast holds because query was created as a QueryImpl.
        return saveLoad( o, collection, (QueryImpl<JSONDB>)query );
    }
}
