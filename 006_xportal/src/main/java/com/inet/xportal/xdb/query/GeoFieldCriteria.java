/*
 * Builds geospatial filters for one field and replaces the inherited addTo. Near queries wrap a
 * GeoJSON point in $geometry together with any options. The within variants nest the operator and
 * value under the within key. Intersect builds a geometry whose type may come from the options.
 */
package com.inet.xportal.xdb.query;

import com.mongodb.BasicDBObject;
import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.DBObject;

import java.util.Map;

import org.bson.Document;

public class GeoFieldCriteria extends FieldCriteria
{
    /**
     * Extra keys placed beside $geometry for the near variants. For intersect, only its type entry
     * is read. It may be null.
     */
    final Map<String, Object> opts;


    public GeoFieldCriteria( String field, FilterOperator operator, Object value, boolean unicodeCase,
                             Map<String, Object> opts )
    {
        super( field, operator, value, unicodeCase );
        this.opts = opts;
    }

    @Override
    public void addTo( Document update )
    {
        DBObject obj = null;
        final BasicDBObjectBuilder builder;
        final DBObject node = new BasicDBObject();

        switch( operator )
        {
            case NEAR:
                node.put( "type", "Point" );
                node.put( "coordinates", value );
                obj = new BasicDBObject( "$geometry", node );
                // Options are written into the same object after $geometry, so an option named
                // $geometry would replace the point.
                if( opts != null )
                {
                    for( final Map.Entry<String, Object> entry : opts.entrySet() )
                    {
                        obj.put( entry.getKey(), entry.getValue() );
                    }
                }
                builder = BasicDBObjectBuilder.start( FilterOperator.NEAR.val(), obj );
                break;
            case NEAR_SPHERE:
                node.put( "type", "Point" );
                node.put( "coordinates", value );
                obj = new BasicDBObject( "$geometry", node );
                if( opts != null )
                {
                    for( final Map.Entry<String, Object> entry : opts.entrySet() )
                    {
                        obj.put( entry.getKey(), entry.getValue() );
                    }
                }
                builder = BasicDBObjectBuilder.start( FilterOperator.NEAR_SPHERE.val(), obj );
                break;
            case WITHIN_BOX:
                // push opens a nested object under the within key, and add puts this operator's
                // key and the raw value inside it.
                builder = BasicDBObjectBuilder.start().push( FilterOperator.WITHIN.val() ).add( operator.val(), value );
                break;
            case WITHIN_CIRCLE:
                builder = BasicDBObjectBuilder.start().push( FilterOperator.WITHIN.val() ).add( operator.val(), value );
                break;
            case WITHIN_CIRCLE_SPHERE:
                builder = BasicDBObjectBuilder.start().push( FilterOperator.WITHIN.val() ).add( operator.val(), value );
                break;
            case WITHIN_POLYGON:
                builder = BasicDBObjectBuilder.start().push( FilterOperator.WITHIN.val() ).add( operator.val(), value );
                break;
            case INTERSECT:
                node.put( "coordinates", value );
                // Defaults to a point when the options give no type, so the coordinates must then
                // hold a single position.
                if( opts != null && opts.containsKey( "type" ) )
                {
                    node.put( "type", opts.get( "type" ) );
                }
                else
                {
                    node.put( "type", "Point" );
                }
                builder = BasicDBObjectBuilder.start( FilterOperator.INTERSECT.val(), new BasicDBObject( "$geometry", node ) );
                break;
            default:
                // Any other operator, including plain comparisons, has no geo form here and fails
                // when addTo runs.
                throw new UnsupportedOperationException( operator + " not supported for geo-query" );
        }
        // put replaces any existing entry for the field, so a geo criteria cannot merge with other
        // conditions on that field.
        update.put( field, builder.get() );
    }

}
