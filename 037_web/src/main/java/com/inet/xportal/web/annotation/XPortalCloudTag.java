/*
 * Runtime-retained type annotation that pairs a required name with a TagType, which defaults to
 * TagType.LINE when left unset.
 */
package com.inet.xportal.web.annotation;

import com.inet.xportal.web.tag.TagType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalCloudTag {
    String name();

    TagType type() default TagType.LINE;
}
