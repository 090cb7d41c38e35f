package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalViewFunction;
import com.inet.xportal.web.cache.ViewFunctionManager;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;

/**
 * Scites scanner implementation, scan the all packages by the scites base rule, and then get the all classes of package, use this scanner analysis all classes,  
 * obtain all annotations of it, last find out view function annotation defined.
 *
 */
@XPortalAnnotationScanner(annotations="com.inet.xportal.web.annotation.XPortalViewFunction", order = 5000.0f)
public class ViewFunctionScannerImpl extends AnnotationScanner {
	
	/**
	 * There is no web environment check here, so view functions register in every environment. One
	 * instance per class is stored under the annotation's name, and the class needs a no-argument
	 * constructor.
	 */
	@Override
	public void analysis(String clazzName) {
		Class<?> clazz=ClassUtils.forName(clazzName);
		
		if(clazz.isAnnotationPresent(XPortalViewFunction.class)){
			
			XPortalViewFunction artifact = clazz.getAnnotation(XPortalViewFunction.class);
			
			ViewFunctionManager.INSTANCE.function().setItem(artifact.name(), ClassUtils.newInstance(clazz));
				
		}
	}

}
