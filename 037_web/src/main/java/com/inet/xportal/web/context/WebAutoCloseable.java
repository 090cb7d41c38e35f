package com.inet.xportal.web.context;

import com.opensymphony.xwork2.ActionContext;

/**
 * <b>WebAutoCloseable</b><br>
 * <p>
 * This utility use to collect auto closeable instance to close when current web request completed.<br>
 * Use Case: <br>
 * <li>Automatically close registered resources, when current Web Request completed.
 * 
 */
public final class WebAutoCloseable {

	/** 
	 * register AutoCloseable
	 **/
	public static void register(AutoCloseable autoCloseable){
		
		// Any failure is swallowed, so registering never throws. Outside a web request nothing is
		// registered and the resource is not closed by this utility.
		try {
			// Use "ActionContext.getContext()" instead of 
			// "ActionContext.getContext().getValueStack()"
			// Make sure it is for web context for web request.
			if(ActionContext.getContext()!= null) {
			    WebRequestScope bean = WebContext.INSTANCE.cache().getBean(WebRequestScope.class);
			    // The same instance is never added twice.
			    if(null!= bean && !bean.getClosesvcs().contains(autoCloseable)) {
			        bean.getClosesvcs().add(autoCloseable);
			    }
			}
		} catch (Throwable e) {
		}
		
	}
}
