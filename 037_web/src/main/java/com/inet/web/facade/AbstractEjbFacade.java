package com.inet.web.facade;

import com.inet.web.application.exception.ApplicationServerException;

/**
 * Holds an EJB business object found by {@link #lookup()}; the bean is looked up once, on first use.
 *
 * @param <T> the business interface
 */
public abstract class AbstractEjbFacade<T> {
    protected final Object provider;
    protected final String beanName;
    /** the business interface name, the suffix of a remote lookup */
    protected final String reference;
    private T facade;

    protected AbstractEjbFacade( Object provider, String beanName, String reference )
    {
        this.provider = provider;
        this.beanName = beanName;
        this.reference = reference;
    }

    /**
     * @return the business object, looked up on first call
     */
    public synchronized T getFacade() throws ApplicationServerException
    {
        if( facade == null )
            facade = lookup();
        return facade;
    }

    protected abstract T lookup() throws ApplicationServerException;
}
