/*
 * Gives each logged-in user one cluster-wide session ID, kept in a shared store through
 * ClusterSessionBO and cached on the HTTP session under the username plus a fixed suffix.
 * getSessionID checks the HTTP session cache first, then the store, and creates a new record from
 * the current HTTP session ID only when the store has none for that user. clearSession deletes the
 * stored record for a username.
 */
package com.inet.xportal.cloud.provider;

import com.inet.xportal.cloud.bo.ClusterSessionBO;
import com.inet.xportal.cloud.model.ClusterSession;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.impl.DefaultClusterSessionHandler;
import com.inet.xportal.web.util.SecurityUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

public class NoSQLCloudClusterSessionHandler extends DefaultClusterSessionHandler{
	
	private static final String CLUSTER_SESSION_SUBFIX = "@cluster.session";
	
	private ClusterSessionBO sessBO = null;
	
	/**
	 * Looks the bean up from the web context cache on first use and reuses it afterwards.
	 */
	private ClusterSessionBO getSessionBO() {
		if(sessBO == null) {
			sessBO = WebContext.INSTANCE.cache().getBean(ClusterSessionBO.class);
		}
		return sessBO;
	}


	@Override
	public String getSessionID(HttpServletRequest request) {
		String username = SecurityUtil.getPrincipal();
		if(StringUtils.hasLength(username)) {
			String sessionID = (String)request.getSession().getAttribute(username + CLUSTER_SESSION_SUBFIX);
			if(!StringUtils.hasLength(sessionID)) {
				ClusterSession session = getSessionBO().loadByUsername(username);
				if(session==null) {
					session = new ClusterSession();
					session.setUsername(username);
					session.setSessionID(request.getSession().getId());
					getSessionBO().add(session);
				}
				request.getSession().setAttribute(username + CLUSTER_SESSION_SUBFIX, session.getSessionID());
				return session.getSessionID();
			}
			return sessionID;
		}
		// Without a principal, every caller gets this same fixed constant rather than a per-user
		// ID.
		return "19276435823409907934394662"; //$NON-NLS-1$
	}

	@Override
	public void clearSession(String username) {
		if(StringUtils.hasLength(username)) {
			getSessionBO().removeByUsername(username);
		}
	}

}
