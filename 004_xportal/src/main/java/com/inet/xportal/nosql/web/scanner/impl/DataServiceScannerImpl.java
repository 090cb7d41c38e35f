/*
 * Turns each data service class found by the annotation scan into runtime registrations. For a
 * class that passes the marker and annotation checks, it records roles in the ACL manager and
 * caches a DataServiceDTO under the service name. It then uses that DTO and the annotation values
 * to add trigger links, an optional discovery entry for the whole service, an optional OAuth API
 * entry, and one converge or discovery entry per annotated public method. Method-level entries get
 * only the first role and the first permission. Nothing is done outside a web environment.
 */
package com.inet.xportal.nosql.web.scanner.impl;

import com.inet.xportal.nosql.web.bo.TriggerServiceBO;
import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.TriggerService;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalOpenApi;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.ConvergeServiceManager;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.DiscoveryContext;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.security.oauth.OAuthApiDTO;
import com.inet.xportal.web.security.oauth2.OAuth2Manager;
import com.inet.xportal.web.util.PathTemplateUtil;

import java.io.Closeable;
import java.lang.reflect.Method;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalAnnotationScanner(annotations = "com.inet.xportal.web.annotation.XPortalDataService", order = 20f )
public class DataServiceScannerImpl extends  AnnotationScanner{
    
    private final static Logger logger = LoggerFactory.getLogger(DataServiceScannerImpl.class);
    
