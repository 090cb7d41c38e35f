/*
 * Holds a scheduler bean class limited to subtypes of SchedulerBizAbstraction; it stays null until
 * setBeanClass is called, and the holder is serializable.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.scheduler.SchedulerBizAbstraction;

import java.io.Serializable;

public class SchedulerDTO implements Serializable {

    private static final long serialVersionUID = 1565061309129816242L;

    private Class<? extends SchedulerBizAbstraction> beanClass;

    public Class<? extends SchedulerBizAbstraction> getBeanClass() {
        return beanClass;
    }

    public void setBeanClass(Class<? extends SchedulerBizAbstraction> beanClass) {
        this.beanClass = beanClass;
    }

}
