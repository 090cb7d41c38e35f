/*
 * Holds the state of one pooled connection: its config name, a key made from that name plus
 * System.nanoTime, borrowed and expired flags and its creation time. Constructing one adds 1 to
 * the container's live count for the config name.
 */
package com.inet.xportal.pool;

/**
 * <p>Data structure that owns the state of the connection.</p>
 *
 */
public abstract class PoolDogwatch{

	private final String configName;

	private boolean borrowed = false;

	private final String key;

	private boolean expired = false;

	private boolean durty = false;

	private final long timeStarted;

	private final ActivedConnection container;

	public PoolDogwatch(ActivedConnection container, String configName){
		this.container = container;
		this.configName = configName;
		this.key = configName + System.nanoTime();
		this.timeStarted = System.currentTimeMillis();
		container.acquired(configName, 1);
	}

	public final boolean isBorrowed(){
		return borrowed;
	}

	public final void setBorrowed(boolean borrowed){
		this.borrowed = borrowed;
	}

	public final boolean isExpired(){
		return expired;
	}

	public final boolean isDurty(){
		return durty;
	}

	public void setDurty(boolean durty){
		this.durty = durty;
	}

	/**
	 * Measured from creation: started at 1000 with a limit of 15000, it is true from 16000 on.
	 */
	public boolean timeoutExceeded(long milliseconds){
		return timeStarted + milliseconds <= System.currentTimeMillis();
	}

	public final void setExpired(boolean expired){
		this.expired = expired;
	}

	public final String getKey(){
		return key;
	}

	public final String getConfigName(){
		return configName;
	}

	/**
	 * Marks it expired and unborrowed, takes 1 off the live count, then lets the subclass free its
	 * resource.
	 */
	public final void close(){
		expired = true;
		borrowed = false;
		container.acquired(configName, -1);
		release();
	}

	public abstract boolean isClose();

	protected abstract void release();

}
