package com.inet.xportal.xdb.pojo;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.inet.base.util.ClassUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton class for building and caching meta information about all POJO classes and their properties.
 */
public enum PojoClazz
{
  /**
   * Enum singleton, so the type mapping and the class cache are shared by all callers.
   */
  INSTANCE;

  /**
   * Knows the mapping of POJO data types to SQL data types.
   */
  class SQLDataType
  {
    /**
     * Lookups in these maps use the exact Class, so wrappers and primitives both have to be
     * listed.
     */
    final Map<Class<?>, String> fixTypes = new HashMap<Class<?>, String>();

    final Map<Class<?>, String> strTypes = new HashMap<Class<?>, String>();

    final Map<Class<?>, String> numTypes = new HashMap<Class<?>, String>();

    private SQLDataType()
    {
      fixTypes.put(Boolean.class, "boolean");
      fixTypes.put(boolean.class, "boolean");

      fixTypes.put(Long.class, "bigint");
      fixTypes.put(long.class, "bigint");

      fixTypes.put(Short.class, "smallint");
      fixTypes.put(short.class, "smallint");

      fixTypes.put(Byte.class, "tinyint");
      fixTypes.put(byte.class, "tinyint");

      fixTypes.put(Integer.class, "integer");
      fixTypes.put(int.class, "integer");

      fixTypes.put(Float.class, "float");
      fixTypes.put(float.class, "float");

      fixTypes.put(Double.class, "double");
      fixTypes.put(double.class, "double");

      numTypes.put(BigDecimal.class, "decimal");
      // Only these exact classes match. A subclass of Number such as BigInteger is not found.
      numTypes.put(Number.class, "decimal");

      fixTypes.put(java.util.Date.class, "date");
      fixTypes.put(java.sql.Date.class, "date");

      fixTypes.put(java.sql.Time.class, "time");

      fixTypes.put(java.sql.Timestamp.class, "timestamp");

      strTypes.put(String.class, "varchar");

      fixTypes.put(Character.class, "char(1)");
      fixTypes.put(char.class, "char(1)");

      // byte[] is the only array type mapped.
      fixTypes.put(byte[].class, "tinyint[]");
    }

  }

  private final SQLDataType instance = new SQLDataType();

  /**
   * Keyed by class name and loaded again through ClassUtils.forName. No size limit or expiry is
   * set, so entries stay until the enum is gone.
   */
  private LoadingCache<String, PojoClazz.PropertyAndFieldInfo> pojoCache = 
      CacheBuilder.newBuilder().build(new CacheLoader<String, PropertyAndFieldInfo>()
      {
        public PropertyAndFieldInfo load(String clz) throws Exception
        {
          Map<String, Getter> propertyGetters = new HashMap<String, Getter>();
          Map<String, Setter> propertySetters = new HashMap<String, Setter>();
          Map<String, Field> fields = new HashMap<String, Field>();
          Class<?> pojoClass = ClassUtils.forName(clz);
          Class<?> clazz = pojoClass;
          do
          {
            Method[] declaredMethods = clazz.getDeclaredMethods();
            for (Method method : declaredMethods)
            {
              // The prefix is cut and the rest upper-cased, e.g. getUserName and isUserName both
              // become USERNAME, and the later one replaces the earlier one.
              if (method.getName().startsWith("get"))
                propertyGetters.put(method.getName().substring(3).toUpperCase(), new MethodGetter(method));
              else if (method.getName().startsWith("is"))
                propertyGetters.put(method.getName().substring(2).toUpperCase(), new MethodGetter(method));
              // Only single-argument setters count. Overloads with the same name replace each
              // other in the order getDeclaredMethods returns them.
              if (method.getName().startsWith("set") && method.getParameterTypes().length == 1)
                propertySetters.put(method.getName().substring(3).toUpperCase(), new MethodSetter(method));
            }
            Field[] dfields = clazz.getDeclaredFields();
            for (Field f : dfields)
            {
              // Fields are kept only if they are not static and their exact type is in one of the
              // SQLDataType maps.
              if ((!Modifier.isStatic(f.getModifiers())) && typeMatched(f.getType()))
              {
                // Only accessors from this class and from subclasses already scanned are known
                // here. The fields map keeps the original name, e.g. userName, while the accessor
                // maps use USERNAME.
                final String fnameUpper = f.getName().toUpperCase();
                final String fname = f.getName();
                // only fields with both a getter and a setter are kept
                if (propertyGetters.containsKey(fnameUpper) && propertySetters.containsKey(fnameUpper))
                  fields.put(fname, f);
              }

            }
            clazz = clazz.getSuperclass();
          }
          while (!clazz.equals(Object.class));
          return new PropertyAndFieldInfo(pojoClass, fields, propertyGetters, propertySetters);
        }
      });

