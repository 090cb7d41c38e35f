/*
 * Immutable serializable message holding one reference string, fixed at construction.
 */
package com.inet.xportal.nosql.web.message;

import java.io.Serializable;

/**
 * message carrying a reference value
 *
 */
public class PairValueMessage implements Serializable {

    private static final long serialVersionUID = 1598909956673690070L;

    private final String reference;

    /**
     * The reference is stored as given, so null is accepted.
     */
    public PairValueMessage(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

}
