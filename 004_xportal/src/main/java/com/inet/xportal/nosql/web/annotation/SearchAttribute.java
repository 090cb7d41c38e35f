package com.inet.xportal.nosql.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to describe information about a attribute of the search 
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SearchAttribute {
  /**
   * The field, which should be searched
   * @return the field
   */
  String field();

  /**
   * The alias name of the attribute
   * @return the name
   */
  String alias() default "";

  /**
   * The dictionary, which should be used. 
   * @return the dictionary
   */
  String dictionary() default "";
}
