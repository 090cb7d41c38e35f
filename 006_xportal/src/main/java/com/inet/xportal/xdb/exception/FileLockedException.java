/*
 * A SqlException subtype whose only behaviour is passing its message to the parent constructor.
 */
package com.inet.xportal.xdb.exception;

import com.inet.base.db.SqlException;

public class FileLockedException extends SqlException {

    private static final long serialVersionUID = 5987817727853914201L;

    /**
     * @param message
     */
    public FileLockedException(String message) {
        super( message );
    }

}
