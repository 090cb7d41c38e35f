/*
 * Immutable serializable message carrying a single SQL key string, fixed at construction.
 */
package com.inet.xportal.nosql.web.message;

import java.io.Serializable;

/**
 * a message with a job-sql.
 *
 *
 */
public class SSJobMessage implements Serializable {

    private static final long serialVersionUID = -5900987758227999723L;

    private final String sqlKey;

    public String getSqlKey() {
        return sqlKey;
    }

    /**
     * No validation is done, so a null or empty key is stored unchanged.
     */
    public SSJobMessage(String sqlKey) {
        this.sqlKey = sqlKey;
    }

}
