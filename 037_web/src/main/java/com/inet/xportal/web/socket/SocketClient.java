/*
 * Singleton manager for outbound backend endpoints. init scans for classes annotated with
 * XPortalClientEndpoint, builds each BackendEndpoint subclass with this manager and stores a down
 * SocketState under its key, then starts a thread that runs run. establish loops in 100 ms ticks
 * until every state is up, retrying each one after a countdown, and endpoints call it again from
 * onError and onClose. run also broadcasts the static deploy message once, and release closes
 * every state and announces that this node has left.
 */
package com.inet.xportal.web.socket;

import com.inet.xportal.web.annotation.XPortalClientEndpoint;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.filter.StaticResourceCache;
import com.inet.xportal.web.message.StaticDeployMessage;
import com.inet.xportal.web.socket.impl.ClusterSocketClient;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.PageUtil;

import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Singleton
public class SocketClient implements Runnable {

	private static final Logger						log			= LoggerFactory.getLogger(SocketClient.class);

	/**
	 * Keyed by BackendEndpoint.getKey(); BackendEndpoint reads and replaces entries in this map
	 * directly.
	 */
	public final ConcurrentHashMap<Class<?>, SocketState>		sockets		= new ConcurrentHashMap<>();
	/**
	 * True while an establish loop runs; any other caller during that time returns at once.
	 */
	private final AtomicBoolean						semaphore	= new AtomicBoolean(false);
	/**
	 * Kept only until run has broadcast them, then set to null.
	 */
	private List<String>									modules;

	@SuppressWarnings("unchecked")
	public void init(List<String> modules) {
		try {
			log.debug("The socket is initiating...");
			HashMap<String, ?> data = AnnotationUtil.classFinder(ConfigureLoader.INSTANCE.ini().getScanWebURL(), XPortalClientEndpoint.class.getName());
			// If the scan finds no endpoint class, the modules are not stored and no thread is
			// started.
			if (!CollectionUtils.isEmpty(data)) {
				for (String className : data.keySet()) {
					Class<?> clazz = ClassUtils.forName(className);
					// Register class 
					if (ClazzUtils.isExtendedFrom(clazz, BackendEndpoint.class)) {
						register((Class<? extends BackendEndpoint<?>>) clazz);
					}
				}
				this.modules = new ArrayList<>(modules);
				new Thread(this).start();
			}
		} catch (Throwable e) {
			log.error("Service registered fail.", e);
		}
	}

	/**
	 * Register endpoint classes.
	 * 
	 * @param clazz
	 */
	private void register(Class<? extends BackendEndpoint<?>> clazz) {
		// On a cluster master node, ClusterSocketClient is not registered.
		if (ClusterSocketClient.class.equals(clazz) && ConfigureLoader.INSTANCE.clusterMaster()) {
			return;
		}
		try {
			log.debug("The socket {} is registering", clazz);
			// Needs a constructor taking this SocketClient; on failure the class is logged and
			// skipped.
			BackendEndpoint<?> instants = (BackendEndpoint<?>) ClassUtils.newInstance(clazz, new Object[] { this });
			// A placeholder that is down with waitReconnect 0, so the first establish pass
			// connects immediately.
			sockets.put(instants.getKey(), new SocketState(instants));
		} catch (Throwable e) {
			log.warn("Endpoint {} is fail!", clazz, e);
		}
	}

	/**
	 * An unknown key is ignored, and the send result is discarded.
	 */
	public <T> void sendMessage(Class<?> key, final T message) {
		SocketState state = sockets.get(key);
		if (state != null) {
			state.sendMessage(message);
		}
	}

	private boolean needEstablish() {
		for (SocketState state : sockets.values()) {
			if (!state.isStatus()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		// Returns only when every state is up, so the broadcast below waits until all endpoints
		// have connected.
		establish();
		// Propagate the static resource.
		if (modules != null && modules.size() > 0 && WebContext.INSTANCE.cache().staticServer()) {
			// Chooses the static prefix when it contains a domain, and otherwise the cached domain
			// path.
			if (PageUtil.domainIncluded(ConfigureLoader.INSTANCE.getStaticPrefix())) {
				MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<StaticDeployMessage>(StaticResourceCache.class, new StaticDeployMessage(ConfigureLoader.INSTANCE.getStaticPrefix(),
						modules)));
			} else {
				MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<StaticDeployMessage>(StaticResourceCache.class, new StaticDeployMessage(WebContext.INSTANCE.cache().getDomainPath(),
						modules)));
			}
			// Cleared so that a later run does not broadcast again.
			this.modules = null;
		}
	}

	public void establish() {
		if (semaphore.get()) {
			return;
		}
		semaphore.set(true);
		while (needEstablish()) {
			for (Class<?> key : sockets.keySet()) {
				SocketState state = sockets.get(key);
				if (state != null && !state.isStatus()) {
					// The old session is closed first; a successful connect puts a new state in
					// the map, so the local state then refers to the old entry.
					state.sessionClose();
					// Countdown example: after a ClosedChannelException the wait is 5, the next
					// five passes lower it to 0 (about 500 ms), and the sixth pass retries; other
					// failures wait 10 passes (about 1 s).
					if (state.getWaitReconnect() <= 0) {
						try {
							state.getEndpoint().connect();
							log.debug("Socket {} is connected", key);
						} catch (ClosedChannelException e) {
							state.setWaitReconnect(5);
							log.debug("Socket {} is fail!", key, e);
						} catch (Throwable e) {
							state.setWaitReconnect(10);
							log.debug("Socket {} is fail!", key, e);
						}
					} else {
						state.setWaitReconnect(state.getWaitReconnect() - 1);
					}
				}
			}
			try {
				// Each tick lasts 100 ms, and an interrupt here is swallowed.
				Thread.sleep(100);
			} catch (Throwable e) {
			}
		}
		semaphore.set(false);
	}

	public void release() {
		this.semaphore.set(false);
		for (Class<?> key : sockets.keySet()) {
			// remove returns null if another thread has already taken the entry, and that entry is
			// then skipped.
			SocketState state = sockets.remove(key);
			if (state != null) {
				state.close(0);
			}
		}
		if (ConfigureLoader.INSTANCE.socket()) {
			// Only in socket mode is a "left" message with this node's IPv4 address broadcast.
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>(StaticResourceCache.class, new UUIDMessage("left", NetworkUtil.getIP4Address())));
		}
	}
}
