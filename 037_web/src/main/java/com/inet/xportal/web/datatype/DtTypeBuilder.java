package com.inet.xportal.web.datatype;

import com.inet.xportal.web.datatype.impl.ArrBooleanDtType;
import com.inet.xportal.web.datatype.impl.ArrByteDtType;
import com.inet.xportal.web.datatype.impl.ArrCharDtType;
import com.inet.xportal.web.datatype.impl.ArrDateDtType;
import com.inet.xportal.web.datatype.impl.ArrDecimalDtType;
import com.inet.xportal.web.datatype.impl.ArrDoubleDtType;
import com.inet.xportal.web.datatype.impl.ArrFloatDtType;
import com.inet.xportal.web.datatype.impl.ArrInt64DtType;
import com.inet.xportal.web.datatype.impl.ArrIntDtType;
import com.inet.xportal.web.datatype.impl.ArrJSONDtType;
import com.inet.xportal.web.datatype.impl.ArrLongDtType;
import com.inet.xportal.web.datatype.impl.ArrShortDtType;
import com.inet.xportal.web.datatype.impl.ArrStringDtType;
import com.inet.xportal.web.datatype.impl.BooleanDtType;
import com.inet.xportal.web.datatype.impl.ByteDtType;
import com.inet.xportal.web.datatype.impl.CharDtType;
import com.inet.xportal.web.datatype.impl.DateDtType;
import com.inet.xportal.web.datatype.impl.DecimalDtType;
import com.inet.xportal.web.datatype.impl.DoubleDtType;
import com.inet.xportal.web.datatype.impl.FloatDtType;
import com.inet.xportal.web.datatype.impl.Int64DtType;
import com.inet.xportal.web.datatype.impl.IntDtType;
import com.inet.xportal.web.datatype.impl.JSONDtType;
import com.inet.xportal.web.datatype.impl.LongDtType;
import com.inet.xportal.web.datatype.impl.ObjectDtType;
import com.inet.xportal.web.datatype.impl.ShortDtType;
import com.inet.xportal.web.datatype.impl.StringDtType;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Enum DtTypeBuilder This enum is responsible to build and create the types.
 * Supported types: short, int, int64, long, float, double, decimal, date,
 * string, boolean, char, byte, json, object + arrays
 *
 */
public enum DtTypeBuilder {

    /**
     * Each constant name is the type string that toObject(Object, String) and buildDtType(String)
     * accept after upper-casing, so renaming a constant changes the accepted input. typeDetect
     * returns these same names.
     */
    SHORT, ARRAY_SHORT, INT, ARRAY_INT, INT64, ARRAY_INT64, LONG, ARRAY_LONG, FLOAT, ARRAY_FLOAT, DOUBLE, ARRAY_DOUBLE, DECIMAL, ARRAY_DECIMAL, DATE, ARRAY_DATE, STRING, ARRAY_STRING, BOOLEAN, ARRAY_BOOLEAN, CHAR, ARRAY_CHAR, BYTE, ARRAY_BYTE, JSONDB, ARRAY_JSONDB, OBJECT, ARRAY_OBJECT;

    /**
     * Keyed by exact Class, and HashMap lookup does not follow inheritance, so a subclass such as
     * java.sql.Timestamp finds no entry. Each value is one shared instance: toObject locks it while
     * it sets and reads a value, and buildDtType returns a new instance of its class.
     */
    private static final Map<Class<?>, DtType<?>> dtTypes = new HashMap<Class<?>, DtType<?>>();
    /**
     * Maps a type name to a key of dtTypes. Every class put here also needs a dtTypes entry, or
     * the name resolves to no converter. OBJECT and ARRAY_OBJECT have none, so toObject returns
     * the default for them and buildDtType falls back to a new ObjectDtType.
     */
    private static final Map<DtTypeBuilder, Class<?>> strTypes = new HashMap<DtTypeBuilder, Class<?>>();

