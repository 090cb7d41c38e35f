/*
 * Reflection helpers over JavaBean properties. They list properties and their types with
 * Introspector, read and write properties through commons-beanutils PropertyUtils, and estimate a
 * record size from sizeOfTypes and @Column lengths. They also build a model bean from JSON and
 * flat request-style maps. getModel takes the property-to-type map from ModelDataManager's cache
 * or from ModelScannerImpl and passes each matching value to beanValueAssign. Keys such as
 * "filter_x" or "filter.x" are grouped by propertyBuilder into a sub-map and assigned recursively
 * into a nested bean. Most errors are logged or swallowed, so callers may get a partly filled
 * bean.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.util.JSONUtil;
import com.inet.xportal.web.annotation.XPortalModel;
import com.inet.xportal.web.cache.ModelDataManager;
import com.inet.xportal.web.data.ModelDTO;
import com.inet.xportal.web.scanner.impl.ModelScannerImpl;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Transient;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Các phương thức hỗ trợ xử lý bean trong xportal.
 * 
 * 
 */
public class BeanUtil {

	private static final Logger logger = LoggerFactory.getLogger(BeanUtil.class);

	/**
	 * Byte weights per type. Object types are keyed by their Class and primitives by their type
	 * name string; getClassBeanSize picks the key form to match. Lookup is by exact key, so a
	 * subclass such as java.sql.Timestamp does not match Date.
	 */
	public final static Map<Object, Integer> sizeOfTypes;

	static {
		sizeOfTypes = new HashMap<Object, Integer>();
		sizeOfTypes.put(String.class, 2);
		sizeOfTypes.put(Character.class, 1);
		sizeOfTypes.put("char", 1);
		sizeOfTypes.put(Boolean.class, 1);
		sizeOfTypes.put("short", 1);
		sizeOfTypes.put(Short.class, 1);
		sizeOfTypes.put("boolean", 1);
		sizeOfTypes.put(Integer.class, 4);
		sizeOfTypes.put("int", 4);
		sizeOfTypes.put(Float.class, 8);
		sizeOfTypes.put("float", 8);
		sizeOfTypes.put(Double.class, 8);
		sizeOfTypes.put("double", 8);
		sizeOfTypes.put(Long.class, 8);
		sizeOfTypes.put("long", 8);
		sizeOfTypes.put(BigDecimal.class, 12);
		sizeOfTypes.put(Date.class, 8);
		sizeOfTypes.put(Number.class, 8);
	}

	/**
	 * 
	 * Lấy danh sách domain trên bean theo setter/getter.
	 * 
	 * @param clazz    Class đối tượng.
	 * @param excludes Danh sách các trường loại trừ ra.
	 * @return Danh sách trường được xuất hiện trong bean.
	 */
	public static List<String> getProperties(final Class<?> clazz, final String... excludes) {
		// Introspector includes inherited properties; the "class" property that comes from
		// getClass is dropped. If introspection fails, the list stays empty apart from the effect
		// of excludes.
		List<String> keys = new ArrayList<String>();
		try {
			final BeanInfo info = Introspector.getBeanInfo(clazz);
			final PropertyDescriptor[] props = info.getPropertyDescriptors();
			for (final PropertyDescriptor desc : props) {
				if (!"class".equalsIgnoreCase(desc.getName())) {
					keys.add(desc.getName());
				}
			}
		} catch (Throwable ex) {

		}
		if (excludes != null && excludes.length > 0) {

			for (final String exc : excludes) {
				// Each exclude removes its first exact, case-sensitive match.
				keys.remove(exc);
			}
		}
		return keys;
	}

