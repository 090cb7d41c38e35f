package com.inet.xportal.rule.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 规则方法的标志
 *
 */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface XPortalFactRule {

}
