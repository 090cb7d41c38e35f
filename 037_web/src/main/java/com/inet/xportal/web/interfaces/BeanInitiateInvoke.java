package com.inet.xportal.web.interfaces;

/**
 * Invoke initiate method when class instantiate.
 *
 *
 */
public interface BeanInitiateInvoke {

	/**
	 * initiate and deploy enviroment
	 */
	public void init();

}
