package com.inet.xportal.core;

import com.inet.xportal.ejb.exception.EjbException;

import java.io.Writer;

import org.apache.velocity.VelocityContext;

/**
 * This interface is the abstract structure of mirage type of context. The context includes all possible database's
 * resource.
 */
public interface PersistedDataReader {
    /**
     * Rendered output goes to output; the meaning of the returned int is left to implementations.
     */
    public int template(VelocityContext context, Writer output, long id, String user, String language)
            throws EjbException;
}
