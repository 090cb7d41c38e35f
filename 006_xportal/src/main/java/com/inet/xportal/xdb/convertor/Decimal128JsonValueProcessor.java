package com.inet.xportal.xdb.convertor;

import net.sf.json.JSONNull;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.bson.types.Decimal128;

/**
 * JsonValueProcessor implementation for Decimal128.
 */
public class Decimal128JsonValueProcessor implements JsonValueProcessor
{
    /*
     * @see
     * net.sf.json.processors.JsonValueProcessor#processArrayValue(java.lang
     * .Object, net.sf.json.JsonConfig)
     */
    @Override
    public Object processArrayValue( final Object value, final JsonConfig config )
    {
       
        if( ( value != null ) && ( value instanceof Decimal128 ) )
        {
            // Converted to BigDecimal so the JSON library emits it as a number with its exact
            // digits.
            return ((Decimal128)value).bigDecimalValue();
        }
        else
        {
           // Any other value, null included, becomes JSON null (a plain null would be written as 0,
           // Decimal128 being a Number); processObjectValue below applies the same rule and must
           // stay in step.
           return JSONNull.getInstance();
        }
    }

    /*
     * @see
     * net.sf.json.processors.JsonValueProcessor#processObjectValue(java.lang
     * .String, java.lang.Object, net.sf.json.JsonConfig)
     */
    @Override
    public Object processObjectValue( final String key, final Object value, final JsonConfig config )
    {
        if( ( value != null ) && ( value instanceof Decimal128 ) )
        {
        	 return ((Decimal128)value).bigDecimalValue();
        }
        else
        {
          return JSONNull.getInstance();
        }
    }
}
