package com.inet.xportal.web.msc;

import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.StringUUID;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.jboss.msc.service.Service;
import org.jboss.msc.service.StartContext;
import org.jboss.msc.service.StartException;
import org.jboss.msc.service.StopContext;

public abstract class MSContextService<T> implements Service<T> {
	protected ClassLoader classLoader;
	protected Map<String, URL> urls;
	private Class<?> business = null;	
	protected String[] names;
	protected String serviceID;
	
	/**
	 * @param classLoader
	 * the classLoader to set
	 */
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * @param urls
	 * the urls to set
	 */
	public void setUrls(Map<String, URL> urls) {
		this.urls = urls;
	}

	/**
	 * @param business
	 * the business to set
	 */
	public void setBusiness(Class<?> business) {
		this.business = business;
	}

	/**
	 * @param names
	 * the names to set
	 */
	public void setNames(String[] names) {
		this.names = names;
		// Recomputed on every setNames call, so serviceID follows the current names.
		this.serviceID = StringUUID.uuid(names).toString();
	}

	protected final List<Class<?>> classFinder(String annotationClass){
		return AnnotationUtil.classFinder(urls, annotationClass);
	}

    /**
     * Skips startService when there is no class loader or no urls, but the context is still
     * completed.
     */
    public final void start(StartContext context) throws StartException { 
    	try{
	        if(this.classLoader!=null  && !CollectionUtils.isEmpty(this.urls)){
	            // Marks the start asynchronous; the complete or failed call below ends it on every path,
	            // including exceptions.
	            context.asynchronous();
	            // Changes the calling thread's context class loader and restores it once startService returns.
	            final ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();
	            Thread.currentThread().setContextClassLoader(classLoader);
	            try {
	          //service start
	        	this.startService(context,business);	
	            } finally {
	                Thread.currentThread().setContextClassLoader(previousLoader);
	            }
	        }	        
    	}catch (Throwable e) {
			context.failed(new StartException(e));
			return;
		}
        context.complete();
    }
    
    protected abstract void startService(StartContext context, Class<?> business);


    /**
     * Exceptions from stopService are swallowed so that complete always runs.
     */
    public final void stop(StopContext context) {
    	try{
    		this.stopService(context);	    	
    	}catch (Throwable e) {
		}
		context.complete();    	
    }
    
    protected abstract void stopService(StopContext context);
    
}
