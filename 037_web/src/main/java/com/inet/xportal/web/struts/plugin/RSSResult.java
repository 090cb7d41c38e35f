/*
 * Serves a feed as the Struts result named rss. The service parameter holds a value-stack
 * expression that is first resolved, then looked up. When the lookup yields a SyndFeed,
 * SyndFeedOutput writes it to the response writer. mimeType, if set, replaces the default text/xml
 * content type.
 */
package com.inet.xportal.web.struts.plugin;

import com.inet.xportal.web.annotation.XPortalPluginResult;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.util.ValueStack;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.SyndFeedOutput;

import java.io.PrintWriter;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.result.StrutsResultSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalPluginResult(name = "rss")
public class RSSResult extends StrutsResultSupport {
	private static final long serialVersionUID = 2826794434925360534L;
	private static final Logger logger = LoggerFactory.getLogger(RSSResult.class);
	private String service;
	private String mimeType;
	
	/**
	 * A parameter written as ${expr} is swapped for the stack value of expr: the first two
	 * characters and the last are cut, so ${feedName} looks up feedName. The field itself is
	 * overwritten, so this instance no longer holds the expression.
	 */
	protected void resolveParamsFromStack(ValueStack stack) {
		if(service != null && service.startsWith("$")){
			service = (String) stack.findValue(service.substring(2, service.length() - 1));
		}
		if(mimeType != null && mimeType.startsWith("$")){
			mimeType = (String) stack.findValue(mimeType.substring(2, mimeType.length() - 1));
		}
	}

	@Override
	public void doExecute(String finalLocation, ActionInvocation invocation) throws Exception {
		resolveParamsFromStack(invocation.getStack());
		logger.debug("RSSResult... {} ", service);
		// With no service, production mode returns without writing a body; otherwise the request
		// fails with a logged error.
		if(!StringUtils.hasLength(service)){
			if(ConfigureLoader.INSTANCE.production()){
				return;
			}
			logger.error("Required parameter 'service' not found. Make sure you have the param tag set and the staticParams interceptor enabled in your interceptor stack.");
			throw new RuntimeException("Required parameter 'service' not found. Make sure you have the param tag set and the staticParams interceptor enabled in your interceptor stack.");
		}
		if(StringUtils.hasLength(mimeType)){
			ServletActionContext.getResponse().setContentType(mimeType);
		} else {
			ServletActionContext.getResponse().setContentType("text/xml");
		}
		PrintWriter pw = null;
		try {
			// false asks the stack not to throw when the expression fails, giving null instead;
			// any value that is not a SyndFeed leaves the body empty.
			Object obj = invocation.getStack().findValue(service, false);
			if(obj != null && obj instanceof SyndFeed){
				SyndFeed feed = (SyndFeed) obj;
				logger.debug("Found object {} on stack", feed);
				// A feed with no type set is written as rss_1.0.
				if(!StringUtils.hasLength(feed.getFeedType())){
					feed.setFeedType("rss_1.0");
				}
				SyndFeedOutput output = new SyndFeedOutput();
				pw = ServletActionContext.getResponse().getWriter();
				output.output(feed, pw);
			} 
		} catch(final Exception e){
			// In production, lookup and output errors are swallowed; otherwise they are rethrown
			// wrapped.
			if(ConfigureLoader.INSTANCE.production()){
				return;
			}
			throw new RuntimeException(e);
		} finally{
			// pw is still null if the failure came before getWriter, and closeQuietly ignores
			// null.
			IOUtils.closeQuietly(pw);
		}
	}
	
	/**
	 * @return the mimeType
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * @param mimeType the mimeType to set
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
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
