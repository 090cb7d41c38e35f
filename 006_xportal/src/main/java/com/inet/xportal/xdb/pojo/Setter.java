package com.inet.xportal.xdb.pojo;

/**
 * Implementations write one property of a POJO. For example, FieldSetter writes a field directly.
 */
public interface Setter
{
  /**
   * Sets the property to some POJO
   * 
   * @param bean POJO
   * @param value value of property
   * @throws Exception if further Java reflection wont allow it
   */
  void setProperty(Object bean, Object value) throws Exception;

  /**
   * @return the POJO type of this property
   */
  Class<?> getType();

}
