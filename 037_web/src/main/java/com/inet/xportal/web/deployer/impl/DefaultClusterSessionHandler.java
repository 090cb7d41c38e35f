package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.LevelDBManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * A simple session cluster implement
 */
public class DefaultClusterSessionHandler {

    public DefaultClusterSessionHandler() {
    }

    /**
     * Read the session id from the request
     *
     * @param request http request
     * @return session id
     */
    public String getSessionID(final HttpServletRequest request) {
        return request.getSession().getId();
    }

    /**
     * Update session key value content
     *
     * @param key
     *            the session id
     * @param paramName
     *            the key of variable name
     * @param obj
     *            the session object
     */
    public final void sessionUpdate(final String key, final String paramName, final Object obj) {
        // A null value is dropped before any read or write, so null cannot be used to clear an
        // attribute; the stored map keeps its previous value.
        if (obj == null) {
            return;
        }
        // The empty attribute name makes sessionRead return the whole stored map, so an update
        // reads every attribute of the session, changes one entry and writes all of them back.
        synchronized (DefaultClusterSessionHandler.class) {
            @SuppressWarnings("unchecked")
            TreeMap<String, Object> save = (TreeMap<String, Object>) sessionRead(key, "");
            if (save == null) {
                save = new TreeMap<String, Object>();
            }
            save.put(paramName, obj);
            ObjectOutputStream clusterout = null;
            ByteArrayOutputStream out = null;
            try {
                out = new ByteArrayOutputStream();
                clusterout = new ObjectOutputStream(out);
                clusterout.writeObject(save);
                // The session id is the only store key, and it holds the complete serialized map
                // rather than one entry per attribute.
                LevelDBManager.INSTANCE.write(key, out.toByteArray());
            } catch (Throwable e) { // NOSONAR
            } finally {
                IOUtils.closeQuietly(clusterout);
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Query the session object
     *
     * @param key
     *            the session id
     * @param paramName
     *            the attribute name
     * @return session object
     */
    public final Object sessionRead(final String key, final String paramName) {
        ObjectInputStream clusterin = null;
        ByteArrayInputStream in = null;
        try {
            byte[] data = LevelDBManager.INSTANCE.read(key);
            if (data != null) {
                in = new ByteArrayInputStream(data);
                clusterin = new ObjectInputStream(in);
                @SuppressWarnings("unchecked")
                TreeMap<String, Object> map = (TreeMap<String, Object>) clusterin.readObject();
                // A null or empty attribute name returns the map itself; sessionUpdate depends on
                // this.
                if (!StringUtils.hasLength(paramName)) {
                    return map;
                }
                return map != null ? map.get(paramName) : null;
            }
        } catch (Throwable e) { // NOSONAR
        } finally {
            IOUtils.closeQuietly(clusterin);
            IOUtils.closeQuietly(in);
        }
        // Null is returned both when the key has no data and when the stored bytes cannot be read
        // back as the map.
        return null;
    }

    /**
     * Clear session from distribute system
     *
     * @param sessionID
     */
    public void clearSession(final String sessionID) {
        try {
            // Deleting the key removes every attribute of the session at once.
            LevelDBManager.INSTANCE.delete(sessionID);
        } catch (Throwable e) {// NOSONAR
        }
    }

}
