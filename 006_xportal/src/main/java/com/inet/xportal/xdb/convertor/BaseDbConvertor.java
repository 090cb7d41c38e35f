package com.inet.xportal.xdb.convertor;

import com.inet.base.exception.ConvertException;

import org.bson.Document;

/**
 * <p>
 * Title: XDB - Convertor
 * </p>
 * <p>
 * These are convertors for Documents to xTools Portal compatible objects
 * </p>
 */
public abstract class BaseDbConvertor<T extends Document>
{

    /**
     * Type-specific method used by all these convertors
     * 
     * @param document
     * @return the typed object built from the Document passed in
     */
    protected abstract T getBaseDB( Document document );

    /**
     * Convertor method, delegates to the type-specific getBaseDB
     * 
     * @param document
     * @return the converted object
     * @throws ConvertException 
     */
    public final T convertTo( final Document document ) throws ConvertException
    {
        // Final, so subclasses change conversion only through getBaseDB; this method adds nothing
        // beyond the call.
        return getBaseDB( document );
    }
}
