/*
 * Deletes a message key by name, then refreshes the message resources on this node and hands the
 * change to the cluster. service checks the key, removes it through the BO and builds a
 * UUIDMessage from the key and the site ID. It calls broadcast itself for this node and passes the
 * same message to the cluster broadcaster, tagged with this class under the name messagekeydelete.
 * broadcast rewrites the resource files and clears the cached bundles.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class MessageKeyDeleteDataservice.
 */
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/delete", result = "json-xstream", transaction = true)
@Named("messagekeydelete")
public class MessageKeyDeleteDataservice extends DataServiceMarker implements BroadcastInvoke {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(MessageKeyDeleteDataservice.class);

	/** The message BO. */
	@Inject
	private MessageKeyBO messageBO;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.
	 * xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> invoker) throws WebOSBOException {
		String messageKey = XParamUtils.getString("messageKey", invoker);
		// A missing or empty key adds a MESSAGE_KEY_MISSED violation to the action before
		// throwing, so the client gets a field-level error along with the failure.
		if (!StringUtils.hasLength(messageKey)) {
			logger.error("Message key is required");
			action.getViolation().add(new ViolationDTO("MESSAGE_KEY", "MESSAGE_KEY", 1, "MESSAGE_KEY_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		logger.debug("Message {} is removing...", messageKey);
		// Removal comes before the refresh so that the redeployed resources no longer contain the
		// key.
		messageBO.removeByKey(messageKey);
		UUIDMessage message = new UUIDMessage(messageKey, action.getSiteID());
		// The local call refreshes this node directly; the cluster message carries the same
		// payload for the other nodes.
		broadcast(message);
		MessageBroadcaster.INSTANCE.broadcast(
				new ClusterMessage("messagekeydelete", MessageKeyDeleteDataservice.class, message));
		return new ObjectWebDataservice(message);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.
	 * Object)
	 */
	@Override
	public void broadcast(Object message) {
		// Any message that is not a UUIDMessage is ignored.
		if (message instanceof UUIDMessage) {
			String path = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(),
					new String[] { "WEB-INF", "classes" });
			// The resource files are rewritten under WEB-INF/classes of the web path. The bundle
			// is then registered, the script bundle cache is emptied and bundle reloading is
			// switched on, so later lookups read the new files.
			messageBO.resourceDeploy(path);
			LocalizedTextUtil.addDefaultResourceBundle("icloudplatform-message");
			ScriptBundleManager.INSTANCE.bundle().removeAll();
			LocalizedTextUtil.setReloadBundles(true);
		}
	}
}
