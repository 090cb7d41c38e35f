/*
 * JBoss MSC activator that stores the container's service registry and service target in public
 * static fields during activate, so other code can reach them. Both fields stay null until
 * activation and are overwritten by every later activate call.
 */
package com.inet.xportal.web.msc;

import org.jboss.msc.service.ServiceActivator;
import org.jboss.msc.service.ServiceActivatorContext;
import org.jboss.msc.service.ServiceRegistry;
import org.jboss.msc.service.ServiceRegistryException;
import org.jboss.msc.service.ServiceTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MSCBridgeActivator implements ServiceActivator {
    private static final Logger logger =
        LoggerFactory.getLogger(MSCBridgeActivator.class);  
    
    public static ServiceRegistry REGISTRY;
    
    public static ServiceTarget TARGET;
    
    public void activate(ServiceActivatorContext context)
        throws ServiceRegistryException {
        MSCBridgeActivator.REGISTRY = context.getServiceRegistry();
        MSCBridgeActivator.TARGET = context.getServiceTarget();
        logger.info("MSCBridgeActivator activating...");
    }

}
