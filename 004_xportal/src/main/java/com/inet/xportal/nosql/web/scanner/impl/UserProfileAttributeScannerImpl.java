/*
 * Collects the profile attribute names of a class carrying UserProfileAnnotation and stores them
 * in ProfileAttributeManager under the annotation's reference. Names come from the annotation's
 * attributes list when it is non-empty, otherwise from the class's field names.
 */
package com.inet.xportal.nosql.web.scanner.impl;

import com.inet.xportal.nosql.web.annotation.UserProfileAnnotation;
import com.inet.xportal.nosql.web.cache.ProfileAttributeManager;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.scanner.AnnotationScanner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalAnnotationScanner(annotations = "com.inet.xportal.nosql.web.annotation.UserProfileAnnotation")
public class UserProfileAttributeScannerImpl extends AnnotationScanner {
    
    private final static Logger logger = LoggerFactory.getLogger(UserProfileAttributeScannerImpl.class);
    
    
    @Override
    public void analysis(String className){
        Class clz = ClassUtils.forName(className);
        if( clz.isAnnotationPresent(UserProfileAnnotation.class) ){
             UserProfileAnnotation upa = (UserProfileAnnotation)clz.getAnnotation(UserProfileAnnotation.class);
             ArrayList<String> attributes = new ArrayList<String>();
             logger.debug("UserProfileAttribute class {}" ,className);
             // Explicit attributes win. Otherwise, the public fields (including inherited ones)
             // are used.
             if( upa.attributes() != null && upa.attributes().length > 0 ){
                 attributes.addAll( CollectionUtils.asList(upa.attributes()));
             }else{
                 // A class with no public fields ends up with an empty attribute list.
                 for( Field f : clz.getFields() ){
                      if( Modifier.isPublic(f.getModifiers()) ){
                         attributes.add(f.getName());
                     }
                 }
             }
             // The list is stored even when empty, so every scanned reference gets an entry.
             ProfileAttributeManager.INSTANCE.attributes().setItem(upa.reference(), attributes);
        }
    }
}
