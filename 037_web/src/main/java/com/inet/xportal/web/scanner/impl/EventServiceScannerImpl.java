/*
 * Registers event provider beans with EventServiceManager under their Named value. Each EventDTO
 * records the event's data type, the provider class and a message kind taken from the data type.
 */
package com.inet.xportal.web.scanner.impl;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.cache.EventServiceManager;
import com.inet.xportal.web.data.EventDTO;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.GlobalMessageAbstraction;
import com.inet.xportal.web.message.GlobalSynMessageAbstraction;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.util.ClazzUtils;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
* 类名称：EventServiceScannerImpl
* 功能描述: 事件服务扫描器，用于将事件服务实例化
*/
@XPortalAnnotationScanner(annotations={"com.inet.xportal.web.annotation.XPortalEvent"},order=1000)
public class EventServiceScannerImpl extends AnnotationScanner{
	private static final Logger logger = LoggerFactory.getLogger(EventServiceScannerImpl.class);

	@Override
	public void analysis(String clazz) {
		Class beanClazz = ClassUtils.forName(clazz);
		// All three conditions must hold: an EventProvider subtype, @Named and @XPortalEvent;
		// otherwise the class is skipped without a log.
		if(!isExtendedFrom(beanClazz, EventProvider.class)||!beanClazz.isAnnotationPresent(Named.class)||!beanClazz.isAnnotationPresent(XPortalEvent.class)){
			return;
		}
		Named bean = (Named)beanClazz.getAnnotation(Named.class);
		//通过范型获得参数类型
		Class data = ClazzUtils.getParameterized(beanClazz, EventProvider.class);
		// When the generic parameter cannot be resolved, nothing is registered. In the kind below,
		// GlobalMessageAbstraction is tested first, so a type extending both bases gets 1.
		if(data!=null){
			logger.debug("The event service class: {} ",clazz);
			//消息类型: 1=全局消息, 2=同步消息, 0=普通
			EventDTO event = new EventDTO(data,beanClazz,isExtendedFrom(data, GlobalMessageAbstraction.class)?1:isExtendedFrom(data, GlobalSynMessageAbstraction.class)?2:0);
			// The Named value is the key, so two providers with the same name share one entry.
			EventServiceManager.INSTANCE.events().setItem(bean.value(), event);
		}
	}
}
