/*
 * Scans the web application's classes for the file server annotation and asks each matching bean
 * to synchronize, returning the names of the classes whose beans were found. A class qualifies
 * only if it carries the annotation and extends the file server base type. Its bean is taken from
 * the web context cache. The resynch parameter, false by default, is passed to every
 * synchronization.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.impl.FileServerInitiate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service finds all classes annotated with {@link FileserverAnnotation}
 * in the web application and synchronizes each file server bean found.
 * <p>
 * Returns the names of the synchronized classes.
 * </p>
 */
@Named("fileserversynch")
@XPortalPageRequest(uri = "fileserver/synch", result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "FileServer service")
public class FileServerSynchDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(FileServerSynchDataservice.class);

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> xViewParam) throws WebOSBOException {
		List<String> synchronizedWebURIs = new ArrayList<String>();
		try {
			Map<String, ?> foldersFile = AnnotationUtil
					.classFinder(AnnotationUtil.scanWebURL(action.getServletContext()), new String[] { FileserverAnnotation.class.getName() });
			if (!CollectionUtils.isEmpty(foldersFile)) {
				for (String className : foldersFile.keySet()) {
					logger.debug("File server applied to {}", className);
					// Class loading sits outside the inner try, so a class that cannot be loaded
					// falls to the outer catch and ends the loop for the remaining classes; the
					// names gathered so far are still returned.
					Class<?> base = ClassUtils.forName(className);
					try {
						if (base.isAnnotationPresent(FileserverAnnotation.class)
								&& AnnotationScanner.isExtendedFrom(base, FileServerInitiate.class)) {
							FileServerInitiate fsServer = (FileServerInitiate) WebContext.INSTANCE.cache().getBean(base);
							if (fsServer != null) {
								// The name is recorded before synchronizing, so a class whose
								// synchronization throws still appears in the returned list.
								synchronizedWebURIs.add(className);
								logger.debug("Synchronizing {} ...", className);
								fsServer.synchonize(XParamUtils.getBoolean("resynch", xViewParam, false));
								logger.debug("Synchronized!");
							}
						}
					} catch (Throwable t) {
						// A failure in one class is logged and the loop moves on to the next
						// class.
						logger.warn("Fail to synchronized {}", className, t);
					}
				}
			}
		} catch (Throwable tp) {
			logger.warn("System error", tp);
		}
		return new ListWebDataservice(synchronizedWebURIs);
	}

}
