/*
 * The contract BigQueueProcess runs: memory and concurrency limits are checked before each execute
 * call.
 */
package com.inet.xportal.web.bigqueue;

public interface QueueBusiness
{
	
	int expectedMemMb();

	int concurrentNo();

	void execute( Object... args )  throws Exception;

}
