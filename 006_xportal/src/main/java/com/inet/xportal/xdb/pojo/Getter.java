package com.inet.xportal.xdb.pojo;

/**
 * Implementations read one property of a POJO. For example, FieldGetter reads a field directly.
 */
public interface Getter
{
  /**
   * Gets the property from some POJO.
   * 
   * @param bean POJO
   * @return value of property
   * @throws Exception if further Java reflection wont allow it
   */
  Object getProperty(Object bean) throws Exception;

  /**
   * @return the POJO type of this property
   */
  Class<?> getType();

}
