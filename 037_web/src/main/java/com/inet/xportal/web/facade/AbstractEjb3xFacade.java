/*
 * Resolves a container-managed EJB through JNDI, building its portable global, app or module name
 * from the provider once at construction. Subclasses get the bean through lookup(), which reads
 * the provider's EJB naming context and casts the result to the facade's type.
 */
package com.inet.xportal.web.facade;

import com.inet.web.application.exception.ApplicationServerException;
import com.inet.web.facade.AbstractEjbFacade;
import com.inet.xportal.web.provider.AbstractApplicationProvider;

import javax.naming.Context;

import org.apache.shiro.util.StringUtils;

public abstract class AbstractEjb3xFacade<T> extends AbstractEjbFacade<T> {
    /**
     * Fixed at construction, so later changes to the provider's application path or module do not
     * alter the name used by lookup().
     */
    protected final String beanPath;
    protected AbstractEjb3xFacade( AbstractApplicationProvider provider, String module, String beanName )
    {
        this( provider, module, beanName, "" );
    }
    protected AbstractEjb3xFacade( AbstractApplicationProvider provider, String module, String beanName, String internalPath )
    {
        super( provider, beanName, internalPath );
        // Runs after the superclass constructor, so provider, beanName and reference are already
        // set when the name is built.
        beanPath = getFullBeanPath( module );
    }

    @Override
    protected T lookup() throws ApplicationServerException
    {
        try {
            // A missing provider or context gives null rather than an exception, so callers must
            // check for null.
            if( provider == null )
                return null;
            AbstractApplicationProvider jarProvider = (AbstractApplicationProvider)provider;
            Context context = jarProvider.getEjbContext();
            if( context == null )
                return null;
            return (T) context.lookup( beanPath );
        }
        catch( Exception e ) {
            // Every failure, including a failed cast or a naming error, is wrapped with the bean
            // name for easier diagnosis.
            throw new ApplicationServerException( "Could not lookup the bean {" + beanPath + "}.", e );
        }
    }

    protected String getFullBeanPath( String module )
    {
        String componentPath = "java:global";
        AbstractApplicationProvider jarProvider = (AbstractApplicationProvider)provider;
        if( StringUtils.hasLength( jarProvider.getApplicationPath() ) )
            componentPath = componentPath + "/" + jarProvider.getApplicationPath();
        else
            componentPath = "java:app";
        if( StringUtils.hasLength( module ) )
            componentPath = componentPath + "/" + module;
        else {
            // Without any module, the whole prefix is replaced by java:module, discarding any
            // application part added above.
            if( StringUtils.hasLength( jarProvider.getModule() ) )
                componentPath = componentPath + "/" + jarProvider.getModule();
            else
                componentPath = "java:module";
        }
        // Example: application path portal, module core and bean UserBean give
        // java:global/portal/core/UserBean.
        componentPath = componentPath + "/" + beanName;

        // the interface suffix is only used for remote lookups
        if( StringUtils.hasLength( reference ) && jarProvider.isRemote() )
            return componentPath + "!" + reference;
        // Non-remote beans resolve by bean name alone, without an interface suffix.
        return componentPath;
    }
}
