package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only description is required. With the defaults, a bare use lists no roles, no perms and no
 * triggers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalDataService {

    /**
     * 服务描述内容
     */
    String description();

    /**
     * 所属模块
     */
    String module() default "system";

    /**
     * 功能
     */
    String function() default "";

    /**
     * 防止SSO攻击的策略，默认0，大于1表现越严格
     */
    int ssoAttack() default 0;

    /**
     * 数据服务其作用域 <br>
     * 0:不限制；1:企业中登录用户、2:平台管理中的登录用户
     */
    int scope() default 0;

    /**
     * 1:运维管理；2：统计分析；3：数据库分析；4：应用管理；5：质量管理；
     */
    int page() default 0;

    /**
     * 0:永久有效；大于1为服务的其过期时间
     */
    int expired() default 0;

    /**
     * 允许什么角色访问,默认都可
     */
    String[] roles() default {};

    /**
     * 允许什么权限访问
     */
    String[] perms() default {};

    /**
     * 是否加入日志
     */
    boolean systemLog() default false;

    // Name of the engage group the service joins; empty joins none.
    String engage() default "";

    // Empty by default; each TriggerService element must give its service name.
    TriggerService[] triggerBy() default {};
}
