/*
 * Writes a property value directly into a reflected field, implementing Setter for POJO property
 * access.
 */
package com.inet.xportal.xdb.pojo;

import java.lang.reflect.Field;

public class FieldSetter implements Setter
{
  private Field field;

  /**
   * @param field Java reflection field
   */
  public FieldSetter(Field field)
  {
    this.field = field;
    this.field.setAccessible(true);
  }

  @Override
  public void setProperty(Object bean, Object value) throws Exception
  {
    // A null value for a primitive field is skipped, because Field.set cannot unbox null, so the
    // field keeps its current value.
    if (value == null)
    {
      if (field.getType().isPrimitive())
      {
        return;
      }
    }

    try
    {
      field.set(bean, value);
    }
    catch (IllegalAccessException e)
    {
      throw new Exception("could not set field " + field.getName() + " on class " + bean.getClass().toString(), e);
    }
  }

  @Override
  public Class<?> getType()
  {
    return field.getType();
  }
}
