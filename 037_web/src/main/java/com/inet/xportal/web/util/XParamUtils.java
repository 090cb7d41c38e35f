package com.inet.xportal.web.util;

import com.inet.base.util.DateUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.json.JsonParamReader;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Date;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

/**
 * 
 * <p>Utility class to help parsing parameters inside actions</p>
 *
 */
public abstract class XParamUtils {

	/**
	 * Removes the key from both the action's request parameters and the given map. A null or empty
	 * key does nothing, and either target may be null.
	 */
	public static void updateRequest(String key, AbstractBaseAction action,
			Map<String, Object> params) {
		if (StringUtils.hasLength(key)) {
			if (action != null) {
				action.getRequestParams().remove(key);
			}
			if (params != null) {
				params.remove(key);
			}
		}
	}

	/**
	 * Writes the value into both targets. A null value is ignored, so this overload never clears
	 * an entry; use the removing overload for that.
	 */
	public static void updateRequest(String key, Object value,
			AbstractBaseAction action, Map<String, Object> params) {
		if (StringUtils.hasLength(key) && value != null) {
			if (action != null) {
				action.getRequestParams().put(key, value);
			}
			if (params != null) {
				params.put(key, value);
			}
		}
	}

	public static <R> void getJsonParam(R result, String key, JsonParamReader<R> reader) {
		reader.jsonUpdate(result, key);
	}
	
	/**
	 * The "application" parameter is honoured only when several applications are configured and
	 * localApplication accepts the name. Otherwise the application comes from the action's page
	 * URL, so action must be non-null on that path.
	 */
	public static String getApplication(AbstractBaseAction action, Map<String, Object> params) {
		if (WebContext.INSTANCE.cache().getMultiapp().size() > 0) {
			String application = XParamUtils.getString("application", params);
			if (StringUtils.hasLength(application)
					&& WebContext.INSTANCE.cache().localApplication(application)) {
				return application;
			}
		}
		return WebContext.INSTANCE.cache().getApplication(action.getPageUrl());
	}
	
	public static final String PAGESIZE_PARAM = "pageSize";
	public static final String PAGENUMBER_PARAM = "pageNumber";
	public static final String PAGEOFFSET_PARAM = "pageOffset";

	public static int getPageSize(Map<String, Object> params, int defaultPageSize) {
		return XParamUtils.getInteger(PAGESIZE_PARAM, params, defaultPageSize);
	}

	public static int getPageNumber(Map<String, Object> params, int defaultPageNumber) {
		return XParamUtils.getInteger(PAGENUMBER_PARAM, params, defaultPageNumber);
	}

	/**
	 * An explicit pageOffset wins. Otherwise the offset is pageNumber * pageSize, which makes
	 * pageNumber zero-based: pageNumber 2 with pageSize 20 gives 40. params must be non-null.
	 */
	public static int getPageOffset(Map<String, Object> params, int defaultPageOffset) {
		if (params.containsKey(PAGEOFFSET_PARAM)) {
			return XParamUtils.getInteger(PAGEOFFSET_PARAM, params, defaultPageOffset);
		} else if (params.containsKey(PAGENUMBER_PARAM) && params.containsKey(PAGESIZE_PARAM)) {
			Integer pageNumber = XParamUtils.getInteger(PAGENUMBER_PARAM, params);
			Integer pageSize = XParamUtils.getInteger(PAGESIZE_PARAM, params);
			if (pageNumber != null && pageSize != null) {
				return pageNumber * pageSize;
			}
		}
		return defaultPageOffset;
	}

	/**
	 * "%f" always prints six decimals, and the String overload trims them: 2.5f becomes
	 * "2.500000", then "2.5"; 3.0f becomes "3".
	 */
	public static String precision(Float value) {
		return precision(String.format("%f", value));
	}

	public static String precision(Double value) {
		return precision(String.format("%f", value));
	}

	public static String precision(BigDecimal value) {
		return precision(String.format("%f", value));
	}

	/**
	 * Strips trailing '0' characters, then a single trailing '.' or ','. It expects a number that
	 * has a decimal separator, as the other overloads produce.
	 */
	public static String precision(String out) {
		while (out.length() > 0) {
			if (out.charAt(out.length() - 1) == '0') {
				out = out.substring(0, out.length() - 1);
			} else if (out.charAt(out.length() - 1) == '.' || out.charAt(out.length() - 1) == ',') {
				return out.substring(0, out.length() - 1);
			} else {
				return out;
			}
		}
		// Reached only when every character was a '0' or the input was empty, so both give "0".
		return StringUtils.hasLength(out) ? out : "0";
	}

