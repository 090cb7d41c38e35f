package com.inet.xportal.web.bo;

import com.inet.xportal.web.exception.WebOSBOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business support over a facade.
 *
 * @param <T> the facade type
 */
public abstract class AbstractWebOS<T> {
    protected final Logger logger = LoggerFactory.getLogger( getClass() );
    private final T businessFacade;

    protected AbstractWebOS( T facade ) {
        this.businessFacade = facade;
    }

    protected T getBusinessFacade() {
        return businessFacade;
    }

    /**
     * @return the exception to throw for the given failure
     */
    protected WebOSBOException translateException( Exception e ) {
        if ( e instanceof WebOSBOException )
            return (WebOSBOException) e;
        return new WebOSBOException( e.getMessage(), e );
    }
}
