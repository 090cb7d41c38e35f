/*
 * Builds the next queued item from a finished item's parameters; returning null ends the chain.
 */
package com.inet.xportal.web.bigqueue;

public interface ChainQueueProcess {
	QueueParams chainProcess(Object... params);
}