    /* Initialization of the types */
    static {
        dtTypes.put(String.class, new StringDtType());
        dtTypes.put(String[].class, new ArrStringDtType());
        strTypes.put(DtTypeBuilder.STRING, String.class);
        strTypes.put(DtTypeBuilder.ARRAY_STRING, String[].class);

        dtTypes.put(Date.class, new DateDtType());
        dtTypes.put(Date[].class, new ArrDateDtType());
        strTypes.put(DtTypeBuilder.DATE, Date.class);
        strTypes.put(DtTypeBuilder.ARRAY_DATE, Date[].class);

        // Primitive and wrapper classes, and their array classes, each get their own entry so both
        // forms convert. strTypes may point at either form, such as byte.class for BYTE and
        // Byte[].class for ARRAY_BYTE.
        dtTypes.put(Byte.class, new ByteDtType());
        dtTypes.put(byte.class, new ByteDtType());
        dtTypes.put(Byte[].class, new ArrByteDtType());
        dtTypes.put(byte[].class, new ArrByteDtType());
        strTypes.put(DtTypeBuilder.BYTE, byte.class);
        strTypes.put(DtTypeBuilder.ARRAY_BYTE, Byte[].class);

        dtTypes.put(Boolean.class, new BooleanDtType());
        dtTypes.put(boolean.class, new BooleanDtType());
        dtTypes.put(Boolean[].class, new ArrBooleanDtType());
        dtTypes.put(boolean[].class, new ArrBooleanDtType());
        strTypes.put(DtTypeBuilder.BOOLEAN, boolean.class);
        strTypes.put(DtTypeBuilder.ARRAY_BOOLEAN, Boolean[].class);

        dtTypes.put(Short.class, new ShortDtType());
        dtTypes.put(short.class, new ShortDtType());
        dtTypes.put(Short[].class, new ArrShortDtType());
        dtTypes.put(short[].class, new ArrShortDtType());
        strTypes.put(DtTypeBuilder.SHORT, short.class);
        strTypes.put(DtTypeBuilder.ARRAY_SHORT, Short[].class);

        dtTypes.put(Character.class, new CharDtType());
        dtTypes.put(char.class, new CharDtType());
        dtTypes.put(Character[].class, new ArrCharDtType());
        dtTypes.put(char[].class, new ArrCharDtType());
        strTypes.put(DtTypeBuilder.CHAR, char.class);
        strTypes.put(DtTypeBuilder.ARRAY_CHAR, Character[].class);

        dtTypes.put(Integer.class, new IntDtType());
        dtTypes.put(int.class, new IntDtType());
        dtTypes.put(Integer[].class, new ArrIntDtType());
        dtTypes.put(int[].class, new ArrIntDtType());
        strTypes.put(DtTypeBuilder.INT, int.class);
        strTypes.put(DtTypeBuilder.ARRAY_INT, Integer[].class);

        dtTypes.put(Long.class, new LongDtType());
        dtTypes.put(long.class, new LongDtType());
        dtTypes.put(Long[].class, new ArrLongDtType());
        dtTypes.put(long[].class, new ArrLongDtType());
        strTypes.put(DtTypeBuilder.LONG, long.class);
        strTypes.put(DtTypeBuilder.ARRAY_LONG, Long[].class);

        dtTypes.put(Float.class, new FloatDtType());
        dtTypes.put(float.class, new FloatDtType());
        dtTypes.put(Float[].class, new ArrFloatDtType());
        dtTypes.put(float[].class, new ArrFloatDtType());
        strTypes.put(DtTypeBuilder.FLOAT, float.class);
        strTypes.put(DtTypeBuilder.ARRAY_FLOAT, Float[].class);

        dtTypes.put(Double.class, new DoubleDtType());
        dtTypes.put(double.class, new DoubleDtType());
        dtTypes.put(Double[].class, new ArrDoubleDtType());
        dtTypes.put(double[].class, new ArrDoubleDtType());
        strTypes.put(DtTypeBuilder.DOUBLE, double.class);
        strTypes.put(DtTypeBuilder.ARRAY_DOUBLE, Double[].class);

        dtTypes.put(BigDecimal.class, new DecimalDtType());
        dtTypes.put(BigDecimal[].class, new ArrDecimalDtType());
        strTypes.put(DtTypeBuilder.DECIMAL, BigDecimal.class);
        strTypes.put(DtTypeBuilder.ARRAY_DECIMAL, BigDecimal[].class);

        dtTypes.put(BigInteger.class, new Int64DtType());
        dtTypes.put(BigInteger[].class, new ArrInt64DtType());
        strTypes.put(DtTypeBuilder.INT64, BigInteger.class);
        strTypes.put(DtTypeBuilder.ARRAY_INT64, BigInteger[].class);

        dtTypes.put(JSONObject.class, new JSONDtType());
        dtTypes.put(JSONObject[].class, new ArrJSONDtType());
        strTypes.put(DtTypeBuilder.JSONDB, JSONObject.class);
        strTypes.put(DtTypeBuilder.ARRAY_JSONDB, JSONObject[].class);

        strTypes.put(DtTypeBuilder.OBJECT, Object.class);
        strTypes.put(DtTypeBuilder.ARRAY_OBJECT, Object[].class);
    }