	/**
	 * Goes through Float.toString so the printed decimal is rounded, not the binary value: 2.345f
	 * becomes "2.345", which rounds half-up at scale 2 to 2.35. num must be non-null.
	 */
	public static Float precision(int decimal, Float num) {
		return new BigDecimal(Float.toString(num)).setScale(decimal, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}

	/**
	 * Get a string.
	 * 
	 * @param key
	 * @param params
	 * @return a string or null if not found
	 */
	public static String getString(String key, Map<String, Object> params) {
		if (params == null) {
			return null;
		}
		// Unlike the overload that takes a default, a key that is present with a null value and a
		// missing key both give null here.
		return getString(params.get(key), null);
	}

	public static String getString(Object data) {
		return getString(data, null);
	}

	/**
	 * Any non-String value is turned into its toString() form, so a Long 5 becomes "5".
	 */
	public static String getString(Object data, String def) {
		if (data == null) {
			return def;
		}
		String value = null;
		if (data instanceof String) {
			value = ((String) data);
		} else {
			value = data.toString();
		}
		return value != null ? value : def;
	}

	/**
	 * Get a string.
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return a string or def if not found
	 */
	public static String getString(String key, Map<String, Object> params, String def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getString(params.get(key), def);
	}

	/**
	 * Get a boolean.
	 * 
	 * @param key
	 * @param params
	 * @return a boolean or null if not found
	 */
	public static Boolean getBoolean(String key, Map<String, Object> params) {
		return getBoolean(key, params, null);
	}

	public static Boolean getBoolean(Object data) {
		return getBoolean(data, null);
	}

	/**
	 * Get a boolean.
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return a boolean or def if not found
	 */
	public static Boolean getBoolean(String key, Map<String, Object> params, Boolean def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getBoolean(params.get(key), def);
	}

	/**
	 * data must be a Boolean or a String, because any other type reaches the String cast and
	 * throws ClassCastException. Only yes, y, on, 1, true, t and j (any case) count as true. Any
	 * other text, including empty, gives false, not def.
	 */
	public static Boolean getBoolean(Object data, Boolean def) {
		if (data == null) {
			return def;
		}
		if (data instanceof Boolean) {
			return ((Boolean) data).booleanValue();
		}
		String value = (String) data;
		return "yes".equalsIgnoreCase(value) || "y".equalsIgnoreCase(value)
				|| "on".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value)
				|| "true".equalsIgnoreCase(value) || "t".equalsIgnoreCase(value)
				|| "j".equalsIgnoreCase(value);
	}

	/**
	 * Get a byte.
	 * 
	 * @param key
	 * @param params
	 * @return a byte or null if not found
	 */
	public static Byte getByte(String key, Map<String, Object> params) {
		return getByte(key, params, null);
	}

	public static Byte getByte(Object data) {
		return getByte(data, null);
	}

	/**
	 * Get a byte.
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return a byte value or def if not found
	 */
	public static Byte getByte(String key, Map<String, Object> params, Byte def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getByte(params.get(key), def);
	}

	/**
	 * Numbers are narrowed with byteValue and wrap rather than fail: Integer 300 gives 44, and
	 * Double 300.7 also gives 44. Text is parsed strictly, so "300" is out of range and gives def.
	 */
	public static Byte getByte(Object data, Byte def) {
		if (data == null) {
			return def;
		}

		if (data instanceof Byte) {
			return (Byte) data;
		}

		if (data instanceof Double) {
			return ((Double) data).byteValue();
		}

		if (data instanceof Long) {
			return ((Long) data).byteValue();
		}

		if (data instanceof Integer) {
			return ((Integer) data).byteValue();
		}

		if (data instanceof Short) {
			return ((Short) data).byteValue();
		}

		if (data instanceof BigDecimal) {
			return ((BigDecimal) data).byteValue();
		}

		if (data instanceof BigInteger) {
			return ((BigInteger) data).byteValue();
		}

		if (data instanceof Number) {
			return ((Number) data).byteValue();
		}

		// Parse errors are swallowed, and the caller only ever sees def.
		try {
			if (data instanceof String) {
				return Byte.valueOf((String) data);
			}
			return Byte.valueOf(data.toString());
		} catch (Exception e) {
		}

		return def;
	}

