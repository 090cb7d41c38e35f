/*
 * Wraps a query result as a Mongo object holding a "total" count and an "items" list of typed
 * documents. Most constructors take raw list entries or documents, give each one lacking an "_id"
 * a fixed id, and run it through the converter. The last constructor takes items that are already
 * converted. getTotal and getItems read the two keys back.
 */
package com.inet.xportal.xdb.data;

import com.inet.base.db.nosql.mongo.MongoDbObject;
import com.inet.base.util.TypeUtils;
import com.inet.xportal.xdb.convertor.BaseDbConvertor;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResult<T extends Document> extends MongoDbObject {

    private static final Logger logger           = LoggerFactory.getLogger( SearchResult.class );
    private static final long   serialVersionUID = 8099611396055305338L;

    /**
     * Null when the object is built from items that are already converted.
     */
    protected final BaseDbConvertor<T> converter;

    public SearchResult(BaseDbConvertor<T> converter, BasicDBList list) {
        // The total is the list size, or 0 for a null list.
        this( converter, list == null ? 0 : list.size(), list );
    }

    /**
     * @param totalValue
     * @param list
     */
    public SearchResult(BaseDbConvertor<T> converter, int totalValue, BasicDBList list) {
        this.converter = converter;
        put( "total", totalValue );
        logger.debug( "Total : {}", totalValue );

        List<T> lst = new ArrayList<>();
        if( list != null && !list.isEmpty() ) {
            logger.debug( "Data size: {}", list.size() );
            list.forEach( (item) -> {
                Document doc;
                // Entries that are not Documents must be BasicDBObjects, or the cast fails.
                if( item instanceof Document ) {
                    doc = (Document)item;
                } else {
                    doc = new Document( (BasicDBObject)item );
                }
                // An entry that was already a Document is changed in place, and every entry
                // lacking an id gets this same value.
                if( !doc.containsKey( "_id" ) ) {
                    doc.append( "_id", "4fe5a9d284ae4b3024e1eb45" );// fixed _id for documents without one
                }
                lst.add( converter.convertTo( doc ) );
            } );
        }

        put( "items", lst );
    }

    public SearchResult(BaseDbConvertor<T> converter, int totalValue, Collection<Document> list) {
        this.converter = converter;
        put( "total", totalValue );

        List<T> lst = new ArrayList<>();
        // Here the total comes from the caller and need not match the size of the collection.
        if( list != null && list.size() > 0 ) {
            Iterator<Document> it = list.iterator();
            
                while(it.hasNext()) {
                    Document doc = it.next();
                    // The caller's documents are changed in place when an id is added.
                    if( !doc.containsKey( "_id" ) ) {
                        doc.append( "_id", "4fe5a9d284ae4b3024e1eb45" );// fixed _id for documents without one
                    }
                    T docConverted = converter.convertTo( doc );
                    logger.debug( "Data {} vonvert to: {}", doc, docConverted );
                    lst.add( docConverted );

                }
        }
        put( "items", lst );
    }
    
    /**
     * @param total
     * @param items
     */
    public SearchResult(int total, List<T> items) {
        // Items are stored as given, with no conversion.
        converter = null;
        put( "total", total );
        put( "items", items);
    }

    public int getTotal() {
        // The total is read back as a string and converted, with -1 passed as the default.
        return TypeUtils.toInt( getString( "total" ), -1 );
    }

    @SuppressWarnings("unchecked")
    public List<T> getItems() {
        return (List<T>)get( "items" );
    }
    
    @Override
    protected String[] getAcceptableFields() {
        return new String[] {"total", "items"};
    }
}
