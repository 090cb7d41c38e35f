/*
 * Finds the scanner classes marked with XPortalAnnotationScanner on the given URLs and queues them
 * by their order value. It then runs only those whose afterCreated flag matches the requested
 * phase. Each scanner that runs is created fresh and given every class name carrying the
 * annotations it declares. The queue is kept across calls, so a later phase call registers again
 * but skips class names it already holds.
 */
package com.inet.xportal.web.scanner;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.util.AnnotationUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 功能描述: Strust注解扫描器工厂
*/
public class ScannerFactory {

	private static final Logger LOG = LoggerFactory.getLogger(ScannerFactory.class);
	
	/**
	 * This list lives as long as the factory; duplicates are kept out by OrderQueue.equals, which
	 * compares only the class name.
	 */
	private final List<OrderQueue> scanners = new ArrayList<OrderQueue>();
	
	/**
	 * 注册扫描器的方法
	 * @param urls
	 * @throws IOException
	 */
	protected void register(URL[] urls) throws IOException{
		//寻找所有@XPortalAnnotationScanner标注的类，注册为扫描器
		LOG.debug("Scanning the annotation class {}",XPortalAnnotationScanner.class.getName());
		HashMap map = AnnotationUtil.classFinder(urls, XPortalAnnotationScanner.class.getName());
		if(!CollectionUtils.isEmpty(map)){
			for(String className:(Set<String>)map.keySet()){
				Class clazz = ClassUtils.forName(className);
				try{
					// A class must both carry the annotation and extend AnnotationScanner; other
					// classes are ignored.
					if(clazz.isAnnotationPresent(XPortalAnnotationScanner.class) && AnnotationScanner.isExtendedFrom(clazz, AnnotationScanner.class)){
						XPortalAnnotationScanner scanner = (XPortalAnnotationScanner)clazz.getAnnotation(XPortalAnnotationScanner.class);
						OrderQueue order = new OrderQueue(className,scanner.annotations(),scanner.order(),scanner.afterCreated());
						// If the same class name is found again, the first entry and its order are
						// kept.
						if(!scanners.contains(order)){
							scanners.add(order);
						}
					}
				}catch(Throwable t){
					// A failure on one class is logged and skipped, so the other scanners still
					// register.
					LOG.warn("Scan {} class fail.",className,t);
				}
			}
		}
	}
	
	/**
	 * 执行扫描匹配动作
	 * @throws IOException
	 */
	public void scannerExecution(URL[] urls)  throws IOException{
		scannerExecution(urls,false);
	}
	
	/**
	 * 执行扫描匹配动作
	 * @throws IOException
	 */
	public void scannerExecution(URL[] urls,boolean afterCreated)  throws IOException{
		register(urls);
		LOG.debug("Scanner size : {}",scanners.size());
		if(scanners.isEmpty()) {
			return;
		}
		// The sort is ascending and stable, so lower order runs first (BeanInitiationScannerImpl
		// at 2 before EventServiceScannerImpl at 1000), and equal orders keep registration order.
		Collections.sort(scanners);
		for(OrderQueue order:scanners){
			// Scanners registered for the other phase stay queued for a later call with the
			// opposite flag.
			if(order.isSiteCreated()!=afterCreated) {
				continue;
			}
			// A new scanner instance is made for each run, so scanners keep no state between
			// phases.
			AnnotationScanner scanner = (AnnotationScanner) ClassUtils.newInstance(order.getClazz());
			if(scanner!=null){
				LOG.debug("Scanning {} class ...",order.getClazz());
				// The annotation names declared on the scanner pick which classes it sees.
				execution(scanner,urls,order.getAnnotations());
				LOG.debug("Class {} is finised",order.getClazz());
			}
		}
	}
	
	/**
	 * 扫描实例化具体动作
	 * @param scanner
	 * @param urls
	 * @param pAnnotations
	 * @throws IOException 
	 */
	protected void execution(AnnotationScanner scanner,URL[] urls, String[] pAnnotations) throws IOException{
		HashMap map = AnnotationUtil.classFinder(urls, pAnnotations);
		if(!CollectionUtils.isEmpty(map)){
			// Each class name found is passed to analysis, in the key order of the returned map.
			for(String clazz:(Set<String>)map.keySet()){
				scanner.analysis(clazz);
			}
		}
	}
	
	/**
	 * One queued scanner: equality uses only the class name and ordering uses only the float
	 * order, so equal entries can sort differently.
	 */
	class OrderQueue implements Comparable<OrderQueue>{
		private final String clazz;
		private final float order;
		private final String[] annotations;
		private final boolean siteCreated;
		
		public OrderQueue(String pClazz,String[] pAnnotations,float pOrder,boolean pSiteCreated){
			clazz = pClazz;
			annotations = pAnnotations;
			order = pOrder;
			siteCreated = pSiteCreated;
		}

		public String getClazz() {
			return clazz;
		}
		
		public float getOrder() {
			return order;
		}

		public String[] getAnnotations() {
			return annotations;
		}
		
		public boolean isSiteCreated() {
			return siteCreated;
		}

		@Override
		public boolean equals(Object pO) {
			if(pO==null) {
				return false;
			}
			OrderQueue sort = (OrderQueue) pO;
			return sort.clazz.equals(this.clazz);
		}

		@Override
		public int compareTo(OrderQueue o) {
			// Float.compareTo gives ascending order and also orders special float values such as
			// NaN.
			return Float.valueOf(this.order).compareTo(Float.valueOf(o.order));
		}
	}
}
