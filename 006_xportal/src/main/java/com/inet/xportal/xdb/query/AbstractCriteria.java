/*
 * Base for filter criteria that remembers the single container a criteria currently belongs to.
 */
package com.inet.xportal.xdb.query;

import com.inet.xportal.xdb.query.impl.CriteriaContainerImpl;

public abstract class AbstractCriteria implements Criteria
{
    protected CriteriaContainerImpl attachedTo = null;

    @Override
    public void attach( CriteriaContainerImpl container )
    {
        // detach from the previous container first
        if( attachedTo != null )
        {
            // This runs before the reassignment because afterwards the reference to the old
            // container is gone.
            attachedTo.remove( this );
        }
        attachedTo = container;
    }
}
