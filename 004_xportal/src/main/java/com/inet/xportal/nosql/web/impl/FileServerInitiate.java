/*
 * Contract with a single method, synchonize, taking the boolean onboot.
 */
package com.inet.xportal.nosql.web.impl;

public interface FileServerInitiate {

	public void synchonize(boolean onboot);

}
