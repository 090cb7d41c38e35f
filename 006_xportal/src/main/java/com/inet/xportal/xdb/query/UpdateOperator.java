package com.inet.xportal.xdb.query;

/**
 * The MongoDB update operators; the EACH variants share the document of their plain operator.
 */
public enum UpdateOperator
{
    SET( "$set" ),
    UNSET( "$unset" ),
    INC( "$inc" ),
    CURRENT_DATE( "$currentDate" ),
    PUSH( "$push" ),
    PUSH_EACH( "$push" ),
    ADD_TO_SET( "$addToSet" ),
    ADD_TO_SET_EACH( "$addToSet" ),
    EACH( "$each" ),
    POP( "$pop" ),
    PULL( "$pull" ),
    PULL_ALL( "$pullAll" );

    private final String value;

    UpdateOperator( String value )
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
