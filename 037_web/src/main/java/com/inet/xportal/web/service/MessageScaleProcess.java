package com.inet.xportal.web.service;

import com.inet.xportal.protocol.CloudMessagePool;
import com.inet.xportal.protocol.MessageType;
import com.inet.xportal.protocol.NotificationService;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;
import com.inet.xportal.web.cache.SocketManager;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.TokenVariant;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.socket.SocketClient;
import com.inet.xportal.web.socket.impl.ClusterSocketClient;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scalability of the messages delivery. The business logic of delivery instant messages is shown as below: <br>
 * 1) saving the messages to database. <br>
 * 2) if the receiver is online, so that will delivering to the receiver via socket.<br>
 * 3) if the receiver is offline, so that will delivering to the receiver via cloud service. <br>
 */
@SuppressWarnings("rawtypes")
public class MessageScaleProcess extends OverrideBase {

	/**
	 * The logger shared by sub class.
	 */
	protected final static Logger logger = LoggerFactory.getLogger(MessageScaleProcess.class);

	/**
	 * The name of service override.
	 */
	public final static String FIRM_MESSAGE_SCALE = "firm-message-scale";

	/**
	 * The construction for MessageScaleProcess.
	 */
	public MessageScaleProcess() {
		super(FIRM_MESSAGE_SCALE);
	}

	public void register(String key) {
	}

	public void unregister(String key) {
	}

	public boolean verify(String key) {
		// Every key is accepted.
		return true;
	}

	/**
	 * Whether is saving the message to database.
	 * 
	 * @param message The message.
	 * @return True or false.
	 */
	protected final boolean archived(AckMessageImpl message) {
		// Only ACK and NOTIFY messages are archived; other types are still delivered but never
		// saved.
		return MessageType.Type.ACK.equals(message.getMessageType())
				|| MessageType.Type.NOTIFY.equals(message.getMessageType());
	}

	/**
	 * Saving message to another database.
	 * 
	 * @param message The message.
	 * @return The status of the operation.
	 */
	public boolean externalSave(AckMessageImpl message) {
		return archived(message);
	}

	/**
	 * Saving the message.
	 * 
	 * @param message The message.
	 */
	protected void saveMessage(AckMessageImpl message) {
	}

	/**
	 * Tokens of the device.
	 * 
	 * @param alias The alias of the receivers.
	 * @return The tokens of the device.
	 */
	protected Map<TokenVariant, String> deviceTokens(Collection<String> alias) {
		// The default of null is treated as empty by delivery, so no cloud push happens unless a
		// subclass returns tokens.
		return null;
	}

	/**
	 * The instance of notification service.
	 * 
	 * @return The instance of notification service.
	 */
	protected NotificationService deviceService() {
		return null;
	}

	/**
	 * The delivery for geography message.
	 * 
	 * @param message The message.
	 */
	protected void geographyMessage(AckMessageImpl message) {

	}

	/**
	 * The rest service.
	 * 
	 * @param url The url.
	 * @param content The message.
	 */
	protected final void restMessage(String url, String content) {
		RestEasy3Util.postJson(url, content);
	}

	/**
	 * The message deliver to the receiver via socket connection.
	 * 
	 * @param message The message.
	 * @param content The out content.
	 * @return The list of receivers the message was not delivered to.
	 */
	public final List<String> onlineMessage(AckMessageImpl message, String content) {
		// This is a copy, so removing delivered users does not disturb the loop over the message's
		// own alias list. remove(Object) drops only the first match, so a duplicated alias stays
		// listed once.
		List<String> undelivery = new ArrayList<String>(message.getAlias());
		// With sockets disabled, every receiver stays undelivered.
		if (ConfigureLoader.INSTANCE.socket()) {
			for (String user : message.getAlias()) {
				if (SocketManager.INSTANCE.sendMessage(user, content)) {
					logger.debug("Message {} is delivered to {}", content, user);
					undelivery.remove(user);
				} else {
					logger.debug("Message {} is not delivered to {}", content, user);
				}
			}
		}
		if (undelivery.size() > 0) {
			logger.debug("Message {} is delivery to another way...", content);
			// The message's own receiver list is emptied here, so after this call only the
			// returned list names the receivers.
			message.getAlias().clear();
			// When sockets are enabled, undelivery forwards the message and clears the list. The
			// returned list is then empty and delivery skips the cloud push. With sockets
			// disabled, the full list comes back and goes to cloud push.
			undelivery(undelivery, message);
		}
		return undelivery;
	}

	/**
	 * The delegate of the message delivery.
	 * 
	 * @param message The message.
	 */
	public final void delivery(AckMessageImpl message) {
		// A null message or an empty receiver list does nothing.
		if (message != null && !CollectionUtils.isEmpty(message.getAlias())) {
			// GEO messages bypass archiving, socket and cloud delivery.
			if (!MessageType.Type.GEO.equals(message.getMessageType())) {
				if (archived(message)) {
					// The message is saved before any delivery attempt.
					saveMessage(message);
				}
				// The message is serialized once and the same JSON is sent on every socket.
				List<String> unalias = onlineMessage(message, JsonUtil.toJson(message));
				if (!CollectionUtils.isEmpty(unalias)) {
					Map<TokenVariant, String> tokens = deviceTokens(unalias);
					if (!CollectionUtils.isEmpty(tokens)) {
						logger.debug("Device {} found.", tokens.size());
						// One push is sent per token key; the map values are not read.
						for (TokenVariant variant : tokens.keySet()) {
							logger.debug("Device {} is sending...", variant.getDeviceType());
							CloudMessagePool.INSTANCE.message(deviceService(), variant.getToken(),
									variant.getDeviceType(), message);
						}
					}
				}
			} else {
				geographyMessage(message);
			}
		}
	}

	/**
	 * Forwards the undelivered message to the cluster via the socket client.
	 * 
	 * @param unalias List of receiver.
	 * @param message Message to delivering.
	 */
	protected void undelivery(List<String> unalias, AckMessageImpl message) {
		if (ConfigureLoader.INSTANCE.socket()) {
			WebContext.INSTANCE.cache().getBean(SocketClient.class)
					.sendMessage(ClusterSocketClient.class, JsonUtil.toJson(message.copy(unalias)));
			unalias.clear();
		}
	}
}
