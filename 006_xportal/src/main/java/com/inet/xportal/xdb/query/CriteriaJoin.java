package com.inet.xportal.xdb.query;

/**
 * container-class for multiply fields
 */
public enum CriteriaJoin
{
    /** AND-container */
    AND,
    /** OR-container */
    OR,
    /** NOT OR-container */
    NOR;
}
