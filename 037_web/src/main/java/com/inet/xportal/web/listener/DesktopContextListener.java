/*
 * Sets up the platform outside a web container. It registers the CDI BeanManager, marks the
 * configuration as non-web, points the context, web and static paths at the working directory, and
 * scans the jars in its lib folder. It then initializes the registered startup beans in dependency
 * order. Each pass over BeanStartupManager runs init on the beans whose dependency list is empty
 * and removes them. When a pass leaves beans behind, one bean is forced through.
 */
package com.inet.xportal.web.listener;

import com.inet.base.util.IoUtils;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.scanner.ScannerFactory;
import com.inet.xportal.web.startup.BeanStartupManager;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.BeanInitiationUtil;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.inject.spi.BeanManager;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 桌面环境（非WEB容器）下的上下文初始化
 *
 */
public class DesktopContextListener {
	protected static final Logger LOG = LoggerFactory.getLogger(DesktopContextListener.class);
	/**
	 * 执行扫描并按依赖顺序初始化bean
	 */
	public void contextInitialized(BeanManager beanManager,String libJarsParttern,String ... excludeLibJarsParttern) {
		// The web path, the static path and the lib folder all come from the JVM working
		// directory, so the launch location matters.
		String dir = System.getProperty("user.dir");
		System.setProperty("org.jpedal.jai", "true");
		//直接设置 无论扫描注解的时候 是否存在
		WebContext.INSTANCE.cache().setBeanManager(beanManager);
		
		ConfigureLoader.INSTANCE.ini().setWebEnvironment(false);
		
		
		//========= 设置基础路径
		WebContext.INSTANCE.cache().setCtxPath("desktop");
		WebContext.INSTANCE.cache().setWebPath(dir);
		WebContext.INSTANCE.cache().setStaticPath(dir);
		LOG.info("Load ScannerFactory ...");
		// Jars are chosen by libJarsParttern, minus any that match excludeLibJarsParttern.
		URL [] urls = AnnotationUtil.scanLibURL(dir+IoUtils.FILE_SEPARATOR+"lib"+IoUtils.FILE_SEPARATOR,libJarsParttern,excludeLibJarsParttern);
		ScannerFactory scfi = new ScannerFactory();
		try {
			// Both scans run over the same URLs; an IOException in either is only logged and
			// startup goes on.
			scfi.scannerExecution(urls);
		} catch (IOException e) {
			LOG.error("Error when scanning services:",e);
		}

		try {
			scfi.scannerExecution(urls,true);
		} catch (IOException e) {
			LOG.error("Error when scanning services:",e);
		}
		
		// Keeps each bean's dependency list across passes, so BeanInitiationUtil.depends runs once
		// per bean unless its cached list is null.
		Map<String,List<String> > dependencyCaching = new HashMap<String,List<String>>();
		if(BeanStartupManager.INSTANCE.existed()){
			LOG.debug("Init {} beans data with dependencies",BeanStartupManager.INSTANCE.bean().size());
			long start = System.currentTimeMillis();
			while(BeanStartupManager.INSTANCE.bean().size()>0){
				LOG.debug("BeanStartupManager {} ...",BeanStartupManager.INSTANCE.bean().size());
				String beanName = null;
				for(String beanID : BeanStartupManager.INSTANCE.keySet()){
					long tmp = System.currentTimeMillis();
					Class<?> clazz = BeanStartupManager.INSTANCE.getClazz(beanID);
					LOG.debug("Load bean {} costed {} times",beanID, System.currentTimeMillis()-tmp);
					// beanName holds the first bean seen since the last successful init and is
					// reset after each init.
					if(null==beanName){
						beanName = beanID;
					}
					List<String> dependencies = dependencyCaching.get(beanID);
					if(!dependencyCaching.containsKey(beanID) || dependencies==null){
						//=== 找依赖 
						LOG.debug("Seaching dependencies...");
						tmp = System.currentTimeMillis();
						dependencies = BeanInitiationUtil.depends(clazz);
						dependencyCaching.put(beanID, dependencies);
						LOG.debug("Find dependency {} costed {}",beanID, System.currentTimeMillis()-tmp);
					}
					// A null or empty dependency list means the bean can be initialized now.
					if(CollectionUtils.isEmpty( dependencies ) ){
						tmp = System.currentTimeMillis();
						LOG.debug("Init {} bean data ",beanID);
						this.beanInit(clazz,beanID);
						LOG.debug("0) Init {} bean data costed {}",beanID, System.currentTimeMillis()-tmp);
						BeanStartupManager.INSTANCE.bean().remove(beanID);
						BeanInitiationUtil.cleanDepend(dependencyCaching, beanID);
						dependencyCaching.remove(beanID);
						beanName = null;
					}
				}
				
				// Worked case: A depends on B and B depends on A. A pass inits neither and
				// beanName stays A, so A is initialized here whatever its list says. This way
				// every pass with beans left initializes at least one bean.
				if(BeanStartupManager.INSTANCE.bean().size()>0 && StringUtils.hasLength(beanName)){
					long tmp = System.currentTimeMillis();
					LOG.debug("Init {} bean data",beanName);
					this.beanInit(BeanStartupManager.INSTANCE.getClazz(beanName),beanName);
					BeanStartupManager.INSTANCE.bean().remove(beanName);
					LOG.debug("Init {} bean data costed {}",beanName, System.currentTimeMillis()-tmp);
					BeanInitiationUtil.cleanDepend(dependencyCaching, beanName);
					dependencyCaching.remove(beanName);
				}
			}
		}
		LOG.info("Data building completed.");
	}
	/**
	 * 调用bean的init方法
	 */
	private void beanInit(Class<?> clazz,String beanName){
		LOG.debug("Bean {} with class {} finding dependecies",beanName,clazz);
		// The bean is looked up by name and class and cast to BeanInitiateInvoke. When the lookup
		// gives null, init is skipped, but the caller still removes the bean.
		BeanInitiateInvoke init =(BeanInitiateInvoke) WebContext.INSTANCE.cache().getBean(beanName,clazz);
		if(init!=null){
			init.init();
		}
	}
}
