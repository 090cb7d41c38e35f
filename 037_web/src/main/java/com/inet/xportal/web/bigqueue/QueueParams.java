/*
 * A serializable record of one queued item: the business class to resolve, an optional chain step
 * and the argument array.
 */
package com.inet.xportal.web.bigqueue;

import java.io.Serializable;

public class QueueParams implements Serializable {

	/**
	 * A fixed serialVersionUID keeps items already stored in the queue readable as long as the
	 * class stays compatible.
	 */
	private static final long serialVersionUID = -3473770116725963785L;
	
	private final Class<? extends QueueBusiness> clzz;
	private final ChainQueueProcess chainProcess;
	private final Object[] params;

	public Class<? extends QueueBusiness> getClzz(){
		return this.clzz;
	}
	
	public ChainQueueProcess getChainProcess(){
		return chainProcess;
	}
	
	public Object[] getParams(){
		return this.params;
	}

	public QueueParams( Class<? extends QueueBusiness> clzz, ChainQueueProcess chainProcess, Object[] params ){
		this.clzz = clzz;
		this.chainProcess = chainProcess;
		this.params = params;
	}
}
