/*
 * Registers data-service classes found by the annotation scanner. A class that extends
 * DataServiceMarker and carries both XPortalDataService and Named is read once: its roles go to
 * the ACL manager, and a DataServiceDTO is cached under its Named value and linked to its engage
 * group. Its public methods are then walked, and those marked with ConvergeAnnotation or
 * ExposeAnnotation are registered as converge services or discoverable entries. Outside a web
 * environment nothing is registered.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.ConvergeServiceManager;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.cache.EngageServiceManager;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.scanner.AnnotationScanner;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * execute {@link XPortalDataService} Annotation scanner.
 *
 */
@XPortalAnnotationScanner(annotations = {"com.inet.xportal.web.annotation.XPortalDataService"}, order = 20F)
public class DataServiceScannerImpl extends AnnotationScanner {
  /** logger */
  private static final Logger logger = LoggerFactory.getLogger(DataServiceScannerImpl.class);
  
  @Override
  public void analysis(final String className) {
    // When the loaded configuration reports a non-web environment, scanning is skipped and no
    // cache is touched.
    if (!ConfigureLoader.INSTANCE.ini().isWebEnvironment()) {
      return;
    }
    final Class type = ClassUtils.forName(className);
    // A class that fails the marker check, or lacks either annotation, is silently ignored.
    if (isExtendedFrom(type, DataServiceMarker.class)) {
      // service must javax.inject.Named Annotation
      if (type.isAnnotationPresent(XPortalDataService.class) && type.isAnnotationPresent(Named.class)) {
        logger.debug("The dataservice class: {} ", className);
        final Named named = (Named) type.getAnnotation(Named.class);
        String name = named.value();
        logger.debug("Name: {}", name);
        final XPortalDataService dataService = (XPortalDataService) type.getAnnotation(XPortalDataService.class);
        final String description = dataService.description().trim();
        String[] perms = dataService.perms();
        String[] roles = dataService.roles();
        logger.debug("Permission[role:{},perms:{}]", roles, perms);
        String module = dataService.module();
        int scope = dataService.scope();
        int page = dataService.page();
        int expired = dataService.expired();
        // Each declared role is registered with the ACL manager along with the service
        // description; an empty roles array registers nothing.
        if (null != roles && roles.length > 0) {
          for (String role : roles) {
            AclManager.INSTANCE.addRole(role, description);
          }
        }
        // An ssoAttack of 0 derives the flag from whether any role is declared, 1 forces true and
        // any other value gives false. For example, 0 with roles {"admin"} gives true, 0 with no
        // roles gives false, and 2 gives false.
        final DataServiceDTO dto =
            new DataServiceDTO(module, name, type, dataService.triggerBy(), dataService.ssoAttack() == 0 ? (null != roles && roles.length > 0) : dataService.ssoAttack() == 1, dataService.systemLog(), scope, page, expired, description);
        if (null != perms && perms.length > 0) {
          // register Permission
          dto.setPermission(perms);
        }
        if (null != roles && roles.length > 0) {
          dto.setRole(roles);
        }
        // set to cache
        logger.debug("Cach service: {}", dto.getName());
        // The DTO is cached before method registration, so the service stays registered even if
        // the method loop below fails.
        DataServiceManager.INSTANCE.cache().setItem(dto.getName(), dto);
        
        if (StringUtils.hasLength(dataService.engage())) {
          // The name list for an engage group is created on first use, and later services with the
          // same engage value append to that Vector without any duplicate check.
          if (!EngageServiceManager.INSTANCE.engage().contains(dataService.engage())) {
            EngageServiceManager.INSTANCE.engage().setItem(dataService.engage(), new Vector<String>());
          }
          EngageServiceManager.INSTANCE.engage().getItem(dataService.engage()).add(name);
        }
        
        // Any failure while reading or registering methods is logged and swallowed. The cached DTO
        // and any methods registered before the failure stay in place.
        try {
          for (final Method method : type.getMethods()) {
            
            if (method.isAnnotationPresent(ConvergeAnnotation.class)) {
              ConvergeAnnotation converge = method.getAnnotation(ConvergeAnnotation.class);
              // Only the first role and first permission are passed on, or an empty string when
              // none is declared. The registry key is the service's name, a dot, then the method
              // name.
              ConvergeService service = new ConvergeService(converge.application(), method.getName(), named.value(), type, converge.page(), converge.master(),
                  (null != roles && roles.length > 0) ? roles[0] : "", (null != perms && perms.length > 0) ? perms[0] : "");
              ConvergeServiceManager.INSTANCE.services().setItem(service.getName() + "." + method.getName(), service);
            }
            
            // check ExposeAnnotation
            if (method.isAnnotationPresent(ExposeAnnotation.class)) {
              // build a ExposeMethod DTO
              final ExposeMethodDTO exposeMethod = new ExposeMethodDTO();
              exposeMethod.setService(dto.getName());
              exposeMethod.setServiceType(className);
              exposeMethod.setMethod(method.getName());
              exposeMethod.setBrief(dto.getDescription());
              exposeMethod.setDataType(method.getReturnType().getName());
              exposeMethod.setRole((null != roles && roles.length > 0) ? roles[0] : "");
              exposeMethod.setPermission((null != perms && perms.length > 0) ? perms[0] : "");
              
              final ExposeAnnotation expose = method.getAnnotation(ExposeAnnotation.class);
              exposeMethod.setEveryone(expose.everyone());
              exposeMethod.setCategory(expose.category());
              // When the method asks to inherit and the class carries XPortalPageRequest, the
              // class-level value wins; otherwise the method's own flag is used. For example,
              // expose true with page request false gives false, and expose false always gives
              // false.
              if (expose.inherit()) {
                if (type.isAnnotationPresent(XPortalPageRequest.class)) {
                  exposeMethod.setInherit(((XPortalPageRequest) type.getAnnotation(XPortalPageRequest.class)).inherit());
                } else {
                  exposeMethod.setInherit(expose.inherit());
                }
              } else {
                exposeMethod.setInherit(expose.inherit());
              }
              // register the exposed method for discovery
              DiscoveryServiceManager.INSTANCE.services()
                  .setItem(DiscoveryServiceManager.INSTANCE.keyBuilder(exposeMethod.getService(), method.getName()), exposeMethod);
            }
          }
        } catch (Throwable e) {
          logger.error("Register methods of dataservice {} fail", className, e);
          
        }
      }
    }
  }
}
