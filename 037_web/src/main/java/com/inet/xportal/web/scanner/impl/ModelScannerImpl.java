/*
 * Registers model classes for the template layer. For each class carrying XPortalModel, the
 * scanner reads the name, result and action from the annotation and hands them to modelCache.
 * modelCache builds a ModelContext for the class, fills its property map through BeanUtil, and
 * stores a ModelDTO in ModelDataManager.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalModel;
import com.inet.xportal.web.cache.ModelDataManager;
import com.inet.xportal.web.data.ModelDTO;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.template.ModelContext;
import com.inet.xportal.web.util.BeanUtil;

import java.util.Map;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalAnnotationScanner(annotations = {"com.inet.xportal.web.annotation.XPortalModel"}, order = 30)
public class ModelScannerImpl extends AnnotationScanner {

    private static final Logger logger = LoggerFactory.getLogger(ModelScannerImpl.class);

    @Override
    public void analysis(String className) {
        Class<?> clazz = ClassUtils.forName(className);

        if (clazz.isAnnotationPresent(XPortalModel.class)) {
            final XPortalModel annotation = clazz.getAnnotation(XPortalModel.class);
		
            String name = annotation.name();
            // An empty annotation name falls back to the fully qualified class name, such as
            // "com.acme.OrderModel".
            if (!StringUtils.hasLength(name))
                name = className;

            String result = annotation.result();
            String action = annotation.action();
            
            logger.debug(String.format("The model class %s[class=%s,result=%s, action=%s]", 
            		name, className, result, action));
            
			modelCache(clazz, name, result, action);
        }
    }
    
    // Public and static, so other code can register a model without scanning. The cache key is
    // always the class's own name, not the annotation name, and the returned map is the same
    // property map BeanUtil filled.
    public static Map<String, Class<?>> modelCache(Class<?> targetClass, String name, String result, String action) {
        /* 
         * Load model class
         */
        ModelContext model = new ModelContext();
        model.setModel(targetClass);
        // The introspected properties go straight into the context's map before the DTO is cached,
        // so the cached model already carries them.
        BeanUtil.getBeanInfo(model.getModel(), model.getProperties());

        
        ModelDataManager.INSTANCE.cache().setItem(targetClass.getName(), new ModelDTO(model, name, action, result));
		return model.getProperties();
    }
}
