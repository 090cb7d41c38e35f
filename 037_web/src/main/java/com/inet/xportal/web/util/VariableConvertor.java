/*
 * Turns a typed literal such as "Integer(42)" into a value of that type. The leading type name
 * picks the class. The rest of the text has its parentheses removed, is trimmed, and is passed to
 * that class's String constructor through ClassUtils.
 */
package com.inet.xportal.web.util;

import java.util.Date;

import org.apache.shiro.util.ClassUtils;

/**
 * Defined variable format convertor.
 *
 */
public class VariableConvertor {

    public static final String DATE_FORMAT = "Date";

    public static final String STRING_FORMAT = "String";

    public static final String BOOLEAN_FORMAT = "Boolean";

    public static final String INT_FORMAT = "Integer";

    public static final String DOUBLE_FORMAT = "Double";

    public static final String FLOAT_FORMAT = "Float";

    public static final String LONG_FORMAT = "Long";

    /**
     * Every parenthesis is removed, not just the outer pair, so "String(a (b))" yields "a b".
     */
    private static String cleaner(String value) {
        return value.replace("(", "").replace(")", "").trim();
    }

    /**
     * Prefix matching is case-sensitive. Text with no known prefix, such as "x", comes back as the
     * same string, and null input throws NullPointerException.
     */
    public static Object getValue (String value) {
        if(value.startsWith(STRING_FORMAT)) {
            return cleaner(value.substring(STRING_FORMAT.length()));
        }else if(value.startsWith(INT_FORMAT)) {
            // "Integer( 42 )" becomes 42. Malformed number text fails inside the constructor call,
            // and the error propagates.
            return ClassUtils.newInstance(Integer.class, cleaner(value.substring(INT_FORMAT.length())));
        }else if(value.startsWith(BOOLEAN_FORMAT)) {
            return ClassUtils.newInstance(Boolean.class, cleaner(value.substring(BOOLEAN_FORMAT.length())));
        }else if(value.startsWith(DATE_FORMAT)) {
            // Date text goes to the Date(String) constructor, so it must be in a form that
            // constructor parses.
            return ClassUtils.newInstance(Date.class, cleaner(value.substring(DATE_FORMAT.length())));
        }else if(value.startsWith(LONG_FORMAT)) {
            return ClassUtils.newInstance(Long.class, cleaner(value.substring(LONG_FORMAT.length())));
        }else if(value.startsWith(DOUBLE_FORMAT)) {
            return ClassUtils.newInstance(Double.class, cleaner(value.substring(DOUBLE_FORMAT.length())));
        }else if(value.startsWith(FLOAT_FORMAT)) {
            return ClassUtils.newInstance(Float.class, cleaner(value.substring(FLOAT_FORMAT.length())));
        }
        return value;
    }
}
