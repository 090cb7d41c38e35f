/*
 * Base class for queued business beans. The expectedMemMb and concurrentNo defaults of 0 turn off
 * both checks in BigQueueProcess. The submit and parameterizer methods enqueue work through the
 * BigQueueProcess bean, naming bizClass() as the class to run.
 */
package com.inet.xportal.web.bigqueue;

import com.inet.xportal.web.context.WebContext;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

public abstract class BizQueueAbstract implements QueueBusiness {
	
	protected abstract Class<? extends QueueBusiness> bizClass();
	
	public int expectedMemMb(){
    	return 0;
    }
    
    public int concurrentNo(){
    	return 0;
    }
    
    public final void submit( Object... os ) throws Exception{
    	WebContext.INSTANCE.cache().getBean( BigQueueProcess.class ).queue( bizClass(), os );
    }

    public final void submit( ChainQueueProcess chainProcess, Object... os ) throws Exception{
    	WebContext.INSTANCE.cache().getBean( BigQueueProcess.class ).queue( bizClass(), chainProcess, os );
    }
    
    /**
     * The parameterizer runs at once on the calling thread with this instance, and the array it
     * returns becomes the item's parameters.
     */
    public final void parameterizer( QueueParameterizer parameterizer ) throws Exception{
    	WebContext.INSTANCE.cache().getBean( BigQueueProcess.class ).queue( bizClass(), parameterizer.parameterizer( this ) );
    }
    
    public final void parameterizer( QueueParameterizer parameterizer, ChainQueueProcess chainProcess ) throws Exception{
    	WebContext.INSTANCE.cache().getBean( BigQueueProcess.class ).queue( bizClass(),  chainProcess, parameterizer.parameterizer( this ) );
    }
    
    /**
     * Returns the heap maximum minus the used heap, in whole megabytes, or 0 when reading the
     * MXBean throws.
     */
    protected final int memFreeInMB() {
    	
    	try {
            MemoryMXBean membean = ManagementFactory.getMemoryMXBean();
            return (int) ( ( ( membean.getHeapMemoryUsage().getMax() - membean.getHeapMemoryUsage().getUsed() ) ) / (1024 * 1024) );
    	} catch (Throwable e) {
    		
    	}
    	return 0;
    }
}