	public static void setValue(final Object obj, final String field, final Object value) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Does nothing when the property is not writable. The name follows PropertyUtils syntax,
		// so dotted nested paths such as "filter.lastName" from beanValueAssign work.
		if (isWriteable(obj, field))
			PropertyUtils.setProperty(obj, field, value);
	}

	public static Object getValue(final Object obj, final String field) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Returns null both for a missing or unreadable property and for a null value.
		if (isReadable(obj, field))
			return PropertyUtils.getProperty(obj, field);
		return null;
	}

	public static boolean isWriteable(final Object obj, final String field) {
		return PropertyUtils.isWriteable(obj, field);
	}

	public static boolean isReadable(final Object obj, final String field) {
		return PropertyUtils.isReadable(obj, field);
	}

	public static void getBeanInfo(final Class<?> clazz, final Map<String, Class<?>> beanInfo) {
		try {
			final BeanInfo info = Introspector.getBeanInfo(clazz);
			final PropertyDescriptor[] props = info.getPropertyDescriptors();
			for (final PropertyDescriptor desc : props) {
				if (!"class".equalsIgnoreCase(desc.getName())) {
					// Writes into the caller's map and overwrites existing keys. A failure leaves
					// the entries added so far.
					beanInfo.put(desc.getName(), desc.getPropertyType());
				}
			}
		} catch (Throwable ex) {

		}
	}

	public static int getClassBeanSize(final Class<?> clazz, final boolean ignoreTranscient) {
		int length = 0;
		try {
			final BeanInfo info = Introspector.getBeanInfo(clazz);
			final PropertyDescriptor[] props = info.getPropertyDescriptors();
			for (final PropertyDescriptor desc : props) {
				if (!"class".equalsIgnoreCase(desc.getName())) {
					try {
						// getDeclaredField sees only fields declared on clazz. Inherited
						// properties therefore throw here and are skipped by the inner catch.
						final Field field = clazz.getDeclaredField(desc.getName());
						if (ignoreTranscient && isTransientField(field)) {
							continue;
						}
						Class<?> domainType = desc.getPropertyType();
						int charLen = 0;
						if (domainType.isPrimitive()) {
							if (sizeOfTypes.containsKey(domainType.getName())) {
								int fSize = sizeOfTypes.get(domainType.getName());
								// The column length is taken from the field's @Column first, then
								// the getter's, then the setter's. Zero means none was found.
								charLen = getFieldColumnLength(field);
								if (charLen == 0) {
									charLen = getMethodColumnLength(desc.getReadMethod());
									if (charLen == 0)
										charLen = getMethodColumnLength(desc.getWriteMethod());
								}
								// Without a column length, the multiplier is 1.
								charLen = charLen > 0 ? charLen : 1;
								length += fSize * charLen;
							}
						} else if (sizeOfTypes.containsKey(domainType)) {
							int fSize = sizeOfTypes.get(domainType);
							charLen = getFieldColumnLength(field);
							if (charLen == 0) {
								charLen = getMethodColumnLength(desc.getReadMethod());
								if (charLen == 0)
									charLen = getMethodColumnLength(desc.getWriteMethod());
							}
							charLen = charLen > 0 ? charLen : 1;
							length += fSize * charLen;
						}
					} catch (Throwable ex) {

					}
				}
			}
		} catch (Throwable ex) {

		}
		return length;
	}

	public static Map<String, Field> getFields(final Class<?> clazz) {
		Map<String, Field> fields = new HashMap<>();
		try {
			final BeanInfo info = Introspector.getBeanInfo(clazz);
			final PropertyDescriptor[] props = info.getPropertyDescriptors();
			for (final PropertyDescriptor desc : props) {
				if (!"class".equalsIgnoreCase(desc.getName())) {
					final Field f;
					try {
						f = clazz.getDeclaredField(desc.getName());
					} catch (NoSuchFieldException ex) {
						continue;
					}
					if (Modifier.isStatic(f.getModifiers())) {
						/* static fields are skipped */
						continue;
					} else if (isTransientField(f)) {
						/* transient fields not permited. */
						continue;
					}
					fields.put(f.getName(), f);
				}
			}
		} catch (Throwable ex) {

		}
		return fields;
	}

	public static boolean isTransientField(final Field field) {
		return (field != null && field.isAnnotationPresent(Transient.class)) ? true : false;
	}

	public static int getFieldColumnLength(final Field field) {
		try {
			if (field != null && field.isAnnotationPresent(Column.class)) {
				Column column = field.getAnnotation(Column.class);
				// A length of zero or less is reported as 0, which callers read as "no length".
				return column.length() > 0 ? column.length() : 0;
			}
		} catch (Throwable ex) {

		}
		return 0;
	}

	public static int getMethodColumnLength(final Method method) {
		try {
			if (method != null && method.isAnnotationPresent(Column.class)) {
				Column column = method.getAnnotation(Column.class);
				return column.length() > 0 ? column.length() : 0;
			}
		} catch (Throwable ex) {

		}
		return 0;
	}

	/**
	 * A Collection-typed target takes the value as it is, and only when the value is itself a
	 * Collection; otherwise nothing is set. Other targets get ConvertUtils.convert output, for
	 * example "42" to Integer 42.
	 */
	public static void beanValueAssign(final Object bean, final Class<?> expectedClass, final String key, final Object value) {
		try {
			if (ClazzUtils.isExtendedFrom(expectedClass, Collection.class)) {
				if (ClazzUtils.isExtendedFrom(value.getClass(), Collection.class)) {
					BeanUtil.setValue(bean, key, value);
				}
			} else {
				Object data = ConvertUtils.convert(value, expectedClass);
				BeanUtil.setValue(bean, key, data);
			}
		} catch (Throwable e) {
			// Only this key is left unset. The bean and any other keys are unaffected.
			logger.warn("beanValueAssign to {} fail: ", key, e);
		}
	}

	/**
	 * Fills the nested bean at extendKey from sub, creating it with a no-arg constructor when it
	 * is null. Keys that are direct properties of expectedClass are assigned through the dotted
	 * path. Prefixed keys are grouped and handled one level deeper.
	 */
	public static void beanValueAssign(final Object bean, final Class<?> expectedClass, final String extendKey, final Map<String, Object> sub) {
		if (CollectionUtils.isEmpty(sub)) {
			return;
		}
		try {
			/* trích xuất thuộc tính cho trường con */
			final Map<String, Class<?>> subClazzInfo = new HashMap<String, Class<?>>();
			getBeanInfo(expectedClass, subClazzInfo);
			if (CollectionUtils.isEmpty(subClazzInfo)) {
				return;
			}
			// khởi tạo giá trị cho sub-model
			if (BeanUtil.getValue(bean, extendKey) == null) {
				BeanUtil.setValue(bean, extendKey, ClassUtils.newInstance(expectedClass));
			}
			// xây dựng sub-model
			final List<String> usedPrefixKeys = new ArrayList<String>();
			for (String key : sub.keySet()) {
				if (subClazzInfo.containsKey(key)) {
					Object data = sub.get(key);
					logger.debug("Key {} with data {}", key, data);
					Class<?> subExpectedClass = subClazzInfo.get(key);
					if (subExpectedClass != null) {
						beanValueAssign(bean, subExpectedClass, extendKey + "." + key, data);
					}
				} else {
					final Map<String, Object> subChild = new HashMap<>();
					String subPrefix = propertyBuilder(key, subClazzInfo, usedPrefixKeys, sub, subChild);
					// Skips keys with no separator, a prefix already handled, an unknown prefix,
					// or no collected values.
					if (!StringUtils.hasLength(subPrefix) || !subClazzInfo.containsKey(subPrefix) || subChild.size() <= 0) {
						continue;
					}
					beanValueAssign(bean, subClazzInfo.get(subPrefix), extendKey + "." + subPrefix, subChild);
				}
			}

		} catch (Throwable e) {
			logger.warn("beanValueAssign to {} fail: ", extendKey, e);
		}
	}

	/**
	 * Lay sample 1: filters_lastName; filters_firstname trả về Bean
	 * {"filters":{"lastName":"xxx","firstName":"yyy"}} <br>
	 * <br>
	 * Sample 2: filter.lastName, filter.firstName trả về Bean
	 * {"filter":{"lastName":"xxx","firstName":"yyy"}}
	 * 
	 * @param messageType  Kiểu dữ liệu muốn lấy
	 * @param filterJSON   Dữ liệu được trích xuất từ form phaionj
	 * @param extraFilters Các trường bổ sung được cung cấp từ client
	 * @return Bean được được tạo với dữ liệu của filterString và extraFilters
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getModel(Class<T> messageType, Object filterJSON, Map<String, Object> extraFilters) {
		// + xác định bean được tạo
		final T bean = (T) ClassUtils.newInstance(messageType);
		// Instantiation above sits outside the try, so a class that cannot be created throws to
		// the caller.
		try {
			final Map<String, Class<?>> props;
			// Cached model metadata is used first. Otherwise it is built from @XPortalModel's
			// name, result and action, or from the defaults above.
			final ModelDTO modelDTO = ModelDataManager.INSTANCE.cache().getItem(messageType.getName());
			if (modelDTO != null) {
				props = modelDTO.getContext().getProperties();
			} else {
				// trích xuất
				String name = messageType.getName();
				String type = "json-xstream";
				String action = "com.inet.xportal.web.action.AbstractBaseAction";
				if (messageType.isAnnotationPresent(XPortalModel.class)) {
					XPortalModel portalModel = messageType.getAnnotation(XPortalModel.class);
					name = portalModel.name();
					if (!StringUtils.hasLength(name)) {
						name = messageType.getName();
					}
					type = portalModel.result();
					action = portalModel.action();
				}
				props = ModelScannerImpl.modelCache(messageType, name, type, action);
			}
			// + lấy dữ liệu từ mảng json
			if (filterJSON != null) {
				// Only top-level JSON keys that are bean properties are used. Prefix grouping is
				// not applied to JSON keys.
				JSONObject jsonFilter = JSONUtil.string2Json(JSONUtils.toString(filterJSON));
				logger.debug("Build a json object from string : {}", jsonFilter);
				for (final Object key : jsonFilter.keySet()) {
					if (props.containsKey(key.toString())) {
						Object data = jsonFilter.get(key);
						Class<?> expectedClass = props.get(key.toString());
						if (expectedClass != null) {
							beanValueAssign(bean, expectedClass, key.toString(), data);
						}
					}
				}
			}
			// + tra ve doi tuong
			logger.debug("Append more data from this form to bean.");
			// lay tu data
			if (!CollectionUtils.isEmpty(extraFilters)) {
				final List<String> usedPrefixKeys = new ArrayList<String>();
				for (String key : extraFilters.keySet()) {
					if (props.containsKey(key)) {
						Object data = extraFilters.get(key);
						logger.debug("Key {} with data {}", key, data);
						Class<?> expectedClass = props.get(key);
						if (expectedClass != null) {
							beanValueAssign(bean, expectedClass, key, data);
						}
					} else {
						final Map<String, Object> subChild = new HashMap<>();
						// For example, {"filter_lastName":"x", "filter.firstName":"y"} with a
						// property "filter" yields prefix "filter" and subChild {lastName: x,
						// firstName: y} on the first key. The second key then finds "filter"
						// already used and is skipped.
						String subPrefix = propertyBuilder(key, props, usedPrefixKeys, extraFilters, subChild);
						if (!StringUtils.hasLength(subPrefix) || !props.containsKey(subPrefix) || subChild.size() <= 0) {
							continue;
						}
						beanValueAssign(bean, props.get(subPrefix), subPrefix, subChild);
					}
				}
			}

		} catch (Throwable ex) {
			// Any failure, including metadata lookup, is logged, and the bean is returned with
			// whatever was assigned so far.
			logger.error("Convert object error: {}", ex);
		}
		return bean;
	}

	/**
	 * Lấy sample 1: filters_lastName; filters_firstname trả về Bean
	 * {"filters":{"lastName":"xxx","firstName":"yyy"}} <br>
	 * <br>
	 * Sample 2: filter.lastName, filter.firstName trả về Bean
	 * {"filter":{"lastName":"xxx","firstName":"yyy"}}
	 * 
	 * @param messageType  Kiểu dữ liệu muốn lấy
	 * @param extraFilters Các trường bổ sung được cung cấp từ client
	 * @return Bean được được tạo với dữ liệu của filterString và extraFilters
	 */
	public static <T> T getModel(Class<T> messageType, Map<String, Object> extraFilters) {
		// Same as the three-argument form with no JSON input.
		return getModel(messageType, null, extraFilters);
	}

	private static String propertyBuilder(final String key, final Map<String, Class<?>> rootExpectedTypes, final List<String> usedPrefixKeys, Map<String, Object> rootData, final Map<String, Object> subData) {
		// An underscore takes precedence over a dot. A separator at index 0 counts as none, so
		// "_x" returns "".
		int exChar = key.indexOf("_");
		if (exChar <= 0) {
			exChar = key.indexOf(".");
		}
		if (exChar <= 0) {
			return "";
		}
		String subPrefix = key.substring(0, exChar);
		if (usedPrefixKeys.contains(subPrefix)) {
			return "";
		}
		// The prefix is marked as used before the property check, so an unknown prefix is not
		// tried again for later keys.
		usedPrefixKeys.add(subPrefix);
		if (!rootExpectedTypes.containsKey(subPrefix)) {
			return "";
		}
		Class<?> expectedClass = rootExpectedTypes.get(subPrefix);
		if (expectedClass == null) {
			return "";
		}
		for (final String prop : rootData.keySet()) {
			if (!prop.startsWith(subPrefix + "_") && !prop.startsWith(subPrefix + ".")) {
				continue;
			}
			// exChar equals the prefix length, so exChar + 1 skips the separator in every matching
			// key. Later separators stay, so "filter_addr_city" gives "addr_city", which the
			// recursive call splits again.
			subData.put(prop.substring(exChar + 1), rootData.get(prop));
		}
		return subPrefix;
	}

}
