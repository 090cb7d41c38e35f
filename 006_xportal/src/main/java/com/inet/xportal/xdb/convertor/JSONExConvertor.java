package com.inet.xportal.xdb.convertor;

import com.inet.xportal.xdb.persistence.JSONEx;

import org.bson.Document;

/**
 * <p>
 * Title: XDB - JSONExConvertor
 * </p>
 * <p>
 * Convertor for JSONEx
 * </p>
 */
public class JSONExConvertor extends BaseDbConvertor<JSONEx>
{
    @Override
    protected JSONEx getBaseDB( final Document document )
    {
        // A null document maps to null rather than an empty JSONEx.
        return document != null ? new JSONEx( document ) : null;
    }
}
