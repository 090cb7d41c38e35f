/*
 * Tracks open WebSocket sessions grouped under a key and pushes text messages to them. register
 * and unregister add and remove sessions in a per-key queue held in a memory cache. The cache's
 * removeItem closes every session of a key before dropping the key. sendMessage delivers only when
 * sockets or cluster-master mode are on. On a node that is not the master, a successful local
 * delivery is then checked by the firm-message-scale MessageScaleProcess, whose verify answer
 * becomes the result.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.cache.impl.AbstractMemoryManager;
import com.inet.xportal.web.cache.impl.GGLoader;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.service.MessageScaleProcess;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.websocket.Session;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

public enum SocketManager {
    INSTANCE;
    private final SocketCacheManager instance;

    SocketManager() {
        instance = new SocketCacheManager();
    }

    public SocketCacheManager socket() {
        return instance;
    }

    /**
     * Ignores failures on single sessions; returns true if at least one send succeeded, and false
     * for an empty queue.
     */
    public boolean sendMessage(ConcurrentLinkedQueue<Session> sessions, String message) {
        boolean publish = false;
        for (Session session : sessions) {
            try {
                session.getBasicRemote().sendObject(message);
                publish = true;
            } catch (Throwable ignored) {
            }
        }
        return publish;
    }

    public boolean sendMessage(String key, String message) {
        boolean publish = false;
        // Returns false for an empty key or message, for an unknown key, or when neither mode is
        // on.
        if ((ConfigureLoader.INSTANCE.socket() || ConfigureLoader.INSTANCE.clusterMaster()) && StringUtils.hasLength(key) && StringUtils.hasLength(message) && socket().contains(key)) {
            if (ConfigureLoader.INSTANCE.clusterMaster()) {
                publish = sendMessage(socket().getItem(key), message);
            } else if (sendMessage(socket().getItem(key), message)) {
                publish = OverrideFactory.INSTANCE.service(MessageScaleProcess.class, "firm-message-scale").verify(key);
            }
        }
        return publish;
    }

    /**
     * Synchronized so that two first registrations for one key cannot each create a queue and have
     * one overwrite the other.
     */
    public synchronized void register(String key, Session s) {
        ConcurrentLinkedQueue<Session> sessions = socket().contains(key) ? socket().getItem(key) : new ConcurrentLinkedQueue<Session>();
        sessions.add(s);
        socket().setItem(key, sessions);
    }

    /**
     * Closes the session quietly and reports whether the key has no sessions left; an unknown key
     * reports true. The emptied queue stays cached.
     */
    public boolean unregister(String key, Session s) {
        if (socket().contains(key)) {
            socket().getItem(key).remove(s);
            IOUtils.closeQuietly(s);
            return socket().getItem(key).size() <= 0;
        }
        return true;
    }

    public class SocketCacheManager extends AbstractMemoryManager<ConcurrentLinkedQueue<Session>> {

        private SocketCacheManager() {
            // The loader builds nothing for a missing key, so a queue exists only after register
            // stores one.
            super(0L, new GGLoader<ConcurrentLinkedQueue<Session>>() {
                @Override
                public ConcurrentLinkedQueue<Session> load(String name) {
                    return null;
                }
            });
        }

        @Override
        public void removeItem(String key) {
            if (contains(key)) {
                ConcurrentLinkedQueue<Session> sessions = getItem(key);
                for (Session session : sessions) {
                    IOUtils.closeQuietly(session);
                }
                super.removeItem(key);
            }
        }
    }
}
