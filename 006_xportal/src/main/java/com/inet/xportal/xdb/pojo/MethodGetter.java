/*
 * Wraps one reflected getter so a property is read by invoking it on a bean; getType reports the
 * getter's return type.
 */
package com.inet.xportal.xdb.pojo;

import java.lang.reflect.Method;

/**
 * Reads a property through its getter method.
 */
public class MethodGetter implements Getter
{
  private Method method;

  /**
   * @param method Java reflection getter method
   */
  public MethodGetter(Method method)
  {
    this.method = method;
    // Access checks are turned off once here, so non-public getters can be invoked too.
    this.method.setAccessible(true);
  }

  @Override
  public Object getProperty(Object bean) throws Exception
  {
    try
    {
      return method.invoke(bean);
    }
    catch (IllegalAccessException e)
    {
      // Only access failures are wrapped; an InvocationTargetException from the getter itself
      // passes up unchanged.
      throw new Exception("could not call getter " + method.getName() + " on class " + bean.getClass().toString(), e);
    }
  }

  @Override
  public Class<?> getType()
  {
    return method.getReturnType();
  }

}
