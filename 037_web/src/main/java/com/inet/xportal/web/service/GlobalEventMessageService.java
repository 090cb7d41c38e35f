/*
 * Receives a global event message and passes it on to each registered event entry that is marked
 * global and matches the message's event class. For each match, it looks up the entry's bean,
 * creates a new instance of the event class, converts the message data into that event's message,
 * and delivers the result to the bean. A global flag of 1 uses GlobalMessageAbstraction and a flag
 * of 2 uses GlobalSynMessageAbstraction. Any other positive flag is matched but never delivered.
 */
package com.inet.xportal.web.service;

import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.cache.EventServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.EventDTO;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.GlobalEventMessage;
import com.inet.xportal.web.message.GlobalMessageAbstraction;
import com.inet.xportal.web.message.GlobalSynMessageAbstraction;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dispatching from remote server to local service via Global Event Message.
 */
@Named("GlobalEventMessageService")
@XPortalEvent
public class GlobalEventMessageService implements EventProvider<GlobalEventMessage> {
	
	private final Logger logger = LoggerFactory.getLogger(GlobalEventMessageService.class);

	/**
	 * Dispatching the {@link GlobalEventMessage} to listener.
	 */
	@Override
	public void delivery(GlobalEventMessage message) {
		// With an empty event cache nothing is dispatched.
		if(EventServiceManager.INSTANCE.events().cacheSize() > 0){
			for(String key:EventServiceManager.INSTANCE.events().getKeys()){
				EventDTO item = EventServiceManager.INSTANCE.events().getItem(key);
				// Entries with a global flag of zero or less are skipped.
				if(item.getGlobal() > 0){
					if(message.matched(item.getEventClazz())){
						logger.debug("Global event message {} received.", item.getEventClazz());
						if(item.getGlobal() == 1){
							try{
							@SuppressWarnings({ "unchecked", "rawtypes" })
							EventProvider bean = (EventProvider)WebContext.INSTANCE.cache().getBean(item.getBeanClazz());
							// If no bean is registered for the class, the entry is skipped without
							// logging.
							if(bean!=null){
								// If the event class is not a GlobalMessageAbstraction, the cast
								// throws, and the catch below logs it.
								GlobalMessageAbstraction gm = (GlobalMessageAbstraction)ClassUtils.newInstance(item.getEventClazz());
								logger.debug("Service {} is executing...", item.getBeanClazz());
								bean.delivery(gm.eventMessage(message.getData(), item.getEventClazz()));
							}
							}catch (Throwable e) {
								logger.warn("Global event message {} fail.", item.getEventClazz(),e);
							}
						}else if(item.getGlobal() == 2){
							try{
							@SuppressWarnings({ "unchecked", "rawtypes" })
							EventProvider bean = (EventProvider)WebContext.INSTANCE.cache().getBean(item.getBeanClazz());
							if(bean!=null){
								// This is the same path as flag 1, except the event class must be
								// a GlobalSynMessageAbstraction.
								GlobalSynMessageAbstraction gm = (GlobalSynMessageAbstraction)ClassUtils.newInstance(item.getEventClazz());
								logger.debug("Service {} is executing...", item.getBeanClazz());
								bean.delivery(gm.eventMessage(message.getData(),item.getEventClazz()));
							}
							}catch (Throwable e) {
								logger.warn("Global event message {} fail.", item.getEventClazz(),e);
							}
						}
					}
				}
			}
		}
	}

}