    /**
     * Converts an object to the type given by its name.
     *
     * @param <T>
     *            type of the object
     * @param value
     *            the object value
     * @param typeStr
     *            String type
     * @return the converted value
     */
    public static <T> T toObject(Object value, String typeStr) {
        return toObject(value, typeStr, null);
    }

    /**
     * Converts an object to the type given by its name.
     *
     * @param <T>
     *            type of the object
     * @param value
     *            the object
     * @param typeStr
     *            DtTypeBuilder type name
     * @param defaultObj
     *            if the DtType is not found return the default value
     * @return the converted value
     */
    public static <T> T toObject(Object value, String typeStr, T defaultObj) {
        DtTypeBuilder type;
        try {
            // Upper-casing makes the name case-insensitive, e.g. "array_int" resolves to
            // ARRAY_INT. An unknown name, a null typeStr or a failure inside the conversion is
            // caught below and yields defaultObj.
            type = DtTypeBuilder.valueOf(typeStr.toUpperCase(Locale.ROOT));
            return type != null && strTypes.containsKey(type) ? toObject(value, (Class<T>) strTypes.get(type), defaultObj)
                    : defaultObj;
        } catch (Throwable e) {
            return defaultObj;
        }
    }

    /**
     * Converts an object to the given class.
     *
     * @param <T>
     *            type of the object
     * @param value
     *            the object
     * @param cls
     *            Class
     * @return the converted value
     */
    public static <T> T toObject(Object value, Class<T> cls) {
        return toObject(value, cls, null);
    }

    /**
     * Converts an object to the given class.
     *
     * @param <T>
     *            type of the object
     * @param value
     *            the object
     * @param cls
     *            Class
     * @param defaultObj
     *            if the DtType is not found return the default value
     * @return the converted value
     */
    @SuppressWarnings("unchecked")
    public static <T> T toObject(Object value, Class<T> cls, T defaultObj) {
        // A null value returns defaultObj without any lookup. The converter is the shared registry
        // instance, so the value is set and then read back from it. Exceptions from setValue are
        // not caught here and reach the caller.
        if (value != null) {
            DtType<T> dt = (DtType<T>) dtTypes.get(cls);
            if (dt != null) {
                synchronized (dt) {
                    dt.setValue(value);
                    return dt.getValue();
                }
            }
        }
        return defaultObj;
    }

    /**
     * Returns a DtType class from the given string.
     *
     * @param str
     *            string
     * @return DtType
     */
    public static DtType<?> buildDtType(String str) {
        return buildDtType(str, null);
    }

