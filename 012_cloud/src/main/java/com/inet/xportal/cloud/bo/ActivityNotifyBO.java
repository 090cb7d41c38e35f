/*
 * Stores per-user activity notifications in the activity-notify collection and sends mobile pushes
 * about them. The main notifyUpdate may publish a SocialMessage. It then loads or creates one
 * record per recipient, keyed by application, activity and user, and rewrites it as unread. Only
 * users whose record is new or whose message changed are pushed. Without an activity ID nothing is
 * stored and every user is pushed.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.CloudCfgConstant;
import com.inet.xportal.cloud.message.SocialMessage;
import com.inet.xportal.cloud.model.ActivityNotify;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.api.PushMessageAPI;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.RedirectPageManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("SocialActivityNotifyBO")
public class ActivityNotifyBO extends MagicContentBO<ActivityNotify> implements BeanInitiateInvoke {

	private final static Logger logger = LoggerFactory.getLogger(ActivityNotifyBO.class);

	@Inject
	protected ActivityNotifyBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "activity-notify");
	}

	/**
	 * Counts one user's unread notifications; an application value with commas becomes an
	 * in-filter, so "crm,hr" matches either, and an empty value counts across all applications.
	 */
	public long countActivity(String usercode, String application) throws WebOSBOException {
		Query query = new QueryImpl().field("usercode").equal(usercode).field("read").equal(false);
		if (StringUtils.hasLength(application)) {
			if (application.contains(",")) {
				query.field("application").in(CollectionUtils.asList(application.split(",")));
			} else {
				query.field("application").equal(application);
			}
		}
		return super.count((QueryImpl) query);
	}

	/**
	 * Pages a user's notifications ordered by "-created". An empty read value returns both read
	 * and unread, and a negative offset or a limit of zero or less leaves that bound unset.
	 * Application follows the comma rule of countActivity.
	 */
	public SearchDTO<ActivityNotify> queryByUser(String usercode, String read, String application, int offset,
			int limit) throws WebOSBOException {
		Query query = new QueryImpl().field("usercode").equal(usercode).order("-created");
		if (StringUtils.hasLength(read)) {
			query.field("read").equal(XParamUtils.getBoolean(read));
		}
		if (StringUtils.hasLength(application)) {
			if (application.contains(",")) {
				query.field("application").in(CollectionUtils.asList(application.split(",")));
			} else {
				query.field("application").equal(application);
			}
		}
		if (offset >= 0) {
			query.offset(offset);
		}
		if (limit > 0) {
			query.limit(limit);
		}
		return super.query((QueryImpl) query);
	}

	/**
	 * Deletes every notification of the user, whatever the application or activity.
	 */
	public void removeByUser(String usercode) throws WebOSBOException {
		super.remove(new QueryImpl().field("usercode").equal(usercode));
	}

	/**
	 * Loads the user's notification for the activity and marks it as read.
	 */
	public ActivityNotify loadActivityNotify(String application, String activityID, String usercode)
			throws WebOSBOException {
		Query query = new QueryImpl().field("application").equal(application).field("activityID").equal(activityID)
				.field("usercode").equal(usercode);
		// This load also persists read = true; notifyUpdate's later rewrite of the same record
		// resets that flag to unread.
		ActivityNotify activityNotify = super.load((QueryImpl) query);
		// No match returns null without any write, which notifyUpdate treats as a new recipient.
		if (activityNotify != null) {
			activityNotify.setRead(true);
			super.update(activityNotify.getUuid(), activityNotify);
		}
		return activityNotify;
	}

	public void removeByActivity(String activityID, String usercode) throws WebOSBOException {
		super.remove(new QueryImpl().field("activityID").equal(activityID).field("usercode")
				.equal(usercode));
	}

	/**
	 * Like the single-ID form, but matches any of the listed activity IDs for that one user.
	 */
	public void removeByActivity(List<String> activityIDs, String usercode) throws WebOSBOException {
		super.remove(new QueryImpl().field("activityID").in(activityIDs).field("usercode")
				.equal(usercode));
	}

	public void removeByActivity(String activityID) throws WebOSBOException {
		super.remove(new QueryImpl().field("activityID").equal(activityID));
	}

	/**
	 * Deletes the activity's records whose usercode is not listed, so only the listed users keep
	 * their notification.
	 */
	public void exclusiveByActivity(String activityID, List<String> usercodes) throws WebOSBOException {
		super.remove(new QueryImpl().field("activityID").equal(activityID).field("usercode")
				.notIn(usercodes));
	}
	
	public void notifyUpdate(String scope, String activityID, String application, String sender, String senderFullname, String message, List<String> usercodes, Map<String, String> urls, Map<String, String> params)
			throws WebOSBOException {
		notifyUpdate(scope, activityID, application, "", sender, senderFullname, message, usercodes, urls, params);
	}

	/**
	 * Push only: nothing is stored and no activity ID is sent.
	 */
	public void notifyUpdate(String application, String sender, String message, List<String> usercodes)
			throws WebOSBOException {
		pushNotify(application, message, sender, usercodes);
	}

	public void notifyUpdate(String scope, String activityID, String application, String context, String sender, String senderFullname, String message,
			List<String> usercodes, Map<String, String> urls, Map<String, String> params) throws WebOSBOException {
		// A null or empty user list ends the call before any lookup, storage or push.
		if (CollectionUtils.isEmpty(usercodes)) {
			return;
		}
		if (!StringUtils.hasLength(application)) {
			application = WebContext.INSTANCE.cache().getApplication();
		}
		// Kept apart from usercodes because unchanged records are rewritten but not pushed.
		List<String> pushUsers = new ArrayList<>();
		logger.debug("notifyUpdate {} activity ID", activityID);
		if (StringUtils.hasLength(activityID)) {
			SocialMessage socialMessage = new SocialMessage();
			socialMessage.setContextID(activityID);
			socialMessage.setApplication(application);
			socialMessage.setMembers(usercodes);
			socialMessage.setCreator(sender);
			socialMessage.setFullname(senderFullname);
			socialMessage.setAvataUrl(SecurityUtil.avataUrl());
			if (!CollectionUtils.isEmpty(urls)) {
				// Rewrites the caller's urls map in place: each value that RedirectPageManager
				// resolves for the scope becomes a full URL with a {prefix} placeholder. Those
				// rewritten values are the ones stored on each record below, and values with no
				// redirect path stay as given.
				for (String key : urls.keySet())
				{
					String redirectPath = RedirectPageManager.INSTANCE.redirectToPath(scope, urls.get(key));
					if (StringUtils.hasLength(redirectPath)){
						redirectPath = PageUtil.pathBuilder(redirectPath);
						// The page extension is added only when the path has neither a query
						// string nor the extension, e.g. "task/view" gets it but "task/view?id=1"
						// does not.
						if (!redirectPath.contains("?") && !redirectPath.contains(XUriManager.INSTANCE.cache().getExtension()))
						{
							redirectPath = redirectPath + XUriManager.INSTANCE.cache().getExtension();
						}
						urls.put(key, PageUtil.fullUrl(redirectPath, "{prefix}"));
					}
				}
				// The desktop path prefers the redirect URL over the shortcut URL; the mobile path
				// below uses the same order.
				if (urls.containsKey(CloudCfgConstant.REDIRECT_URL)) {
					socialMessage.setPath(urls.get(CloudCfgConstant.REDIRECT_URL));
				} else if (urls.containsKey(CloudCfgConstant.SHORTCUT_URL)) {
					socialMessage.setPath(urls.get(CloudCfgConstant.SHORTCUT_URL));
				}
				if (urls.containsKey(CloudCfgConstant.MOBILE_REDIRECT_URL)) {
					socialMessage.setMpath(urls.get(CloudCfgConstant.MOBILE_REDIRECT_URL));
				} else if (urls.containsKey(CloudCfgConstant.MOBILE_SHORTCUT_URL)) {
					socialMessage.setMpath(urls.get(CloudCfgConstant.MOBILE_SHORTCUT_URL));
				}
			}
			// The social message is published only when params carry a subject. The subject is
			// removed from the caller's params, so it is neither appended to the paths nor stored
			// on the records.
			if (params != null && params.containsKey(CloudCfgConstant.SOCIAL_SUBJECT)) {
				socialMessage.setMessage(params.remove(CloudCfgConstant.SOCIAL_SUBJECT));
				// An empty subject or the "REF#" marker falls back to the plain message text.
				if (!StringUtils.hasLength(socialMessage.getMessage()) || "REF#".equals(socialMessage.getMessage())) {
					socialMessage.setMessage(message);
				}
				socialMessage.setPath(pathQueryBuilder(socialMessage.getPath(), params));
				socialMessage.setMpath(pathQueryBuilder(socialMessage.getMpath(), params));
				
				// The external value is also taken out of params, so the records below do not
				// store it.
				if (params.containsKey(CloudCfgConstant.SOCIAL_EXTERNAL)) {
					socialMessage.setExternal(params.remove(CloudCfgConstant.SOCIAL_EXTERNAL));
				}
				logger.debug("Social message : {}", socialMessage);
				WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(socialMessage);
			}
			for (String usercode : usercodes) {
				ActivityNotify activityNotify = loadActivityNotify(application, activityID, usercode);
				// A push goes out for a new record or a changed message; an identical message is
				// saved again without a push.
				boolean isPublishMessage = false;
				if (activityNotify == null) {
					isPublishMessage = true;
					activityNotify = new ActivityNotify();
					activityNotify.setActivityID(activityID);
					activityNotify.setApplication(application);
					activityNotify.setUsercode(usercode);
				} else {
					if (message.equals(activityNotify.getMessage())) {
						isPublishMessage = false;
					} else {
						isPublishMessage = true;
					}
				}
				activityNotify.setContext(context);
				// Resetting created gives a rewritten notification the current time, as if it were
				// new.
				activityNotify.setCreated(System.currentTimeMillis());
				activityNotify.setRead(false);
				activityNotify.setMessage(message);
				activityNotify.setSender(sender);
				activityNotify.setFullname(senderFullname);
				// Only the four known URL keys reach the record; any other key in urls is ignored
				// here.
				if (!CollectionUtils.isEmpty(urls))
					for (String key : urls.keySet()) {
						if (CloudCfgConstant.SHORTCUT_URL.equals(key)) {
							activityNotify.setShortcutURL(urls.get(key));
						} else if (CloudCfgConstant.MOBILE_SHORTCUT_URL.equals(key)) {
							activityNotify.setMshortcutURL(urls.get(key));
						} else if (CloudCfgConstant.REDIRECT_URL.equals(key)) {
							activityNotify.setRedirectURL(urls.get(key));
						} else if (CloudCfgConstant.MOBILE_REDIRECT_URL.equals(key)) {
							activityNotify.setMredirectURL(urls.get(key));
						}
					}
				activityNotify.setParams(params);
				// A loaded record has a uuid and is updated in place, while a new one is added.
				if (StringUtils.hasLength(activityNotify.getUuid())) {
					super.update(activityNotify.getUuid(), activityNotify);
				} else {
					super.add(activityNotify);
				}
				if (isPublishMessage) {
					pushUsers.add(usercode);
				}
			}
		} else {
			// Without an activity ID every user is pushed and no record is written.
			pushUsers.addAll(usercodes);
		}
		if (!CollectionUtils.isEmpty(pushUsers)) {
			logger.debug("Push message : {}", message);
			Map<String, String> applePush = new HashMap<>();
			applePush.put("alert", message);
			applePush.put("content", message);
			pushNotify(activityID, application, message, sender, applePush, pushUsers);
		}
	}

	/**
	 * Standalone push to the given users with an empty activity ID, falling back to the context
	 * application when none is given.
	 */
	public void pushNotify(String application, String message, String sender, List<String> users) {
		Map<String, String> applePush = new HashMap<>();
		applePush.put("alert", message);
		applePush.put("content", message);
		if (!StringUtils.hasLength(application)) {
			application = WebContext.INSTANCE.cache().getApplication();
		}
		pushNotify("", application, message, sender, applePush, users);
	}

	protected void pushNotify(String activityID, String application, String message, String sender,
			Map<String, String> applePush, List<String> userCodes) {
		if (!StringUtils.hasLength(application)) {
			application = WebContext.INSTANCE.cache().getApplication();
		}
		// One message reaches all users through its alias list and carries the site name and the
		// current time in milliseconds.
		AckMessageImpl ackMessage = new AckMessageImpl(activityID, application, sender,
				WebContext.INSTANCE.cache().getSiteName(), applePush, new Date().getTime());
		ackMessage.getAlias().addAll(userCodes);
		// Any Throwable from looking up or calling the push bean is caught and dropped, so a push
		// failure never reaches the caller after records were written.
		try {
			PushMessageAPI pushMessageImpl = WebContext.INSTANCE.cache().getBean(PushMessageAPI.class);
			pushMessageImpl.notify(ackMessage, sender);
		} catch (Throwable e) {
		}
	}

	@Override
	protected Class<ActivityNotify> getClassConvetor() {
		return ActivityNotify.class;
	}

	/**
	 * Indexes follow the filters above: usercode with read for countActivity, activityID for
	 * removal by activity, and usercode combined with activityID and application for loads and
	 * per-user queries.
	 */
	@Override
	public void init() {
		ensureIndex("usercode,read");
		ensureIndex("activityID");
		ensureIndex("usercode,activityID");
		ensureIndex("usercode,application");
		ensureIndex("usercode,activityID,application");
	}
	
	/**
	 * Returns path unchanged when it is empty or params are empty. Otherwise it adds the page
	 * extension under the same rule as the URL loop, then appends each param through
	 * PageUtil.makeQueryString, with the value passed through XParamUtils.getString.
	 */
	private String pathQueryBuilder(String path, Map<String, String> params)
	{
		if (!StringUtils.hasLength(path) || CollectionUtils.isEmpty(params)) return path;
		
		if (!path.contains("?") && !path.contains(XUriManager.INSTANCE.cache().getExtension()))
		{
			path = path + XUriManager.INSTANCE.cache().getExtension();
		}
		for (String key: params.keySet())
		{
			path = PageUtil.makeQueryString(path, key, XParamUtils.getString(params.get(key)));
		}
		return path;
	}

}
