/*
 * Base type for the annotation scanners that ScannerFactory runs. Each subclass gets analysis
 * called once for every class name that carries its target annotations. The static helpers give
 * subclasses subclass checks and data-service lookups.
 */
package com.inet.xportal.web.scanner;

import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.util.ClazzUtils;

/**
* 功能描述: stuts注解文件扫描抽象类
*/
public abstract class AnnotationScanner {
	
	/**
	 * 注解数据分析抽象方法
	 * @param pClassName 类名
	 */
	public abstract void analysis(String pClassName);
	
	/**
	 * 判断某一class，是否继承自father的子孙类
	 * @param clazz
	 * @param father
	 * @return
	 */
	public static boolean isExtendedFrom(Class<?> clazz, Class<?> father){
		return ClazzUtils.isExtendedFrom(clazz, father);
	}
	
	public static DataSvcContext getDataSvcContext(String pVarType){
		// The method returns null when the key is absent or the cached item is null; otherwise it
		// builds a new DataSvcContext on each call.
		if(DataServiceManager.INSTANCE.cache().contains(pVarType)){
			DataServiceDTO o = DataServiceManager.INSTANCE.cache().getItem(pVarType);
			if(o!=null){
				return new DataSvcContext(o.getScope(), o.getPage(), o.getExpired());
			}
		}
		return null;
	}
}
