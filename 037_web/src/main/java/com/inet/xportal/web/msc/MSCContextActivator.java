/*
 * JBoss MSC activator that finds and installs services marked with MSCAnnotation. It locates
 * /META-INF/beans.xml through the thread context class loader and collects .class files from
 * WEB-INF/lib directories among that file's VFS parents. AnnotationUtil.classFinder then scans the
 * resulting map. Each annotated class extending MSContextService is instantiated, given the
 * loader, map, business class and names, and added under the annotation's name. Errors are logged,
 * not thrown.
 */
package com.inet.xportal.web.msc;

import com.inet.xportal.web.annotation.MSCAnnotation;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.ClazzUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.jboss.msc.service.ServiceActivator;
import org.jboss.msc.service.ServiceActivatorContext;
import org.jboss.msc.service.ServiceBuilder;
import org.jboss.msc.service.ServiceName;
import org.jboss.msc.service.ServiceRegistryException;
import org.jboss.msc.service.ServiceTarget;
import org.jboss.vfs.VFS;
import org.jboss.vfs.VirtualFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MSCContextActivator implements ServiceActivator {
    private static final Logger logger =
        LoggerFactory.getLogger(MSCContextActivator.class);  

    /**
     * Creates the service by reflection, then injects its state. setNames also derives the service
     * ID, so it must be called here before the service starts.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private MSContextService<?> newInstance(Class<?> service,ClassLoader classLoader, Map<String, URL> urls, Class<?> business, String[] names) throws Exception {
    	MSContextService s=(MSContextService)ClassUtils.newInstance(service);
    	if(s!=null){
    		s.setClassLoader(classLoader);
    		s.setUrls(urls);
    		s.setBusiness(business);
    		s.setNames(names);
    	}
    	return s;
    }
  
	// Collects the class files below WEB-INF/lib of every parent, walking up the tree
	private static void jarFile(Map<String, URL> urls, VirtualFile virtualFile) {
		if (virtualFile != null && urls != null) {
			List<VirtualFile> virtualFiles = virtualFile.getParentFileList();
			if (!CollectionUtils.isEmpty(virtualFiles)) {
				for (VirtualFile vf : virtualFiles) {
					try {
						// Keys are bare file names, so two classes with the same file name leave
						// only the last URL in the map.
						if (vf.isDirectory() && vf.getPathName().endsWith("/WEB-INF/lib")) {
							for (VirtualFile v : vf.getChildrenRecursively()) {
								if (v.getName().endsWith(".class")) {
									urls.put(v.getName(),v.toURL());
								}
							}
						}
					} catch (Exception e) {
						// A failure in one directory is logged, and the walk goes on with the next
						// parent.
						logger.warn("Business scanning fail.", e);
					}
					// Recurses from each parent's own parent, so ancestors may be visited more
					// than once. Repeated puts overwrite the same keys.
					jarFile(urls, vf.getParent());
				}
			}
		}
	}
    public void activate(ServiceActivatorContext context)
        throws ServiceRegistryException {
    	try{
	        ServiceTarget target = context.getServiceTarget();
	        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
	        // Without a service target or a context class loader, nothing is scanned or installed.
	        if(target != null && classLoader != null){
	        	Map<String, URL> urls = new HashMap<String, URL>();
	        	URL path = classLoader.getResource("/META-INF/beans.xml");
	        	if(path!=null){
	        		logger.debug("Parsing jars for service classes");
	        		jarFile(urls, VFS.getChild(path.toURI()));
	        		List<Class<?>> services = AnnotationUtil.classFinder(urls, MSCAnnotation.class.getName());
	        		if(!CollectionUtils.isEmpty(services)){
	        			MSContextService<?> service;
	        			for(Class<?> serviceClass :services){
	        				logger.info("Service {} is loading...",serviceClass);
	        				// Annotated classes that do not extend MSContextService are logged as
	        				// loading but never installed.
	        				if(ClazzUtils.isExtendedFrom(serviceClass, MSContextService.class)){	
	        					MSCAnnotation annotation = serviceClass.getAnnotation(MSCAnnotation.class);
		        				service = newInstance(serviceClass,classLoader, urls, annotation.business(), annotation.name());
		        				logger.info("Service {} of {} instance is installing...",serviceClass,service);
				        		if(service!=null){
				        			ServiceBuilder<?> serviceBuilder = target.addService(ServiceName.of(annotation.name()), service);
				        			if(serviceBuilder != null){
				        				// Install errors are caught per service, so the remaining
				        				// services still install. Any other error reaches the
				        				// outer catch and ends the whole scan.
				        				try{
			        						serviceBuilder.install();
			        						logger.info("Service {} is installed sucessfully.",serviceClass);
			        					}catch (Throwable e) {
			        						logger.warn("Service {} is installed fail.",serviceClass,e);
			        					}   	
				        			}
		        				}
	        				}
	        			}
	        		}
	        	}
	        }
    	}catch (Throwable e) {
			logger.warn("Services install fail.",e);
		}
    }
}
