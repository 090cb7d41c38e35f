/*
 * Evicts cached CSS, pages and widgets for one module on this node, then broadcasts a
 * RESTART-WEBRESOURCE message across the cluster, addressed to CloudContextReloadBO. A null or
 * empty module skips the local eviction, but the broadcast is still sent.
 */
package com.inet.xportal.cloud.utils;

import com.inet.xportal.cloud.bo.CloudContextReloadBO;
import com.inet.xportal.cloud.message.ContextReloadMessage;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;

import org.apache.shiro.util.StringUtils;

public final class ContextReloadUtil {
	
	public static void broadcast(String module) {
		if(StringUtils.hasLength(module)) {
			CSSManager.INSTANCE.cache(true).removeByModule(module);
			PageManager.INSTANCE.cache(true).removeByModule(module);
			WidgetManager.INSTANCE.cache(true).removeByModule(module);
		}
		ContextReloadMessage contextReloadMessage = new ContextReloadMessage();
		contextReloadMessage.setContextID("RESTART-WEBRESOURCE");
		
		ClusterMessage broadcastMessage = new ClusterMessage(CloudContextReloadBO.class, contextReloadMessage);
		MessageBroadcaster.INSTANCE.broadcast(broadcastMessage);
	}

}
