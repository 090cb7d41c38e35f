package com.inet.xportal.xdb.query;

/**
 * RuntimeException for query errors
 */
public class QueryException extends RuntimeException
{
    /**
     * Unchecked, so query code can throw it without declaring it; the fixed serialVersionUID keeps
     * serialized instances compatible.
     */
    private static final long serialVersionUID = 6516384377032554185L;

    /**
     * @see RuntimeException
     * @param message
     *            the detailed message
     */
    public QueryException( String message )
    {
        super( message );
    }

    /**
     * @see RuntimeException
     * @param message
     *            the detailed message
     * @param cause
     *            the original exception
     */
    public QueryException( String message, Throwable cause )
    {
        super( message, cause );
    }

}
