/*
 * Struts result named xml that writes a String from the value stack, unchanged, as a text/xml
 * response. The service parameter holds the lookup expression, which may be wrapped as ${...} to
 * be resolved first.
 */
package com.inet.xportal.web.struts.plugin;

import com.inet.xportal.web.annotation.XPortalPluginResult;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;

import org.apache.shiro.util.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.result.StrutsResultSupport;
import org.jasig.cas.client.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalPluginResult(name = "xml")
public class XMLResult extends StrutsResultSupport {
	private static final long serialVersionUID = 4592925296630698230L;
	private static final Logger logger = LoggerFactory.getLogger(XMLResult.class);
	private String service;
	
	/**
	 * Only values starting with ${ are resolved: ${payload} loses its first two characters and its
	 * last, and the stack value of payload replaces the field.
	 */
	protected void resolveParamsFromStack(ValueStack stack) {
		if(service != null && service.startsWith("${")){
			service = (String) stack.findValue(service.substring(2, service.length() - 1));
		}
	}

	@Override
	public void doExecute(String finalLocation, ActionInvocation invocation) throws Exception {
		resolveParamsFromStack(invocation.getStack());
		logger.debug("XMLResult {}" , service);
		// With no service, production mode gives an empty response; otherwise it logs an error and
		// throws a RuntimeException.
		if(!StringUtils.hasLength(service)){
			if(ConfigureLoader.INSTANCE.production()){
				return;
			}
			logger.error("Required parameter 'service' not found. Make sure you have the param tag set and the staticParams interceptor enabled in your interceptor stack.");
			throw new RuntimeException("Required parameter 'service' not found. Make sure you have the param tag set and the staticParams interceptor enabled in your interceptor stack.");
		}
		ServletActionContext.getResponse().setContentType("text/xml");
		// The lookup does not throw on failure. A null or non-String value leaves the body empty,
		// although the content type is already set.
		Object obj = invocation.getStack().findValue(service, false);
		if(obj != null && obj instanceof String){
			Writer pw = ServletActionContext.getResponse().getWriter();
			pw.write((String) obj);
			IOUtils.closeQuietly(pw);
		} 
	}
	
	/**
	 * @return the service
	 */
	public String getService() {
		return service;
	}

	/**
	 * @param service the service to set
	 */
	public void setService(String service) {
		this.service = service;
	}

}