	/**
	 * Get a char.
	 * 
	 * @param key
	 * @param params
	 * @return a char or null if not found
	 */
	public static Character getChar(String key, Map<String, Object> params) {
		return getChar(key, params, null);
	}

	public static Character getChar(Object data) {
		return getChar(data, null);
	}

	/**
	 * Get a char
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return char value or def if not found
	 */
	public static Character getChar(String key, Map<String, Object> params, Character def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getChar(params.get(key), def);
	}

	/**
	 * Takes the first character of the value's string form. Integer 65 gives '6', not 'A'. An
	 * empty string gives def.
	 */
	public static Character getChar(Object data, Character def) {
		if (data == null) {
			return def;
		}

		if (data instanceof Character) {
			return (Character) data;
		}

		String value = getString(data);
		if (StringUtils.hasLength(value)) {
			return value.charAt(0);
		}

		return def;
	}

	/**
	 * Get a float.
	 * 
	 * @param key
	 * @param params
	 * @return a float or null if not found
	 */
	public static Float getFloat(String key, Map<String, Object> params) {
		return getFloat(key, params, null);
	}

	public static Float getFloat(Object data) {
		return getFloat(data, null);
	}

	/**
	 * Get a float
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return float value or def if not found
	 */
	public static Float getFloat(String key, Map<String, Object> params, Float def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getFloat(params.get(key), def);
	}

	/**
	 * Float is checked first so the same instance comes back unchanged. Text goes to
	 * Float.parseFloat, which also accepts forms such as "1e3" and "NaN".
	 */
	public static Float getFloat(Object data, Float def) {
		if (data == null) {
			return def;
		}

		if (data instanceof Float) {
			return (Float) data;
		}

		if (data instanceof Double) {
			return ((Double) data).floatValue();
		}

		if (data instanceof Long) {
			return ((Long) data).floatValue();
		}

		if (data instanceof Integer) {
			return ((Integer) data).floatValue();
		}

		if (data instanceof Short) {
			return ((Short) data).floatValue();
		}

		if (data instanceof BigDecimal) {
			return ((BigDecimal) data).floatValue();
		}

		if (data instanceof BigInteger) {
			return ((BigInteger) data).floatValue();
		}

		if (data instanceof Number) {
			return ((Number) data).floatValue();
		}

		try {
			if (data instanceof String) {
				return Float.parseFloat((String) data);
			}
			return Float.parseFloat(data.toString());
		} catch (Exception e) {
		}

		return def;
	}

	/**
	 * Get a double.
	 * 
	 * @param key
	 * @param params
	 * @return a double or null if not found
	 */
	public static Double getDouble(String key, Map<String, Object> params) {
		return getDouble(key, params, null);
	}

	public static Double getDouble(Object data) {
		return getDouble(data, null);
	}

	/**
	 * Get a double
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return double value or def if not found
	 */
	public static Double getDouble(String key, Map<String, Object> params, Double def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getDouble(params.get(key), def);
	}

	/**
	 * Same order and rules as getFloat, but with double precision. Unparsable text gives def.
	 */
	public static Double getDouble(Object data, Double def) {
		if (data == null) {
			return def;
		}

		if (data instanceof Double) {
			return (Double) data;
		}

		if (data instanceof Long) {
			return ((Long) data).doubleValue();
		}

		if (data instanceof Integer) {
			return ((Integer) data).doubleValue();
		}

		if (data instanceof Short) {
			return ((Short) data).doubleValue();
		}

		if (data instanceof Float) {
			return ((Float) data).doubleValue();
		}

		if (data instanceof BigDecimal) {
			return ((BigDecimal) data).doubleValue();
		}

		if (data instanceof BigInteger) {
			return ((BigInteger) data).doubleValue();
		}

		if (data instanceof Number) {
			return ((Number) data).doubleValue();
		}

		try {
			if (data instanceof String) {
				return Double.parseDouble((String) data);
			}
			return Double.parseDouble(data.toString());
		} catch (Exception e) {
		}

		return def;
	}

	/**
	 * Get a BigInteger.
	 * 
	 * @param key
	 * @param params
	 * @return a BigInteger or null if not found
	 */
	public static BigInteger getInt64(String key, Map<String, Object> params) {
		return getInt64(key, params, null);
	}

	public static BigInteger getInt64(Object data) {
		return getInt64(data, null);
	}

