/*
 * Holds a process-wide JNDI context, created once through an enum singleton, and builds portable
 * EJB names from bean, module and application names. Callers reach the context and name builder
 * through SmartEjbLookup.INSTANCE.context().
 */
package com.inet.xportal.web.facade;

import com.inet.base.util.StringUtils;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public enum SmartEjbLookup {
    INSTANCE;
    /**
     * Created once when the enum constant is initialised and shared by all callers.
     */
    private final EjbLookupManager instance = new EjbLookupManager();
    public EjbLookupManager context() {
        return instance;
    }
    public class EjbLookupManager {
        private Context context;

        private EjbLookupManager()
        {
            Hashtable<Object,Object> props = new Hashtable<>();
            // Adds the EJB client naming package to JNDI's URL context factory search, so names
            // with a registered scheme resolve through it.
            props.put( "java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming" );
            try {
                context = new InitialContext(props);
            }
            catch( NamingException ex ) {
                // A failed setup leaves the context null, and getContext() then returns null.
                context = null;
            }
        }

        public Context getContext() {
            return context;
        }

        public String getFullBeanPath(String beanName, String internalPath) {
            // With no jar or application name this yields java:module/beanName, plus any internal
            // path.
            return getFullBeanPath( beanName, internalPath, null );
        }

        public String getFullBeanPath(String beanName, String internalPath, String jarName) {
            return getFullBeanPath( beanName, internalPath, jarName, null );
        }

        public String getFullBeanPath(String beanName, String internalPath, String jarName, String appName)
        {
            String componentPath = "java:global";
            if( StringUtils.hasLength( appName ) )
                componentPath = componentPath + "/" + appName;
            else
                componentPath = "java:app";
            // An empty jarName replaces the whole prefix with java:module, discarding any
            // application name.
            if( StringUtils.hasLength( jarName) )
                componentPath = componentPath + "/" + jarName;
            else
                componentPath = "java:module";
            componentPath = componentPath + "/" + beanName;
            // Example: app shop, jar core, bean Cart and path com.x.CartRemote give
            // java:global/shop/core/Cart!com.x.CartRemote.
            if( StringUtils.hasLength( internalPath ) )
                componentPath = componentPath + "!" + internalPath;
            return componentPath;
        }
    }
}
