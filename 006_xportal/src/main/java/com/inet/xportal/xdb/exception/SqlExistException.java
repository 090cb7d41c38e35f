/*
 * A SqlException subtype that only forwards its message to the parent constructor.
 */
package com.inet.xportal.xdb.exception;

import com.inet.base.db.SqlException;

public class SqlExistException extends SqlException {

    private static final long serialVersionUID = -3563499014452564362L;

    /**
     * @param msg
     */
    public SqlExistException(String msg) {
        super( msg );
    }


}
