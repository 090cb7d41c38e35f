/*
 * json-lib value processor that turns an ObjectId into the extended-JSON object {"$oid": hex}, in
 * arrays and in object properties alike. Both methods follow the same rule and must stay in step.
 */
package com.inet.xportal.xdb.convertor;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.bson.types.ObjectId;

/**
 * JsonValueProcessor implementation for ObjectId.
 */
public class ObjectIdJsonValueProcessor implements JsonValueProcessor
{
    /*
     * @see
     * net.sf.json.processors.JsonValueProcessor#processArrayValue(java.lang
     * .Object, net.sf.json.JsonConfig)
     */
    @Override
    public Object processArrayValue( final Object value, final JsonConfig config )
    {
        if( ( value != null ) && ( value instanceof ObjectId ) )
        {
            // toString gives the id's hex string, which becomes the single $oid member.
            return new JSONObject().element( "$oid", value.toString() );
        }
        // Null and any value that is not an ObjectId give null instead of a wrapper object.
        return null;
    }

    /*
     * @see
     * net.sf.json.processors.JsonValueProcessor#processObjectValue(java.lang
     * .String, java.lang.Object, net.sf.json.JsonConfig)
     */
    @Override
    public Object processObjectValue( final String key, final Object value, final JsonConfig config )
    {
        if( ( value != null ) && ( value instanceof ObjectId ) )
        {
            return new JSONObject().element( "$oid", value.toString() );
        }
        return null;
    }
}
