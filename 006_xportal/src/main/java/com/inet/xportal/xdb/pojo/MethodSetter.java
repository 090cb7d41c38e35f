package com.inet.xportal.xdb.pojo;

import java.lang.reflect.Method;

/**
 * Writes a property through its single-argument setter method.
 */
public class MethodSetter implements Setter
{
  private Method method;

  /**
   * @param method Java reflection setter method
   */
  public MethodSetter(Method method)
  {
    this.method = method;
    this.method.setAccessible(true);
  }

  @Override
  public void setProperty(Object bean, Object value) throws Exception
  {
    // As with FieldSetter, a null for a primitive property is skipped.
    if (value == null && getType().isPrimitive())
    {
      return;
    }

    try
    {
      method.invoke(bean, value);
    }
    catch (IllegalAccessException e)
    {
      throw new Exception("could not call setter " + method.getName() + " on class " + bean.getClass().toString(), e);
    }
  }

  @Override
  public Class<?> getType()
  {
    return method.getParameterTypes()[0];
  }
}
