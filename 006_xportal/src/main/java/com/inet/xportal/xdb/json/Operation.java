/*
 * A fold: aggregate merges one document into the holder, and result finishes it.
 */
package com.inet.xportal.xdb.json;

import java.util.Map;

public interface Operation {

    Object aggregate( Object holder, Map<String, Object> map );

    Object result( Object holder );
}
