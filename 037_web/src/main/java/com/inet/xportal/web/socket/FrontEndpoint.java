/*
 * Server WebSocket endpoint at /smartcloud/websocket whose behaviour depends on the
 * ConfigureLoader mode. In socket mode, clients with a principal from the security interceptor are
 * registered in SocketManager and MessageScaleProcess under that principal, and their JSON
 * messages are turned into AckMessageImpl objects and delivered. In cluster-master mode, each
 * connection is registered as CLUSTER: plus its session id, and every message is relayed to the
 * other cluster nodes. When neither mode is set, sessions are closed. All three callbacks check
 * socket mode first and cluster mode second.
 */
package com.inet.xportal.web.socket;

import com.inet.xportal.protocol.MessageType;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;
import com.inet.xportal.web.cache.SocketManager;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.service.MessageScaleProcess;
import com.inet.xportal.web.socket.security.WebsocketSecurityConfigurator;
import com.inet.xportal.web.socket.security.WebsocketSecurityInterceptor;
import com.inet.xportal.web.util.JSONUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.interceptor.Interceptors;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServerEndpoint(value = FrontEndpoint.XPORTAL_WEBSOCKET_PATH, configurator = WebsocketSecurityConfigurator.class)
@Interceptors(WebsocketSecurityInterceptor.class)
public class FrontEndpoint {

	private final Logger							logger						= LoggerFactory.getLogger(FrontEndpoint.class);
	public static final String						XPORTAL_WEBSOCKET_URI		= "smartcloud/websocket";
	public static final String						XPORTAL_WEBSOCKET_PATH		= "/" + XPORTAL_WEBSOCKET_URI;
	/**
	 * This prefix separates cluster node keys from client principals in the shared SocketManager
	 * map.
	 */
	public static final String						CLUSTER_NODE				= "CLUSTER:";

	private static final String						MESSAGE_ADDRESS				= "address";

	private static final String						MESSAGE_BODY				= "body";

	/**
	 * For application server
	 * 
	 * @param session
	 */
	@OnOpen
	public void onOpen(Session session) {
		if (ConfigureLoader.INSTANCE.socket()) {
			// A session without a principal is closed at once rather than registered.
			String clientKey = WebsocketSecurityInterceptor.getPrincipal(session);
			if (StringUtils.hasLength(clientKey)) {
				logger.info("Socket {} is opened!", clientKey);
				SocketManager.INSTANCE.register(clientKey, session);
				// Both registries are keyed by the same principal, which onClose uses again to
				// remove it.
				OverrideFactory.INSTANCE.service(MessageScaleProcess.class, "firm-message-scale").register(clientKey);
			} else {
				logger.info("force close due to un-authentication");
				sessionClose(session);
			}
		} else if (ConfigureLoader.INSTANCE.clusterMaster()) {
			logger.info("Master socket cluster is opened!");
			SocketManager.INSTANCE.register(CLUSTER_NODE + session.getId(), session);
		}else{
			logger.info("force close due to missing mode");
			sessionClose(session);
		}
	}

	/**
	 * For application server
	 * 
	 * @param session
	 * @param closeReason
	 */
	@OnClose
	public void onClose(Session session, CloseReason closeReason) {
		if (ConfigureLoader.INSTANCE.socket()) {
			String clientKey = WebsocketSecurityInterceptor.getPrincipal(session);
			if (StringUtils.hasLength(clientKey)) {
				logger.info("Socket {} is closed!", clientKey);
				// The scale service is unregistered only when SocketManager reports that it
				// removed the session.
				if (SocketManager.INSTANCE.unregister(clientKey, session)) {
					OverrideFactory.INSTANCE.service(MessageScaleProcess.class, "firm-message-scale").unregister(clientKey);
				}
			}
		} else if (ConfigureLoader.INSTANCE.clusterMaster()) {
			SocketManager.INSTANCE.unregister(CLUSTER_NODE + session.getId(), session);
		}
	}

