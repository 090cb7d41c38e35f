/*
 * Reads a property value directly from a reflected field, implementing Getter for POJO property
 * access.
 */
package com.inet.xportal.xdb.pojo;

import java.lang.reflect.Field;

public class FieldGetter implements Getter
{
  private Field field;

  /**
   * @param field Java reflection field
   */
  public FieldGetter(Field field)
  {
    this.field = field;
    // Access checks are disabled once here, so private fields can be read on every later call.
    this.field.setAccessible(true);
  }

  @Override
  public Object getProperty(Object bean) throws Exception
  {
    try
    {
      return field.get(bean);
    }
    catch (IllegalAccessException e)
    {
      throw new Exception("could not get field " + field.getName() + " on class " + bean.getClass().toString(), e);
    }
  }

  @Override
  public Class<?> getType()
  {
    return field.getType();
  }

}
