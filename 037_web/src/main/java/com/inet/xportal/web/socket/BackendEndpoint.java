/*
 * Base class for outbound WebSocket client connections to a backend server. The constructor builds
 * a client config with at most one encoder and one decoder, and for wss URLs it adds the JVM
 * default SSL context. connectToServer opens a session through the shared container, and connect
 * stores that session as a live SocketState in the owning SocketClient's map under getKey(). When
 * the container reports an error or a close, the matching state is marked down and
 * SocketClient.establish is called to reconnect, so the key must stay the same between connect and
 * these callbacks. Subclasses supply the message class that onOpen registers as the whole-message
 * handler.
 */
package com.inet.xportal.web.socket;

import com.inet.xportal.web.context.WebContext;
import java.net.URI;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Decoder;
import javax.websocket.Encoder;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.OnClose;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The container drives the lifecycle callbacks, and the instance also acts as its own handler for
 * whole messages of type T.
 */
public abstract class BackendEndpoint<T> extends Endpoint implements MessageHandler.Whole<T> {

	protected final Logger									logger	= LoggerFactory.getLogger(BackendEndpoint.class);
	private String											serverUrl;
	private ClientEndpointConfig							config;
	/**
	 * May be null, in which case connect, onError and onClose skip all bookkeeping and
	 * reconnection.
	 */
	private final SocketClient								socketMngm;

	/**
	 * Without an encoder or decoder, only the message types the container handles natively can be
	 * sent or received.
	 */
	public BackendEndpoint(SocketClient client, String serverUrl) {
		this(client, serverUrl, null, null);
	}

	/**
	 * Engineer provide the connection url
	 * 
	 * @param serverUrl
	 *            : a url of server for this socket
	 */
	@SuppressWarnings("unchecked")
	public BackendEndpoint(SocketClient socketMngm, String serverUrl, Class<? extends Encoder> encoder, Class<? extends Decoder> decoder) {
		super();
		this.socketMngm = socketMngm;
		this.serverUrl = serverUrl;
		logger.info("Build socket connection to : {}", serverUrl);
		// An empty or null URL returns before any config is built, so config stays null.
		if (!StringUtils.hasLength(serverUrl)) {
			return;
		}
		ClientEndpointConfig.Builder configBuilder = ClientEndpointConfig.Builder.create();
		if (encoder != null) {
			List<Class<? extends Encoder>> encoders = new ArrayList<Class<? extends Encoder>>();
			encoders.add(encoder);
			configBuilder.encoders(encoders);
		}
		if (decoder != null) {
			List<Class<? extends Decoder>> decoders = new ArrayList<Class<? extends Decoder>>();
			decoders.add(decoder);
			configBuilder.decoders(decoders);
		}

		try {
			this.config = configBuilder.build();
			if (serverUrl.toLowerCase().startsWith("wss://")) {
				this.config.getUserProperties().put("io.undertow.websocket.SSL_CONTEXT", SSLContext.getDefault());
			}
		} catch (Exception e) {
			logger.warn("Failed to deploy backend endpoint: {}", serverUrl, e);
		}
	}

	protected abstract Class<T> getMessageClass();

	@Override
	public final void onOpen(Session session, EndpointConfig config) {
		// The handler is added on every open, so each reconnected session gets its own
		// registration before the register hook runs.
		session.addMessageHandler(getMessageClass(), this);
		logger.info("Open this connection.");
		register();
		// listening message from server
	}

	// Allow people to customise ways of registering backend endpoints.
	protected void register() {

	}

	@Override
	public final void onError(Session session, Throwable throwable) {
		// Does nothing when there is no manager or this endpoint's key is not tracked; otherwise
		// it marks the state down and asks the manager to reconnect.
		if (socketMngm != null) {
			SocketState state = socketMngm.sockets.get(getKey());
			if (state != null) {
				state.setStatus(false);
				state.close(10);
				socketMngm.establish();
			}
		}

	}

	/**
	 * Manager socket out of system
	 * 
	 * @param session
	 * @param closeReason
	 */
	@OnClose
	public final void onClose(Session session, CloseReason closeReason) {
		if (socketMngm != null) {
			SocketState state = socketMngm.sockets.get(getKey());
			if (state != null) {
				// close only acts on a state that is still up; it sets waitReconnect to 0, so
				// establish retries on its next pass without a countdown.
				state.close(0);
				socketMngm.establish();
			}
		}
	}

	protected final Session connectToServer() throws Exception {
		try {
			// A container cached in WebContext is reused; a provider container is cached only
			// after it yields a session.
			WebSocketContainer container = WebContext.INSTANCE.getWebSocketContainer();
			if (WebContext.INSTANCE.getWebSocketContainer() == null) {
				container = ContainerProvider.getWebSocketContainer();
			}
			Session session = container.connectToServer(this, config, new URI(serverUrl));
			if (session != null && WebContext.INSTANCE.getWebSocketContainer() == null) {
				WebContext.INSTANCE.cache().setWebSocketContainer(container);
			}
			return session;
		} catch (ClosedChannelException e) {
			throw e;
		} catch (Throwable e) {
			throw new Exception("Socket server : " + serverUrl, e);
		}
	}

	/**
	 * Estable conection to {@link #serverUrl}.
	 * 
	 * @throws Exception
	 */
	public final void connect() throws Exception {
		Session session = connectToServer();
		if (session != null && socketMngm != null) {
			// Replaces the placeholder state registered by SocketClient with a state that is up
			// and has waitReconnect 0.
			socketMngm.sockets.put(getKey(), new SocketState(this, session, true));
		}
	}

	/**
	 * A tracked endpoint sends through its existing session and returns false if that state is
	 * down, without opening a new connection; an untracked one opens a one-off session, sends the
	 * greeting and closes it.
	 */
	public final boolean hello() throws Exception {
		if (socketMngm != null) {
			SocketState state = socketMngm.sockets.get(getKey());
			if (state != null) {
				return state.sendMessage("Hello The World!");
			}
		}
		Session session = connectToServer();
		if (session != null) {
			try {
				session.getBasicRemote().sendObject("Hello The World!");
			} finally {
				IOUtils.closeQuietly(session);
			}
			return true;
		}

		return false;
	}

	/**
	 * Get key of backend endpoint.
	 * 
	 * @return id endpoint.
	 */
	public Class<?> getKey() {
		// The runtime class is the key, so the manager tracks one connection per concrete
		// subclass.
		return this.getClass();
	}
}
