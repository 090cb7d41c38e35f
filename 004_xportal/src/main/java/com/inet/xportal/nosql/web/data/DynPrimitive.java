/*
 * Lists the type tags that DynPropperty stores by name.
 */
package com.inet.xportal.nosql.web.data;

public enum DynPrimitive {
	INTEGER, LONG, DATE, FLOAT, DOUBLE, BOOLEAN, STRING
}
