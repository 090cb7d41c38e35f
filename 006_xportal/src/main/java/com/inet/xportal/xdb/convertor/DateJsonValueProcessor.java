/*
 * json-lib value processor that writes a Date as its epoch time in milliseconds, in arrays and in
 * object properties alike, and leaves null as null.
 */
package com.inet.xportal.xdb.convertor;

import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

public class DateJsonValueProcessor implements JsonValueProcessor{
	@Override
	public Object processArrayValue( Object value, JsonConfig config )
	{
		if( value != null )
		{
			// A value that is not a Date fails this cast.
			return ((Date)value).getTime();
		}
		return null;
	}

	@Override
	public Object processObjectValue( String key, Object value, JsonConfig config )
	{
		if( value != null )
		{
			return ((Date)value).getTime();
		}
		return null;
	}
}
