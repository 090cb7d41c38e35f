/*
 * A criteria that holds further criteria, so filters can nest into and, or and nor groups.
 */
package com.inet.xportal.xdb.query;

public interface CriteriaContainer extends Criteria
{

    void add( Criteria... criteria );

    CriteriaContainer and( Criteria... criteria );

    CriteriaContainer or( Criteria... criteria );

    CriteriaContainer nor( Criteria... criteria );

    FieldEnd<? extends CriteriaContainer> criteria( String name );
}
