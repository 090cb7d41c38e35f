package com.inet.xportal.framecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据交换点注解
 * <br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExchangeEndpoint {

    /**
     * 节点
     *
     * @return 节点
     */
    String name();
}
