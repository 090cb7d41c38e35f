package com.inet.xportal.xdb.query;

/**
 * The operator nested under a NOT or EXPR criterion.
 */
public enum ExpressionOperator
{
    LIKE( "$regex" );

    private final String value;

    ExpressionOperator( String value )
    {
        this.value = value;
    }

    /**
     * @return the MongoDB operator name
     */
    public String val()
    {
        return value;
    }
}