    /**
     * Looked up once when the scanner is created and reused by every analysis call to record which
     * services trigger this one.
     */
    private final TriggerServiceBO triggerBO =  WebContext.INSTANCE.cache().getBean(TriggerServiceBO.class);
   
    
    @Override
    public  void analysis(String className){
       // Outside a web environment nothing is registered and the class is not even loaded.
       if( !ConfigureLoader.INSTANCE.ini().isWebEnvironment() ) return;
       Class clz = ClassUtils.forName(className);
      
       // A class must pass isExtendedFrom for DataServiceMarker and carry both XPortalDataService
       // and Named; any other class is ignored.
       if( isExtendedFrom(clz, DataServiceMarker.class) ){
            if( clz.isAnnotationPresent(XPortalDataService.class) && clz.isAnnotationPresent(Named.class)){
                logger.debug("The dataservice class: {} " , className );
                Named named = (Named)clz.getAnnotation(Named.class);
                // The Named value becomes the service name used by every registration below.
                String name = named.value();
                logger.debug("Name: {}" , name);
                
                XPortalDataService ds = (XPortalDataService)clz.getAnnotation(XPortalDataService.class);
                
                String description = ds.description();
                
                String[] perms = ds.perms();
                String[] roles = ds.roles();
                logger.debug("Permission[role:{},perms:{}]" ,roles, perms);
                String module = ds.module();
                
                int scope = ds.scope();
                int page = ds.page();
                int expired = ds.expired();
                
                // Each role is registered with the module, function and description; a null or
                // empty roles array registers nothing.
                if( roles != null && roles.length > 0 ){
                    for( String r :  roles){
                        AclManager.INSTANCE.addRole(r,ds.module() , ds.function(), description );
                    }
                }
                
                // An ssoAttack of 0 takes the flag from whether roles exist, 1 forces true, and
                // any other value gives false; e.g. 0 with one role gives true, 0 with no roles
                // gives false, 2 gives false even with roles.
                DataServiceDTO dsdto = new DataServiceDTO(module, name, clz, ds.triggerBy(),  ds.ssoAttack() == 0 ? roles != null && roles.length > 0 :  ds.ssoAttack() == 1 , ds.systemLog(), scope, page, expired,description );
               
                if( perms != null && perms.length > 0 ){
                    dsdto.setPermission(perms);
                }
                if( roles != null && roles.length > 0 ){
                    dsdto.setRole(roles);
                }
                if( isExtendedFrom(clz, Closeable.class) || isExtendedFrom(clz, AutoCloseable.class)){
                    dsdto.setCloseable(true);
                }
                logger.debug("Cach service: {}" ,dsdto.getName());
                
                DataServiceManager.INSTANCE.cache().setItem(dsdto.getName(),  dsdto );
                // Defaults for a class without XPortalPageRequest are inherit true and an empty
                // path, and the empty path also rules out the OAuth API registration below.
                boolean inHerit = true;
                String path = "";
                if( clz.isAnnotationPresent(XPortalPageRequest.class)){
                    XPortalPageRequest pr = (XPortalPageRequest)clz.getAnnotation(XPortalPageRequest.class);
                    inHerit = pr.inherit();
                    path = pr.uri();
                }
                if( ds.triggerBy() != null && ds.triggerBy().length > 0 ){
                    for( TriggerService t : ds.triggerBy() ){
                        triggerBO.add(t.application(), t.service(), name);
                    }
                    // Only trigger-driven services without a page request get this generic
                    // discovery entry for the method named service, carrying the first role and
                    // permission, or empty strings when there are none.
                    if( !clz.isAnnotationPresent(XPortalPageRequest.class)){
                        ExposeMethodDTO emdto = new ExposeMethodDTO();
                        emdto.setService(name);
                        emdto.setMethod("service");
                        
                        emdto.setServiceType(className);
                        emdto.setDataType( WebDataService.class.getName() );
                        emdto.setBrief(dsdto.getDescription());
                        emdto.setCategory(dsdto.getModule());
                        emdto.setRole( roles != null && roles.length > 0  ? roles[0] : "");
                        emdto.setPermission( perms != null && perms.length > 0  ? perms[0] : "");
                        emdto.setEveryone(false);
                        emdto.setInherit(inHerit);
                        DiscoveryServiceManager.INSTANCE.services().setItem(DiscoveryServiceManager.INSTANCE.keyBuilder(emdto.getService(), emdto.getMethod() ), emdto);
                    }
                }
                
                // Needs both XPortalOpenApi and a non-empty page request uri; the annotation's own
                // path, when set, replaces the uri, e.g. uri /a with path /b registers /b.
                if( clz.isAnnotationPresent(XPortalOpenApi.class) && StringUtils.hasLength(path)){
                     XPortalOpenApi oazz = (XPortalOpenApi)clz.getAnnotation(XPortalOpenApi.class);
                     String opath = StringUtils.hasLength(oazz.path()) ? oazz.path() : path;
                     
                     // The entry is keyed by the pattern built from that path and records the
                     // service's role array and the post method.
                     OAuth2Manager.INSTANCE.oauthApi().setItem(PathTemplateUtil.pattern( opath ), new OAuthApiDTO(opath, dsdto.getName(), "", dsdto.getDescription(), dsdto.getRole(), oazz.responseClzz(), oazz.array(), oazz.consumes(), oazz.produces(), "post"));
                }
                // Any error while scanning methods ends the loop and is logged. Entries registered
                // before the error stay in place.
                try{
                                     
                    // getMethods yields public methods including inherited ones, so annotated
                    // superclass methods are registered too.
                    for( Method m : clz.getMethods() ){
                        if( m.isAnnotationPresent(ConvergeAnnotation.class)){
                            ConvergeAnnotation cvg = m.getAnnotation(ConvergeAnnotation.class);
                            // A missing application becomes an empty string; the entry takes the
                            // class-level inherit flag and the first role and permission.
                            ConvergeService cdto = new ConvergeService(StringUtils.hasLength(cvg.application()) ? cvg.application() : "", m.getName(), named.value() , clz, cvg.page(), cvg.master(),  roles != null && roles.length > 0  ? roles[0] : "",perms != null && perms.length > 0  ? perms[0] : "" );
                            cdto.setInherit(inHerit);
                            // Keyed as service name, a dot, then method name, so overloaded
                            // methods with one name share a single key.
                            ConvergeServiceManager.INSTANCE.services().setItem(cdto.getName()+ "." + m.getName(), cdto);
                        }
                        
                        if( m.isAnnotationPresent(ExposeAnnotation.class)){
                            ExposeMethodDTO emdto = new ExposeMethodDTO();
                            emdto.setService(dsdto.getName());
                            emdto.setServiceType(className);
                            emdto.setMethod(m.getName());
                            emdto.setBrief(dsdto.getDescription());
                            emdto.setDataType( m.getReturnType().getName() );
                            ExposeAnnotation exa = m.getAnnotation(ExposeAnnotation.class);
                            // With roleInherit the method takes the class's first role and
                            // permission; without it both are empty strings.
                            if( exa.roleInherit() ){
                                emdto.setRole( roles != null && roles.length > 0  ? roles[0] : "");
                                emdto.setPermission( perms != null && perms.length > 0  ? perms[0] : "");
                            }else{
                                emdto.setRole( "");
                                emdto.setPermission( "");
                            }
                            Class pt[] = m.getParameterTypes();
                            emdto.setPtypes( pt );
                            // Callback ends up as the index of the first DiscoveryContext
                            // parameter, or -1 if there is none; e.g. parameters (String,
                            // DiscoveryContext) give 1.
                            emdto.setCallback(-1);
                            if( pt != null && pt.length > 0 ){
                                for( int i = 0 ; i < pt.length; i++ ){
                                    if( pt[i].equals(DiscoveryContext.class) ){
                                        emdto.setCallback(i);
                                        break;
                                    }
                                       
                                }
                                // The open API flag is set only for exactly two parameters:
                                // (JSONObject, String) sets it true, any other pair sets false,
                                // and other counts leave it untouched.
                                if( pt.length == 2){
                                    emdto.setOpenApi( pt[0].equals(JSONObject.class) && pt[1].equals(String.class)  );
                                }
                            }
                            emdto.setEveryone(exa.everyone());
                            emdto.setCategory(exa.category());
                            // A method-level inherit of true always wins; false falls back to the
                            // class value from XPortalPageRequest, or true when there is none.
                            if( exa.inherit() ){
                                emdto.setInherit(exa.inherit());
                            }else{
                                emdto.setInherit(inHerit);
                            }
                                
                            // Built with the same key builder as the trigger entry above, so an
                            // exposed method named service shares that entry's key.
                            DiscoveryServiceManager.INSTANCE.services().setItem(DiscoveryServiceManager.INSTANCE.keyBuilder(emdto.getService(), m.getName() ), emdto);
                           
                        }
                    }
                }catch( Throwable e){
                    logger.error("Scanning methods of the dataservice class {} failed", className, e);
                }
            }
        }
    }
}
