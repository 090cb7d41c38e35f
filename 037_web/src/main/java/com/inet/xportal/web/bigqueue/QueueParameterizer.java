/*
 * Builds an item's parameter array from the business instance that submits it.
 */
package com.inet.xportal.web.bigqueue;

public interface QueueParameterizer {
	Object[] parameterizer( BizQueueAbstract biz );
}
