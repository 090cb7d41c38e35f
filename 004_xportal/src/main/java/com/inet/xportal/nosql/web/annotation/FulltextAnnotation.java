package com.inet.xportal.nosql.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to describe the fulltext search information of a type
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FulltextAnnotation {
  /**
   * The field which contains the fulltext information
   * @return the field
   */
  String fulltext() default "";

  /**
   * Should the content be scanned as HTML
   * @return true, if it is HTML
   */
  boolean html() default false;

  /**
   * The category of the data
   * @return the category
   */
  String category() default "";

  /**
   * A array of all attributes for searching.
   * @return the array
   */
  SearchAttribute[] attributes() default {};
}