	/**
	 * Get a BigInteger
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return BigInteger value or def if not found
	 */
	public static BigInteger getInt64(String key, Map<String, Object> params, BigInteger def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getInt64(params.get(key), def);
	}

	/**
	 * Only a BigInteger passes through. Everything else must print as a whole number: Long 5 gives
	 * 5, but Double 5.0 prints "5.0", fails to parse and gives def.
	 */
	public static BigInteger getInt64(Object data, BigInteger def) {
		if (data == null) {
			return def;
		}

		if (data instanceof BigInteger) {
			return (BigInteger) data;
		}

		try {
			if (data instanceof String) {
				return new BigInteger((String) data);
			}
			return new BigInteger(data.toString());
		} catch (Exception e) {
		}

		return def;
	}

	/**
	 * Get a decimal.
	 * 
	 * @param key
	 * @param params
	 * @return a decimal or null if not found
	 */
	public static BigDecimal getDecimal(String key, Map<String, Object> params) {
		return getDecimal(key, params, null);
	}

	public static BigDecimal getDecimal(Object data) {
		return getDecimal(data, null);
	}

	/**
	 * Get a decimal
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return decimal value or def if not found
	 */
	public static BigDecimal getDecimal(String key, Map<String, Object> params, BigDecimal def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getDecimal(params.get(key), def);
	}

	/**
	 * Double, Float and Long go through MathContext.DECIMAL64, which rounds to 16 significant
	 * digits. Double 0.1 gives 0.1000000000000000, Float 0.1f gives 0.1000000014901161, and Long
	 * 12345678901234567 gives 1.234567890123457E+16. Short, Integer and BigInteger are exact.
	 */
	public static BigDecimal getDecimal(Object data, BigDecimal def) {
		if (data == null) {
			return def;
		}
		if (data instanceof Short) {
			return new BigDecimal(((Short) data).shortValue());
		}
		if (data instanceof BigDecimal) {
			return (BigDecimal) data;
		}
		if (data instanceof Integer) {
			return new BigDecimal(((Integer) data).intValue());
		}
		if (data instanceof BigInteger) {
			return new BigDecimal((BigInteger) data);
		}
		if (data instanceof Double) {
			return new BigDecimal(((Double) data).doubleValue(), MathContext.DECIMAL64);
		}
		if (data instanceof Float) {
			return new BigDecimal(((Float) data).floatValue(), MathContext.DECIMAL64);
		}
		if (data instanceof Long) {
			return new BigDecimal(((Long) data).longValue(), MathContext.DECIMAL64);
		}

		try {
			if (data instanceof String) {
				return new BigDecimal((String) data);
			}
			return new BigDecimal(data.toString());
		} catch (Exception e) {
		}

		return def;
	}

	/**
	 * The result type follows a, and b must be the same type or the cast throws
	 * ClassCastException. Short + Short yields an Integer by Java promotion. int and long sums
	 * wrap on overflow. For any other Number type, a is returned unchanged.
	 */
	public static Object add(Number a, Number b) {
		if (a instanceof BigDecimal) {
			return ((BigDecimal) a).add((BigDecimal) b);
		} else if (a instanceof BigInteger) {
			return ((BigInteger) a).add((BigInteger) b);
		} else if (a instanceof Integer) {
			return ((Integer) a).intValue() + ((Integer) b).intValue();
		} else if (a instanceof Short) {
			return ((Short) a).shortValue() + ((Short) b).shortValue();
		} else if (a instanceof Double) {
			return ((Double) a).doubleValue() + ((Double) b).doubleValue();
		} else if (a instanceof Float) {
			return ((Float) a).floatValue() + ((Float) b).floatValue();
		} else if (a instanceof Long) {
			return ((Long) a).longValue() + ((Long) b).longValue();
		}
		return a;
	}

	/**
	 * Same type rules as add: b must match a, Short - Short yields an Integer, and any other type
	 * returns a unchanged.
	 */
	public static Object subtract(Number a, Number b) {
		if (a instanceof BigDecimal) {
			return ((BigDecimal) a).subtract((BigDecimal) b);
		} else if (a instanceof BigInteger) {
			return ((BigInteger) a).subtract((BigInteger) b);
		} else if (a instanceof Integer) {
			return ((Integer) a).intValue() - ((Integer) b).intValue();
		} else if (a instanceof Short) {
			return ((Short) a).shortValue() - ((Short) b).shortValue();
		} else if (a instanceof Double) {
			return ((Double) a).doubleValue() - ((Double) b).doubleValue();
		} else if (a instanceof Float) {
			return ((Float) a).floatValue() - ((Float) b).floatValue();
		} else if (a instanceof Long) {
			return ((Long) a).longValue() - ((Long) b).longValue();
		}
		return a;
	}

