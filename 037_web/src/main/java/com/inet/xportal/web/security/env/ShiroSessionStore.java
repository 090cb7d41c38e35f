/*
 * Adapts pac4j's SessionStore to Shiro. Every method ignores the pac4j context and works on the
 * session of the subject that SecurityUtils gives for the current thread. Reads, removals,
 * destroying and tracking never create a session; only getOrCreateSessionId and setting a non-null
 * value do.
 */
package com.inet.xportal.web.security.env;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.context.session.SessionStore;

/**
 * pac4j session data kept in the Shiro session of the current subject.
 */
public enum ShiroSessionStore implements SessionStore<J2EContext> {

    INSTANCE;

    /**
     * With create false, Shiro returns null when the subject has no session yet.
     */
    private Session session(boolean create) {
        return SecurityUtils.getSubject().getSession(create);
    }

    @Override
    public String getOrCreateSessionId(J2EContext context) {
        return session(true).getId().toString();
    }

    @Override
    public Object get(J2EContext context, String key) {
        Session session = session(false);
        return session == null ? null : session.getAttribute(key);
    }

    @Override
    public void set(J2EContext context, String key, Object value) {
        // A null value means removal, so clearing a key never creates a session just to remove it.
        if (value == null) {
            Session session = session(false);
            if (session != null) {
                session.removeAttribute(key);
            }
        } else {
            session(true).setAttribute(key, value);
        }
    }

    @Override
    public boolean destroySession(J2EContext context) {
        Session session = session(false);
        if (session != null) {
            session.stop();
        }
        // Reports success even when there was no session to stop.
        return true;
    }

    @Override
    public Object getTrackableSession(J2EContext context) {
        return session(false);
    }

    @Override
    public SessionStore<J2EContext> buildFromTrackableSession(J2EContext context, Object trackableSession) {
        // Hands back this singleton for any non-null session, because the store always works on
        // the current subject's session anyway.
        return trackableSession == null ? null : this;
    }

    @Override
    public boolean renewSession(J2EContext context) {
        // False tells pac4j that renewing the session id is not supported.
        return false;
    }
}
