/*
 * Hands CDI event messages to the EventProvider beans that EventServiceManager has registered for
 * the message's class. The two observers for EventMessage and SynEventMessage use the same loop.
 * Each opens a request scope with WebContext.scopeStart and ends it in a finally block. After each
 * delivery, the private globalSynchronous passes the event, built into JSON once per call, to the
 * other local providers registered as global, and then broadcasts it to the cluster. The public
 * observer for GlobalEventMessage does work only when ConfigureLoader reports cluster mode.
 */
package com.inet.xportal.web.bf;

import com.inet.xportal.web.cache.EventServiceManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.EventDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.event.EventMessage;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.event.SynEventMessage;
import com.inet.xportal.web.message.GlobalEventMessage;
import com.inet.xportal.web.message.GlobalMessageAbstraction;
import com.inet.xportal.web.message.GlobalSynMessageAbstraction;
import com.inet.xportal.web.service.GlobalEventMessageService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.enterprise.event.Observes;

import net.sf.json.JSONObject;

import org.apache.shiro.util.ClassUtils;
import org.jboss.weld.context.bound.BoundRequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean-managed transactions mean the container opens no transaction around these observer calls.
 */
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class EventDeliveryService {

	private final static Logger logger = LoggerFactory.getLogger(EventDeliveryService.class);

	@Asynchronous
	public void eventAsynchronous(@Observes EventMessage message) {
		logger.debug("eventAsynchronous...");

		// An empty list skips everything, including the request scope.
		List<String> list = EventServiceManager.INSTANCE.queryService(message.getClass());

		if (list.size() > 0) {
			// The new map becomes the storage for request-scoped beans during this delivery only.
			BoundRequestContext scopeCtx = WebContext.INSTANCE.cache().getBean(BoundRequestContext.class);

			Map<String, Object> requestMap = new HashMap<String, Object>();
			try {

				WebContext.INSTANCE.scopeStart(scopeCtx, requestMap);

				// The JSON is built once from the message's properties and reused for every global
				// forward made in the loop.
				JSONObject data = JSONObject.fromObject(message);

				// If a provider throws, the loop ends and later keys get nothing, though the
				// finally block still ends the scope.
				for (String key : list) {

					EventDTO dto = EventServiceManager.INSTANCE.events().getItem(key);
					// A key with no registration, or whose bean cannot be resolved, is skipped
					// without a log entry.
					if (dto != null) {
						EventProvider obj = (EventProvider) WebContext.INSTANCE.cache().getBean(dto.getBeanClazz());

						if (obj != null) {
							// Invoke the valid service.
							obj.delivery(message);
							// Global
							globalSynchronous(dto, data);
						}
					}
				}

			} finally {
				WebContext.INSTANCE.scopeEnd(scopeCtx, requestMap);
			}
		}
	}

	/**
	 * This does the same work as eventAsynchronous but on the firing thread, so a provider
	 * exception reaches the code that fired the event.
	 */
	public void eventSynchronous(@Observes SynEventMessage message) {
		logger.debug("eventSynchronous...");
		List<String> list = EventServiceManager.INSTANCE.queryService(message.getClass());

		if (list.size() > 0) {

			BoundRequestContext scopeCtx = WebContext.INSTANCE.cache().getBean(BoundRequestContext.class);

			Map<String, Object> requestMap = new HashMap<String, Object>();
			try {

				WebContext.INSTANCE.scopeStart(scopeCtx, requestMap);
				JSONObject data = JSONObject.fromObject(message);

				for (String key : list) {

					EventDTO dto = EventServiceManager.INSTANCE.events().getItem(key);
					if (dto != null) {
						EventProvider obj = (EventProvider) WebContext.INSTANCE.cache().getBean(dto.getBeanClazz());
						if (obj != null) {
							// Invoke the valid service.
							obj.delivery(message);
							// Global
							globalSynchronous(dto, data);
						}
					}
				}
			} finally {
				WebContext.INSTANCE.scopeEnd(scopeCtx, requestMap);
			}

		}
	}

	/**
	 * <p>
	 * Transfer the any event message within xPortal which is mark as global.
	 * </p>
	 * 
	 * @param globalEventMessage the global message to deliver and broadcast
	 */
	public void globalSynchronous(@Observes GlobalEventMessage globalEventMessage) {

		// Cluster
		if (ConfigureLoader.INSTANCE.cluster()) {

			// The broadcast happens only after local delivery through GlobalEventMessageService
			// and after the scope has ended. It still happens when that service bean is missing.
			BoundRequestContext scopeCtx = WebContext.INSTANCE.cache().getBean(BoundRequestContext.class);

			Map<String, Object> requestMap = new HashMap<String, Object>();
			try {

				WebContext.INSTANCE.scopeStart(scopeCtx, requestMap);

				GlobalEventMessageService service = WebContext.INSTANCE.cache().getBean(GlobalEventMessageService.class);
				if (service != null) {
					service.delivery(globalEventMessage);
				}
			} finally {
				WebContext.INSTANCE.scopeEnd(scopeCtx, requestMap);
			}
			logger.debug("globalSynchronous message is broadcasting");
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<GlobalEventMessage>(GlobalEventMessageService.class, globalEventMessage));
		}
	}

	/**
	 * A registration's getGlobal value selects the local conversion. A value of 0 or less does
	 * nothing, not even a broadcast. A value of 1 rebuilds the message through
	 * GlobalMessageAbstraction and 2 through GlobalSynMessageAbstraction. Other positive values
	 * are matched but not delivered.
	 */
	private void globalSynchronous(EventDTO source, JSONObject data) {
		if (source.getGlobal() > 0) {

			// The global message carries only the source event class name and the JSON, so targets
			// rebuild their own typed message from that data.
			GlobalEventMessage globalEventMessage = new GlobalEventMessage(source.getEventClazz().getName(), data);

			// Deliver to the other local services which accept this global event
			if (EventServiceManager.INSTANCE.events().cacheSize() > 0) {
				String sourceName = source.getBeanClazz().getName();
				for (String key : EventServiceManager.INSTANCE.events().getKeys()) {
					EventDTO targetEventDTO = EventServiceManager.INSTANCE.events().getItem(key);
					// Targets must be global and must have a bean class different from the source,
					// so the source provider is not handed its own event a second time.
					if (targetEventDTO != null && targetEventDTO.getGlobal() > 0 && !sourceName.equals(targetEventDTO.getBeanClazz().getName())) {
						if (globalEventMessage.matched(targetEventDTO.getEventClazz())) {
							logger.debug("Global event message {} received.", targetEventDTO.getEventClazz());
							if (targetEventDTO.getGlobal() == 1) {
								try {
									EventProvider obj = (EventProvider) WebContext.INSTANCE.cache().getBean(targetEventDTO.getBeanClazz());
									if (obj != null) {

										// A new instance of the target's event class is created by
										// reflection and turns the JSON back into a message that
										// the provider accepts.
										GlobalMessageAbstraction service = (GlobalMessageAbstraction) ClassUtils.newInstance(targetEventDTO.getEventClazz());
										logger.debug("Service {} is executing...", targetEventDTO.getBeanClazz());

										obj.delivery(service.eventMessage(globalEventMessage.getData(), targetEventDTO.getEventClazz()));
									}
								} catch (Throwable e) {
									logger.warn("Global event message {} fail.", targetEventDTO.getEventClazz(), e);
								}
							} else if (targetEventDTO.getGlobal() == 2) {
								try {
									EventProvider obj = (EventProvider) WebContext.INSTANCE.cache().getBean(targetEventDTO.getBeanClazz());
									if (obj != null) {
										GlobalSynMessageAbstraction service = (GlobalSynMessageAbstraction) ClassUtils.newInstance(targetEventDTO.getEventClazz());
										logger.debug("Service {} is executing...", targetEventDTO.getBeanClazz());
										obj.delivery(service.eventMessage(globalEventMessage.getData(), targetEventDTO.getEventClazz()));
									}
								} catch (Throwable e) {
									logger.warn("Global event message {} fail.", targetEventDTO.getEventClazz(), e);
								}
							}
						}
					}
				}
			}
			// The broadcast runs for every global source, whether or not any local target matched.
			logger.debug("globalSynchronous message is broadcasting");
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<GlobalEventMessage>(GlobalEventMessageService.class, globalEventMessage));
		}
	}
}
