/*
 * Runs at order 2 over every class annotated with javax.inject.Named. It files each class into
 * every framework registry whose base type or annotation it matches, so one bean can sit in
 * several registries. Most registries are keyed by the Named value. After the class-level checks,
 * it walks the bean's public methods. There it records dependency methods, methods exposed to
 * outside callers, and micro-service methods.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.MicroService;
import com.inet.xportal.web.annotation.MultitenantAnnotation;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalConfigPath;
import com.inet.xportal.web.annotation.XPortalGlobalVariable;
import com.inet.xportal.web.annotation.XPortalRemoteAnnotation;
import com.inet.xportal.web.cache.DependencyServiceManager;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.cache.FirmPrefixManager;
import com.inet.xportal.web.cache.GlobalTxManager;
import com.inet.xportal.web.cache.GlobalVariableManager;
import com.inet.xportal.web.cache.MicroServiceManager;
import com.inet.xportal.web.cache.MultitenantManager;
import com.inet.xportal.web.cache.ProxyServiceManager;
import com.inet.xportal.web.data.DependencyMethod;
import com.inet.xportal.web.data.DiscoveryContext;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.data.MethodMedata;
import com.inet.xportal.web.data.ProxyDTO;
import com.inet.xportal.web.interfaces.BeanAfterStartupInvoke;
import com.inet.xportal.web.interfaces.BeanGlobalVariable;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BeanReleaseInvoke;
import com.inet.xportal.web.interfaces.FirmPrefixVerification;
import com.inet.xportal.web.interfaces.UriRestriction;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.security.CloudMultitenant;
import com.inet.xportal.web.startup.BeanAfterStartupManager;
import com.inet.xportal.web.startup.BeanReleaseManager;
import com.inet.xportal.web.startup.BeanStartupManager;
import com.inet.xportal.web.struts.CloudTextProvider;
import com.inet.xportal.web.struts.StrutsTextProvider;
import com.inet.xportal.web.transaction.GlobalTxAbstraction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;

@XPortalAnnotationScanner(annotations={"javax.inject.Named"},order=2)
public class BeanInitiationScannerImpl extends AnnotationScanner {

	@Override
	public void analysis(String clazz) {
		Class beanClazz = ClassUtils.forName(clazz);
		// The finder located the class by this annotation, but it is checked again before the cast
		// below.
		if(beanClazz.isAnnotationPresent(Named.class)){
			Named bean = (Named)beanClazz.getAnnotation(Named.class);
			if(isExtendedFrom(beanClazz, GlobalTxAbstraction.class)){
				// Transaction beans are keyed by the full class name, not by the Named value as
				// the other registries are.
				GlobalTxManager.INSTANCE.tx().setItem(clazz, beanClazz);
			}
			//装载需要服务启动时初始化的bean
			if(isExtendedFrom(beanClazz, BeanInitiateInvoke.class)){
				//服务器启动时调用
				BeanStartupManager.INSTANCE.bean().put(bean.value(), beanClazz);
			}
			
			//装载服务器启动完成后调用的监听
			if(isExtendedFrom(beanClazz, BeanAfterStartupInvoke.class)){
				// The startup and after-startup registries both use the Named value, so two beans
				// with the same name share one key.
				BeanAfterStartupManager.INSTANCE.bean().put(bean.value(), beanClazz);
			}
			
			//装载配置文件路径
			if(beanClazz.isAnnotationPresent(XPortalConfigPath.class)){
				XPortalConfigPath path = (XPortalConfigPath)beanClazz.getAnnotation(XPortalConfigPath.class);
				String name = path.name();
				// The path list for a config name is created on first use.
				if(!BeanStartupManager.INSTANCE.config().containsKey(name)){
					BeanStartupManager.INSTANCE.config().put(name,new ArrayList<String>());
				}
				List pathArr = (List)BeanStartupManager.INSTANCE.config().get(name);
				// A path is added only once per name; for example, two beans declaring the same
				// name and path leave one entry.
				if(!pathArr.contains(path.path())){
					pathArr.add(path.path());
					BeanStartupManager.INSTANCE.config().put(name, pathArr);
				}
			}
			//装载需要服务关闭时销毁的bean
			if(isExtendedFrom(beanClazz, BeanReleaseInvoke.class)){
				//服务器关闭时调用
				BeanReleaseManager.INSTANCE.bean().put(bean.value(), beanClazz);
			}
			//注册远程通讯接口
			if(beanClazz.isAnnotationPresent(XPortalRemoteAnnotation.class)){
				XPortalRemoteAnnotation remote = (XPortalRemoteAnnotation)beanClazz.getAnnotation(XPortalRemoteAnnotation.class);
				ProxyDTO proxyDTO = new ProxyDTO(beanClazz,remote.remote());
				// Remote proxies are keyed by the name of the proxy interface class, with the bean
				// class and remote setting kept in the ProxyDTO.
				ProxyServiceManager.INSTANCE.proxy().setProxy(remote.proxy().getName(), proxyDTO);
			}
			//装载全局变量
			if(beanClazz.isAnnotationPresent(XPortalGlobalVariable.class)&&isExtendedFrom(beanClazz, BeanGlobalVariable.class)){
				XPortalGlobalVariable  globalVar = (XPortalGlobalVariable)beanClazz.getAnnotation(XPortalGlobalVariable.class);
				GlobalVariableManager.INSTANCE.bean().put(globalVar.name(), beanClazz);
			}
			//注册URI地址验证服务
			if(isExtendedFrom(beanClazz, FirmPrefixVerification.class)){
				// The restriction check is nested, so a UriRestriction class is registered only if
				// it is also a FirmPrefixVerification.
				FirmPrefixManager.INSTANCE.prefix().register(beanClazz);
				//注册URI地址禁用服务
				if(isExtendedFrom(beanClazz, UriRestriction.class)){
					FirmPrefixManager.INSTANCE.prefix().restriction(beanClazz);
				}
			}
			//注册多租户权限控制接口
			if(beanClazz.isAnnotationPresent(MultitenantAnnotation.class)&&isExtendedFrom(beanClazz, CloudMultitenant.class)){
				MultitenantManager.INSTANCE.multitenant().role(beanClazz);
			}
			
			//注册国际化文件解析器
			if(isExtendedFrom(beanClazz, StrutsTextProvider.class)){
				CloudTextProvider.INSTANCE.provider().setItem(bean.value(), beanClazz);
			}
			// A Throwable anywhere in the method walk ends it for this class with no log.
			// Registrations already made stay.
			try{
				// getMethods returns public methods, including inherited ones, so annotated
				// methods from superclasses are registered too.
				for(Method method:beanClazz.getMethods()){
					//注册bean服务依赖方法
					if(method.isAnnotationPresent(ActionDependAnnotation.class)){
						ActionDependAnnotation deps = method.getAnnotation(ActionDependAnnotation.class);
						DependencyMethod dep = new DependencyMethod();
						dep.setClazz(beanClazz);
						dep.setMethod(method.getName());
						// One Vector is created per dependency type on first use; methods from
						// many beans then build up under that type.
						if(!DependencyServiceManager.INSTANCE.services().contains(deps.type())){
							DependencyServiceManager.INSTANCE.services().setItem(deps.type(), new Vector<DependencyMethod>());
						}
						((Vector)DependencyServiceManager.INSTANCE.services().getItem(deps.type())).add(dep);
					}
					//解析提供给外部服务调用的方法
					if(method.isAnnotationPresent(ExposeAnnotation.class)){
						ExposeMethodDTO service = new ExposeMethodDTO();
						service.setService(bean.value());
						// The service type is the full class name. The brief repeats the Named
						// value, and role and permission start empty.
						service.setServiceType(clazz);
						service.setMethod(method.getName());
						service.setBrief(bean.value());
						service.setDataType(method.getReturnType().getName());
						service.setRole("");
						service.setPermission("");
						ExposeAnnotation expose = method.getAnnotation(ExposeAnnotation.class);
						Class[] pTypes = method.getParameterTypes();
						service.setPtypes(pTypes);
						// A callback of -1 means there is no DiscoveryContext parameter. Otherwise
						// the first matching index is kept; for example, (String,
						// DiscoveryContext) gives 1.
						service.setCallback(-1);
						if(pTypes!=null&&pTypes.length>0){
							for(int i=0;i<pTypes.length;i++){
								// The match is by exact class, so a subclass of DiscoveryContext
								// is not taken as the callback.
								if(pTypes[i].equals(DiscoveryContext.class)){
									service.setCallback(i);
									break;
								}
							}
						}
						service.setEveryone(expose.everyone());
						service.setCategory(expose.category());
						service.setInherit(true);
						// The key is built from the bean name and method name only, so overloads
						// of one method share a key.
						DiscoveryServiceManager.INSTANCE.services().setItem(DiscoveryServiceManager.INSTANCE.keyBuilder(service.getService(), method.getName()), service);
					}
					if(method.isAnnotationPresent(MicroService.class)){
						// Micro-service methods are registered by bean name and method name, with
						// the parameter types and the bean class.
						MicroServiceManager.INSTANCE.register(bean.value(),method.getName(),new MethodMedata(method.getParameterTypes(),beanClazz));
					}
				}
			}catch(Throwable e){
				
			}
		}
	}

}
