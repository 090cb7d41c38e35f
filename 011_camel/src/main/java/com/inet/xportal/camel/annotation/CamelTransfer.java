/*
 * Runtime-retained annotation for types that declares a factory name and a url. Neither element
 * has a default, so every use must set both.
 */
package com.inet.xportal.camel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE })
@Retention( RetentionPolicy.RUNTIME )
public @interface CamelTransfer
{
   /**
    * Return applicaiton factory to send message
    * @return
    */
   public String factory();
   
   public String url();
}
