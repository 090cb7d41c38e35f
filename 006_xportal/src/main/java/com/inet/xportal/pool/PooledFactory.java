/*
 * Makes new pooled connections for one config name, given the counting container.
 */
package com.inet.xportal.pool;

public interface PooledFactory<P extends PoolDogwatch>{

	String getConfigName();

	P connection(ActivedConnection container);

}
