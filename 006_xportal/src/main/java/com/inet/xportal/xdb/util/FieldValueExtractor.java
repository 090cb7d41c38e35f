/*
 * Numeric helpers over field values read from nested maps. getValue walks a dotted path through
 * maps nested in maps. The arithmetic helpers accept only Double, Float, Long or Integer and throw
 * IllegalArgumentException for anything else, null included.
 */
package com.inet.xportal.xdb.util;

import java.util.Map;

public class FieldValueExtractor {

    public static Object valueOf(Object value){
        if (value instanceof Double){
            // Unboxing and reboxing returns an equal object of the same wrapper type.
            return ((Double) value).doubleValue();
        } else if (value instanceof Float){
            return ((Float) value).floatValue();
        } else if (value instanceof Long){
            return ((Long) value).longValue();
        } else if (value instanceof Integer){
            return ((Integer) value).intValue();
        }
        throw new IllegalArgumentException("Value is not the same with type supported");
    }

    public static Object averageOf(Object value, int total){
        if (value instanceof Double){
            // Every branch divides as float, so a Double loses precision; e.g. Integer 7 with
            // total 2 gives 3.5f, and a total of 0 gives Infinity or NaN, not an exception.
            return (float) ((Double) value).doubleValue() / total;
        } else if (value instanceof Float){
            return ((Float) value).floatValue() / total;
        } else if (value instanceof Long){
            return (float) ((Long) value).longValue() / total;
        } else if (value instanceof Integer){
            return (float) ((Integer) value).intValue() / total;
        }
        throw new IllegalArgumentException("Value is not the same with type supported");
    }

    public static int compare(Object value, Object value2){
        // Both values must have the same wrapper type; an Integer compared with a Long throws
        // instead of being widened.
        if (value instanceof Double && value2 instanceof Double){
            return ((Double) value).compareTo(((Double) value2));
        } else if (value instanceof Float && value2 instanceof Float){
            return ((Float) value).compareTo((Float) value2);
        } else if (value instanceof Long && value2 instanceof Long){
            return ((Long) value).compareTo((Long) value2);
        } else if (value instanceof Integer && value2 instanceof Integer){
            return ((Integer) value).compareTo((Integer) value2);
        }
        throw new IllegalArgumentException("Values are not the same with types supported");
    }

    public static Object sumOf(Object value, Object value2){
        if (value instanceof Double && value2 instanceof Double){
            return ((Double) value) + ((Double) value2);
        } else if (value instanceof Float && value2 instanceof Float){
            return ((Float) value) + ((Float) value2);
        } else if (value instanceof Long && value2 instanceof Long){
            // Long and Integer sums wrap on overflow, as Java addition does.
            return ((Long) value) + ((Long) value2);
        } else if (value instanceof Integer && value2 instanceof Integer){
            return ((Integer) value) + ((Integer) value2);
        }
        throw new IllegalArgumentException("Values are not the same with types supported");
    }

    public static Object getValue(String key, Map<String, Object> json){
        // Splits on literal dots, so "a.b.c" reads json[a][b][c]; a null key throws.
        return getValue(key.split("\\."), json);
    }

    public static Object getValue(String[] keys, Map<String, Object> json){
        return getValue(keys, 0, json);
    }

    private static Object getValue(String[] keys, int index, Map<String, Object> json){
        // The last segment is read directly, so a missing key and an explicit null value both give
        // null.
        if (index == keys.length - 1)
            return json.get(keys[index]);
        // An intermediate segment that is absent or not a Map ends the walk with null; e.g. "a.b"
        // on {a: 5} gives null.
        return json.containsKey(keys[index]) && json.get(keys[index]) instanceof Map ?
                getValue(keys, index + 1, (Map<String, Object>) json.get(keys[index])) : null;
    }

}