	/**
	 * Get a long.
	 * 
	 * @param key
	 * @param params
	 * @return a long or null if not found
	 */
	public static Long getLong(String key, Map<String, Object> params) {
		return getLong(key, params, null);
	}

	public static Long getLong(Object data) {
		return getLong(data, null);
	}

	/**
	 * Get a long
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return long value or def if not found
	 */
	public static Long getLong(String key, Map<String, Object> params, Long def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getLong(params.get(key), def);
	}

	/**
	 * Float and Double are truncated toward zero (3.9 gives 3) and clamp at the long range.
	 * BigInteger keeps only its low 64 bits.
	 */
	public static Long getLong(Object data, Long def) {
		if (data == null) {
			return def;
		}

		if (data instanceof Short) {
			return ((Short) data).longValue();
		}

		if (data instanceof Long) {
			return ((Long) data).longValue();
		}

		if (data instanceof Integer) {
			return ((Integer) data).longValue();
		}

		if (data instanceof Float) {
			return ((Float) data).longValue();
		}

		if (data instanceof Double) {
			return ((Double) data).longValue();
		}

		if (data instanceof BigDecimal) {
			return ((BigDecimal) data).longValue();
		}

		if (data instanceof BigInteger) {
			return ((BigInteger) data).longValue();
		}

		if (data instanceof Number) {
			return ((Number) data).longValue();
		}

		try {
			if (data instanceof String) {
				return Long.parseLong((String) data);
			}
			return Long.parseLong(data.toString());
		} catch (Exception e) {
		}

		return def;
	}

	/**
	 * Get an integer.
	 * 
	 * @param key
	 * @param params
	 * @return integer or null if not found
	 */
	@Deprecated
	public static Integer getInterger(String key, Map<String, Object> params) {
		return getInterger(key, params, null);
	}

	/**
	 * Get an integer
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return integer value or def if not found
	 */
	@Deprecated
	public static Integer getInterger(String key, Map<String, Object> params, Integer def) {
		// Only Integer or String values convert. A Long or another Number fails the String cast,
		// which is caught, so it gives def.
		if (params == null || !params.containsKey(key) || params.get(key) == null) {
			return def;
		}
		if (params.get(key) instanceof Integer) {
			return (Integer) params.get(key);
		}
		try {
			return Integer.parseInt((String) params.get(key));
		} catch (Exception e) {
		}
		return def;
	}

	/**
	 * Get an integer.
	 * 
	 * @param key
	 * @param params
	 * @return integer or null if not found
	 */
	public static Integer getInteger(String key, Map<String, Object> params) {
		return getInteger(key, params, null);
	}

	public static Integer getInteger(Object data) {
		return getInteger(data, null);
	}

	/**
	 * Get an integer
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return integer value or def if not found
	 */
	public static Integer getInteger(String key, Map<String, Object> params, Integer def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getInteger(params.get(key), def);
	}

	/**
	 * Long and BigInteger keep their low 32 bits: 4294967297L gives 1. Floating values are
	 * truncated: 3.9 gives 3. Text must be a plain integer, so "3.9" gives def.
	 */
	public static Integer getInteger(Object data, Integer def) {
		if (data == null) {
			return def;
		}

		if (data instanceof Short) {
			return ((Short) data).intValue();
		}

		if (data instanceof Integer) {
			return ((Integer) data).intValue();
		}

		if (data instanceof Long) {
			return ((Long) data).intValue();
		}

		if (data instanceof Float) {
			return ((Float) data).intValue();
		}

		if (data instanceof Double) {
			return ((Double) data).intValue();
		}

		if (data instanceof BigDecimal) {
			return ((BigDecimal) data).intValue();
		}

		if (data instanceof BigInteger) {
			return ((BigInteger) data).intValue();
		}

		if (data instanceof Number) {
			return ((Number) data).intValue();
		}

		try {
			if (data instanceof String) {
				return Integer.parseInt((String) data);
			}
			return Integer.parseInt(data.toString());
		} catch (Exception e) {
		}

		return def;
	}

