/*
 * Runs a template initiator for each resource listed in a TemplateAnnotation. The initiator is the
 * annotated class itself when it is a TemplateInitiate type, otherwise the class named by the
 * annotation's service when that one is; either is fetched from the bean cache. With no resources
 * or no matching initiator nothing happens.
 */
package com.inet.xportal.nosql.web.scanner.impl;

import com.inet.xportal.nosql.web.TemplateInitiate;
import com.inet.xportal.nosql.web.annotation.TemplateAnnotation;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalAnnotationScanner(annotations = "com.inet.xportal.nosql.web.annotation.TemplateAnnotation")
public class ResourceTemplateScannerImpl extends AnnotationScanner {
    
    private final static Logger logger = LoggerFactory.getLogger(ResourceTemplateScannerImpl.class);
    
    @Override
    public  void analysis(String className){
        Class clz = ClassUtils.forName(className);
        if( clz.isAnnotationPresent(TemplateAnnotation.class)){
           TemplateAnnotation tn = (TemplateAnnotation)clz.getAnnotation(TemplateAnnotation.class);
           if( tn.resource().length > 0  ){
               TemplateInitiate ti = null;
               if( isExtendedFrom(clz, TemplateInitiate.class )){
                   ti = (TemplateInitiate )WebContext.INSTANCE.cache().getBean(clz);
               }else if ( isExtendedFrom(tn.service(), TemplateInitiate.class ) ){
                   ti = (TemplateInitiate)WebContext.INSTANCE.cache().getBean(tn.service());
               }
               if( ti != null ){
                   // Each resource is loaded with the annotation's scope; a failure is logged and
                   // the remaining resources are still tried.
                   for (String t : tn.resource()) {
                       try{
                         ti.initiate(t, tn.scope());
                       }catch( Throwable e){
                           logger.warn("Template {} load fail.", t, e );
                       }
                   }
               }
           }
        }
    }
}