	/**
	 * Support SmartCloud WebSocket, be careful for modifying.
	 * 
	 * @param session:
	 *            contain user uuid
	 * @param message:
	 *            include clients need handle
	 * @return message
	 */
	@SuppressWarnings("unchecked")
	@OnMessage
	public String onMessage(Session session, String message) {
		if (ConfigureLoader.INSTANCE.socket()) {
			final String clientKey = WebsocketSecurityInterceptor.getPrincipal(session);
			logger.debug("Message {} is received by {}", message, clientKey);
			if (StringUtils.hasLength(clientKey)) {
				// Send message
				if (JSONUtils.isValidJson(message)) {
					AckMessageImpl messageSent = messageBuiler(JSONObject.fromObject(message), clientKey);
					if (messageSent != null) {
						// A message that ends up with no alias is never delivered, although the
						// sender still gets its echo.
						if (!CollectionUtils.isEmpty(messageSent.getAlias())) {
							// For example, aliases ["geography"] give type GEO, while
							// ["geography","x"] keep the default type.
							if (messageSent.getAlias().size() == 1) {
								if (messageSent.getAlias().contains("geography")) {
									messageSent.setMessageType(MessageType.Type.GEO);
								}
							}
							// Every delivered message is logged at warn level.
							logger.warn("Message {}", message);
							OverrideFactory.INSTANCE.service(MessageScaleProcess.class, "firm-message-scale").delivery(messageSent);
						}
					}
				} else {
					logger.warn("Message {} sent is bad format.", message);
				}
			} else {
				sessionClose(session);
			}
		} else if (ConfigureLoader.INSTANCE.clusterMaster()) {
			// In this mode the session id stands in for the client key, matching the CLUSTER: key
			// used at open.
			String clientKey = session.getId();
			for (String id : SocketManager.INSTANCE.socket().keySet()) {
				// skip the cluster node that sent the message
				if (id.startsWith(CLUSTER_NODE) && !id.equals(CLUSTER_NODE + clientKey)) {
					sendMessage(SocketManager.INSTANCE.socket().getItem(id), message);
				}
			}
			// Returning null sends no reply, so in cluster mode the sender gets no echo.
			return null;
		} else {
			// With no mode configured, the session is closed and the message is echoed.
			sessionClose(session);
		}
		// A String returned from @OnMessage is sent back to the peer, so every message handled in
		// socket mode is echoed to its sender.
		return message;
	}

	private void sessionClose(Session session) {
		IOUtils.closeQuietly(session);
	}

	private void sendMessage(ConcurrentLinkedQueue<Session> sessions, String message) {
		SocketManager.INSTANCE.sendMessage(sessions, message);

	}

	@SuppressWarnings("unchecked")
	private AckMessageImpl messageBuiler(JSONObject messageJSON, String sender) {
		AckMessageImpl msg = null;
		String alias = "";
		if (messageJSON.containsKey(MESSAGE_ADDRESS)) {
			alias = messageJSON.getString(MESSAGE_ADDRESS);
		}

		// Without a body key, the whole object, address included, is taken as the body.
		Object body = messageJSON;
		if (messageJSON.containsKey(MESSAGE_BODY)) {
			body = messageJSON.get(MESSAGE_BODY);
		}
		String messageSent;
		if (body instanceof String) {
			messageSent = (String) body;
		} else {
			messageSent = body.toString();
		}

		logger.debug("messageBuiler {}", messageSent);

		// An empty body yields null, which the caller skips.
		if (!StringUtils.hasLength(messageSent)) {
			return null;
		}
		// A JSON body is parsed directly into the message, so any fields it holds are kept unless
		// they are overwritten below.
		if (JSONUtils.isValidJson(messageSent)) {
			msg = JsonUtil.fromJson(messageSent, AckMessageImpl.class);
		} else {
			msg = new AckMessageImpl();
			msg.getMessage().put("content", messageSent);
			msg.getMessage().put("alert", messageSent);
		}
		if (StringUtils.hasLength(alias)) {
			msg.getAlias().add(alias);
		}
		// The authenticated principal always becomes the sender, and a "sender" entry inside the
		// payload map is removed.
		msg.setSender(sender);
		if (msg.getMessage().containsKey("sender")) {
			msg.getMessage().remove("sender");
		}
		// A positive sent time supplied by the client is kept; zero or a negative value becomes
		// the current time.
		if (msg.getSent() <= 0) {
			msg.setSent(System.currentTimeMillis());
		}
		// Variants are always emptied, whatever the client sent.
		msg.getVariants().clear();
		return msg;
	}

}
