package com.inet.xportal.xdb.convertor;

import com.inet.xportal.xdb.persistence.JSONDB;

import org.bson.Document;

/**
 * <p>
 * Title: XDB - JSONDBConvertor
 * </p>
 * <p>
 * Convertor for JSONDB
 * </p>
 */
public class JSONDBConvertor extends BaseDbConvertor<JSONDB>
{
    @Override
    protected JSONDB getBaseDB( final Document document )
    {
        // A null document maps to null rather than an empty JSONDB.
        return document != null ? new JSONDB( document ) : null;
    }
}