    /**
     * Returns a DtType class from the given string and object.
     *
     * @param str
     *            string
     * @param obj
     *            object
     * @return DtType
     */
    public static DtType<?> buildDtType(String str, Object obj) {
        DtTypeBuilder type;
        try {
            // Same case-insensitive lookup as toObject. Any failure, including a bad name or a
            // failing setValue, drops through to the ObjectDtType fallback.
            type = DtTypeBuilder.valueOf(str.toUpperCase(Locale.ROOT));
            if (type != null && strTypes.containsKey(type)) {
                // Returns a new instance of the registered converter, so its value is not shared
                // with other callers.
                DtType<?> dt = dtTypes.get(strTypes.get(type));
                if (dt != null) {
                    dt = dt.getClass().newInstance();
                    if (obj != null) {
                        dt.setValue(obj);
                    }
                    return dt;
                }
            }
        } catch (Throwable e) {
            // do nothing
        }
        // Fallback for unknown names and for OBJECT and ARRAY_OBJECT, which have no dtTypes entry.
        // A new instance is built on each call.
        DtType<Object> res = new ObjectDtType();
        if (obj != null) {
            res.setValue(obj);
        }
        return res;
    }

    /**
     * Returns a DtType from the given object by detecting the type.
     *
     * @param obj
     *            object
     * @return DtType
     */
    public static DtType<?> buildDtType(Object obj) {
        // Only element 0 decides the type of an array, so a mixed array follows its first element.
        // Array.get boxes primitives: for int[] {1, 2} element 0 is an Integer, giving ARRAY_INT.
        // The whole array is then passed as the value, not just that element.
        if (obj.getClass().isArray()) {
            return buildDtType(typeDetect(Array.getLength(obj) > 0 ? Array.get(obj, 0) : null, true), obj);
        }
        return buildDtType(typeDetect(obj, false), obj);
    }

    /**
     * Detect the type of the object.
     *
     * @param obj
     *            object
     * @param isArray
     *            if the object is an array
     * @return String
     */
    public static String typeDetect(Object obj, boolean isArray) {
        // A null obj matches none of these tests and yields OBJECT or ARRAY_OBJECT. The wrapper
        // classes are final, so their order among themselves does not matter. Date also matches
        // its subclasses, and anything unlisted becomes OBJECT.
        if (obj instanceof String) {
            return isArray ? DtTypeBuilder.ARRAY_STRING.name() : DtTypeBuilder.STRING.name();
        }

        if (obj instanceof Integer) {
            return isArray ? DtTypeBuilder.ARRAY_INT.name() : DtTypeBuilder.INT.name();
        }

        if (obj instanceof Float) {
            return isArray ? DtTypeBuilder.ARRAY_FLOAT.name() : DtTypeBuilder.FLOAT.name();
        }

        if (obj instanceof Double) {
            return isArray ? DtTypeBuilder.ARRAY_DOUBLE.name() : DtTypeBuilder.DOUBLE.name();
        }

        if (obj instanceof Long) {
            return isArray ? DtTypeBuilder.ARRAY_LONG.name() : DtTypeBuilder.LONG.name();
        }

        if (obj instanceof Boolean) {
            return isArray ? DtTypeBuilder.ARRAY_BOOLEAN.name() : DtTypeBuilder.BOOLEAN.name();
        }

        if (obj instanceof Short) {
            return isArray ? DtTypeBuilder.ARRAY_SHORT.name() : DtTypeBuilder.SHORT.name();
        }

        if (obj instanceof BigDecimal) {
            return isArray ? DtTypeBuilder.ARRAY_DECIMAL.name() : DtTypeBuilder.DECIMAL.name();
        }

        if (obj instanceof BigInteger) {
            return isArray ? DtTypeBuilder.ARRAY_INT64.name() : DtTypeBuilder.INT64.name();
        }

        if (obj instanceof Character) {
            return isArray ? DtTypeBuilder.ARRAY_CHAR.name() : DtTypeBuilder.CHAR.name();
        }

        if (obj instanceof Byte) {
            return isArray ? DtTypeBuilder.ARRAY_BYTE.name() : DtTypeBuilder.BYTE.name();
        }

        if (obj instanceof Date) {
            return isArray ? DtTypeBuilder.ARRAY_DATE.name() : DtTypeBuilder.DATE.name();
        }

        if (obj instanceof JSONObject) {
            return isArray ? DtTypeBuilder.ARRAY_JSONDB.name() : DtTypeBuilder.JSONDB.name();
        }

        return isArray ? DtTypeBuilder.ARRAY_OBJECT.name() : DtTypeBuilder.OBJECT.name();
    }

}
