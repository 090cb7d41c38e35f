/*
 * A runtime-retained annotation for types that names, through context, the class used as the
 * type's business context.
 */
package com.inet.xportal.rule.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明业务上下文类型
 *
 */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface XPortalBizContext {
    public Class<?> context();
}
