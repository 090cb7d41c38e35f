package com.inet.base.db;

/**
 * A failure of the data store: no connection, no database, a missing object. Unchecked: pooled
 * connections are opened where no checked exception may pass (PooledFactory.connection).
 */
public class SqlException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SqlException(String message) {
        super( message );
    }

    public SqlException(String message, Throwable cause) {
        super( message, cause );
    }
}