	/**
	 * Get a short.
	 * 
	 * @param key
	 * @param params
	 * @return short or null if not found
	 */
	public static Short getShort(String key, Map<String, Object> params) {
		return getShort(key, params, null);
	}

	public static Short getShort(Object data) {
		return getShort(data, null);
	}

	/**
	 * Get a short
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return short value or def if not found
	 */
	public static Short getShort(String key, Map<String, Object> params, Short def) {
		if (params == null || !params.containsKey(key)) {
			return def;
		}
		return getShort(params.get(key), def);
	}

	/**
	 * Integer and Long wrap to 16 bits: 70000 gives 4464. Text is parsed strictly, and
	 * out-of-range text gives def.
	 */
	public static Short getShort(Object data, Short def) {
		if (data == null) {
			return def;
		}

		if (data instanceof Short) {
			return (Short) data;
		}

		if (data instanceof Integer) {
			return ((Integer) data).shortValue();
		}

		if (data instanceof Long) {
			return ((Long) data).shortValue();
		}

		if (data instanceof Float) {
			return ((Float) data).shortValue();
		}

		if (data instanceof Double) {
			return ((Double) data).shortValue();
		}

		if (data instanceof BigDecimal) {
			return ((BigDecimal) data).shortValue();
		}

		if (data instanceof BigInteger) {
			return ((BigInteger) data).shortValue();
		}

		if (data instanceof Number) {
			return ((Number) data).shortValue();
		}

		try {
			if (data instanceof String) {
				return Short.valueOf((String) data);
			}
			return Short.valueOf(data.toString());
		} catch (Exception e) {
		}

		return def;
	}

	/**
	 * Get a date.
	 * 
	 * @param data
	 * @return a date or null if not found
	 */
	public static Date getDate(Object data) {
		// The default pattern is day/month/year, as in "31/12/2020".
		return getDate(data, "dd/MM/yyyy", null);
	}

	public static Date getDate(Object data, Date def) {
		return getDate(data, "dd/MM/yyyy", def);
	}

	/**
	 * Get a date.
	 * 
	 * @param key
	 * @param params
	 * @return a date or null if not found
	 */
	public static Date getDate(String key, Map<String, Object> params) {
		return getDate(key, params, "dd/MM/yyyy", null);
	}

	/**
	 * Get a date.
	 * 
	 * @param key
	 * @param params
	 * @param def
	 * @return date or def if not found
	 */
	public static Date getDate(String key, Map<String, Object> params, Date def) {
		return getDate(key, params, "dd/MM/yyyy", def);
	}

	/**
	 * Get a date.
	 * 
	 * @param key
	 * @param params
	 * @param group
	 * @return a date or null if not found
	 */
	public static Date getDate(String key, Map<String, Object> params, String group) {
		// A missing key gives null here, since this overload takes no default.
		if (params != null && params.containsKey(key)) {
			return getDate(params.get(key), group, null);
		}
		return null;
	}

	public static Date getDate(Object date, String group) {
		return getDate(date, group, null);
	}

	/**
	 * Get a date.
	 * 
	 * @param key
	 * @param params
	 * @param group
	 * @param def
	 * @return date or def if not found
	 */
	public static Date getDate(String key, Map<String, Object> params, String group, Date def) {
		if (params != null && params.containsKey(key)) {
			return getDate(params.get(key), group, def);
		}
		return def;
	}

	/**
	 * Numbers are read as milliseconds since the epoch. Other values are parsed through DateUtils
	 * with the pattern in group, and any parse failure gives def.
	 */
	public static Date getDate(Object data, String group, Date def) {
		if (data == null) {
			return def;
		}

		if (data instanceof Date) {
			return (Date) data;
		}

		if (data instanceof Short) {
			return new Date(((Short) data).longValue());
		}

		if (data instanceof Integer) {
			return new Date(((Integer) data).longValue());
		}

		if (data instanceof Long) {
			return new Date(((Long) data).longValue());
		}

		if (data instanceof Float) {
			return new Date(((Float) data).longValue());
		}

		if (data instanceof Double) {
			return new Date(((Double) data).longValue());
		}

		if (data instanceof BigDecimal) {
			return new Date(((BigDecimal) data).longValue());
		}

		if (data instanceof Number) {
			return new Date(((Number) data).longValue());
		}

		try {
			return DateUtils.getDate(data.toString(), group);
		} catch (Exception e) {
		}
		return def;
	}
}
