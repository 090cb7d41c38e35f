/*
 * Reports each session creation and destruction through PushEventBO as a SessionCountMessage. The
 * message carries a count of +1 or -1 plus the host, session id and application, so a receiver can
 * keep a running total. When CSRF protection is configured, creation also stores a random token in
 * the session. Destruction calls SecurityUtil.sessionClean.
 */
package com.inet.xportal.web.listener;

import com.inet.base.util.UuidUtils;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.message.SessionCountMessage;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.SecurityUtil;

import javax.inject.Inject;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 定义Session Listener
 * 对应 session 个数的监听
 */

@WebListener
public class SessionListener implements HttpSessionListener{

	public static final String SESSION_STARTED_TIME = "__sessionTimeStarted";
	/**
	 * Filled by injection; both callbacks dereference it, so the container must inject it before
	 * any session event.
	 */
	@Inject
	private PushEventBO eventBO;

	@Override
	public void sessionCreated(HttpSessionEvent se) {
		SessionCountMessage msg = new SessionCountMessage();
		msg.setSessionCount(1);
		msg.setHostAddress(WebContext.INSTANCE.hostAddress());
		msg.setSessionID(se.getSession().getId());
		msg.setModule(WebContext.INSTANCE.cache().getApplication());
		this.eventBO.message(msg);

		if (ConfigureLoader.INSTANCE.csrfattack()) {
			// A new UUID is stored under __csrf_prevent for each session created.
			HttpRequestUtil.setSession(se.getSession(),"__csrf_prevent", UuidUtils.getUuid());
		}
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		SessionCountMessage msg = new SessionCountMessage();
		msg.setSessionCount(-1);
		msg.setHostAddress(WebContext.INSTANCE.hostAddress());
		msg.setSessionID(se.getSession().getId());
		msg.setModule(WebContext.INSTANCE.cache().getApplication());
		this.eventBO.message(msg);
		
		SecurityUtil.sessionClean();
	}
}
