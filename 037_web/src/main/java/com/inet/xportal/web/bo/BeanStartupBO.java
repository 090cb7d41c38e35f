/*
 * Runs startup initialization by calling init on each bean that the StartupBeanManager factory
 * holds, one at a time, in the factory's iteration order.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.web.cache.StartupBeanManager;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import java.util.Iterator;

import javax.inject.Named;

@Named("BeanStartupBO")
public class BeanStartupBO {

    public void startup() {
        Iterator<BeanInitiateInvoke> iterator = StartupBeanManager.INSTANCE.factory().getBeans().iterator();
        while (iterator.hasNext()) {
            BeanInitiateInvoke invoke = iterator.next();
            invoke.init();
        }
    }

}
