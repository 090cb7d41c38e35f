/*
 * Gives each signed-in user one session ID shared across the cluster, stored through
 * ClusterSessionBO and copied into the HTTP session under the username plus a suffix. The first
 * lookup in a session loads the user's stored record, or creates one from the current HTTP session
 * ID. Later lookups in that session read only the attribute. Every request with no principal gets
 * the same fixed ID.
 */
package com.inet.xportal.cloud.provider;

import com.inet.xportal.cloud.bo.ClusterSessionBO;
import com.inet.xportal.cloud.model.ClusterSession;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.impl.DefaultClusterSessionHandler;
import com.inet.xportal.web.util.SecurityUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

public class NoSQLCloudClusterSessionHandler extends DefaultClusterSessionHandler {
	private static final String CLUSTER_SESSION_SUBFIX = "@cluster.session";
	
	private final ClusterSessionBO sessionBO;
	
	public NoSQLCloudClusterSessionHandler(){
		sessionBO = WebContext.INSTANCE.cache().getBean(ClusterSessionBO.class);
	}

	public String getSessionID(HttpServletRequest request) {
		String username = SecurityUtil.getPrincipal();
		if (StringUtils.hasLength(username)){
			String clustersessionID = (String)request.getSession().getAttribute(username+CLUSTER_SESSION_SUBFIX);
			if (!StringUtils.hasLength(clustersessionID)){
				ClusterSession clusterSession = sessionBO.loadByUsername(username);
				if (clusterSession == null){
					clusterSession = new ClusterSession();
					clusterSession.setUsername(username);
					clusterSession.setSessionID(request.getSession().getId());
					sessionBO.add(clusterSession);
				}
				
				request.getSession().setAttribute(username+CLUSTER_SESSION_SUBFIX, clusterSession.getSessionID());
				
				return clusterSession.getSessionID();
			} else {
				return clustersessionID;
			}
		}
		return "19276435823409907934394662";
	}

	/**
	 * Removes only the stored record; HTTP sessions that already hold the attribute keep returning
	 * the old ID.
	 */
	public void clearSession(String username) {
		if (StringUtils.hasLength(username)){
			sessionBO.removeByUsername(username);
		}
	}

}
