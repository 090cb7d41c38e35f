package com.inet.ldap.exception;

import javax.naming.NamingException;

/**
 * Turns the checked JNDI exceptions into unchecked ones, keeping the cause.
 */
public class DefaultNamingExceptionTranslator {

    public RuntimeException translate(NamingException ex) {
        return new IllegalStateException(ex.getExplanation() != null ? ex.getExplanation() : ex.toString(), ex);
    }
}