  /**
   * Gets the SQL data type mapping.
   * 
   * @return the SQL data type mapping
   */
  public SQLDataType sql()
  {
    return instance;
  }

  /**
   * Exact Class lookup across all three maps, with no boxing and no subclass matching.
   */
  public boolean typeMatched(Class<?> type)
  {
    return sql().fixTypes.containsKey(type) || sql().strTypes.containsKey(type) || sql().numTypes.containsKey(type);
  }

  public void fixTypes(Class<?> clazz, String type)
  {
    // no-op
  }

  /**
   * Gets a cached class which knows every property getter and setter or field, if available. Notice, those
   * accessors can be logically empty.
   * 
   * @param clazz which clazz do you need the accessors
   * @return some accessors which might be empty
   */
  public PojoClazz.PropertyAndFieldInfo pojo(final Class<?> clazz)
  {
    try
    {
      // Any Throwable from loading, e.g. an unknown class name, is swallowed here.
      return pojoCache.get(clazz.getName());
    }
    catch (Throwable e)
    {
      // fall back to empty accessors
    }
    // This fallback has a null type and is not cached, so a failing class is loaded again on every
    // call.
    return new PropertyAndFieldInfo(null, new HashMap<String, Field>(), new HashMap<String, Getter>(),
        new HashMap<String, Setter>());

  }

  /**
   * Caches all necessary information about creating, getting and setting fields in a POJO object.
   */
  public class PropertyAndFieldInfo
  {
    private final Map<String, Field> fields;

    private final Map<String, Getter> propertyGetters;

    private final Map<String, Setter> propertySetters;

    private final Class<?> clazz;

    private PropertyAndFieldInfo(Class<?> clazz, Map<String, Field> fields, Map<String, Getter> propertyGetters,
        Map<String, Setter> propertySetters)
    {
      this.clazz = clazz;
      this.fields = fields;
      this.propertyGetters = propertyGetters;
      this.propertySetters = propertySetters;
    }

    /**
     * @return which type knows this class.
     */
    public Class<?> getType()
    {
      return clazz;
    }

    /**
     * Invokes some constructor for this class. Should have at least a public access constructor or some default
     * constructor.
     * 
     * @return some Object or {@code null} if instantiation fails
     */
    public Object newInstance()
    {
      try
      {
        // A null type comes from the fallback in pojo. Only the no-argument constructor is used,
        // and any failure gives null instead of an exception.
        return clazz == null ? null : clazz.newInstance();
      }
      catch (Throwable t)
      {
        // not available or other reason -- ignore
        return null;
      }
    }

    /**
     * Gets a value by a property name from any object of any type this class knows about.
     * 
     * @param property valid property name of the getter method
     * @param bean an object of any POJO type
     * @return the value of this property
     * @throws Exception if the property is not found or the {@link Getter} fails
     */
    public Object getValueOfProperty(String property, Object bean) throws Exception
    {
      // Getters are keyed by upper-case name, so a mixed-case property falls through to the
      // exception.
      Getter g = getPropertyGetterIfExists(property);
      if (g != null)
      {
        return g.getProperty(bean);
      }
      throw new Exception("Property " + property + " is not found!");
    }

    /**
     * @return an unmodifiable view of the fields by name
     */
    public Map<String, Field> getFields()
    {
      // Only the map is read-only. The Field objects are the same instances held in the cache.
      return Collections.unmodifiableMap(fields);
    }

    /**
     * @return the names of the fields
     */
    public List<String> fieldNames()
    {
      // A fresh copy that callers may change. Its order follows HashMap and is not defined.
      return new ArrayList<String>(fields.keySet());
    }

    /**
     * @param property upper case property name
     * @return the getter or {@code null}
     */
    public Getter getPropertyGetterIfExists(String property)
    {
      // Callers must pass the upper-case name, e.g. USERNAME. userName finds nothing.
      return this.propertyGetters.get(property);
    }

    /**
     * @param property upper case property name
     * @return the setter or {@code null}
     */
    public Setter getPropertySetterIfExists(String property)
    {
      return this.propertySetters.get(property);
    }
  }
}
