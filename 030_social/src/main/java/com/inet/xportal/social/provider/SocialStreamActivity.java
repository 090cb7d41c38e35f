/*
 * Implements the stream activity service against the social activity store and member list. It
 * expires activities by context, records new activities or folds updates for an existing context
 * into comments, and confirms or registers members. Queries match on organ, application and
 * context fields, and the application comes from the web context cache when no other value is
 * given. Both BO fields are fetched from that cache when an instance is created and are used by
 * all three methods.
 */
package com.inet.xportal.social.provider;

import com.inet.xportal.nosql.web.streamact.ActivityStream;
import com.inet.xportal.nosql.web.streamact.PolicyType;
import com.inet.xportal.nosql.web.streamact.StreamActivityService;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.social.bo.ActivityStreamBO;
import com.inet.xportal.social.bo.MemberListBO;
import com.inet.xportal.social.data.EventType;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.MemberList;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Stream activity service backed by the social activity stream and member list.
 */
@XPortalOverride(region = "stream-activity")
public class SocialStreamActivity extends StreamActivityService
{

	/** The member list bo. */
	private final MemberListBO memberBO = WebContext.INSTANCE.cache().getBean(MemberListBO.class);

	/** The activity bo. */
	private final ActivityStreamBO activityBO = WebContext.INSTANCE.cache().getBean(ActivityStreamBO.class);

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.inet.xportal.nosql.web.streamact.StreamActivityService#activityExpired(java.lang.String, java.lang.String)
	 */
	@Override
	public void activityExpired(String organ, String contextID)
	{
		// Every activity matching the context, organ and current application is stamped with the
		// current time in milliseconds as its expiry; nothing is deleted.
		Query query = new QueryImpl().field("contextID").equal(contextID);
		query.field("organId").equal(organ).field("application").equal(WebContext.INSTANCE.cache().getApplication());
		QueryImpl qImpl = (QueryImpl) query;
		Update update = new UpdateImpl().set("expired", System.currentTimeMillis());
		UpdateImpl uImpl = (UpdateImpl) update;
		activityBO.update(uImpl, qImpl);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.inet.xportal.nosql.web.streamact.StreamActivityService#activityUpdate(com.inet.xportal.nosql.web.streamact.ActivityStream,
	 *      java.util.Map)
	 */
	@Override
	protected ActivityStream activityUpdate(ActivityStream activity, Map<String, String> context)
	{
		// The social store keeps its own model; the activity is converted into it.
		com.inet.xportal.social.model.ActivityStream stream = activityBO.convert(JSONUtil.getJSONDB(activity));
		Query query = new QueryImpl().field("organId").equal(activity.getOrganId());
		// An activity with a null or empty application is matched under the cache's application
		// instead.
		if (StringUtils.hasLength(activity.getApplication()))
		{
			query.field("application").equal(activity.getApplication());
		}
		else
		{
			query.field("application").equal(WebContext.INSTANCE.cache().getApplication());
		}
		com.inet.xportal.social.model.ActivityStream oldStream = null;

		// Without a context ID no lookup happens, so oldStream stays null and the activity is
		// always stored as new.
		if (StringUtils.hasLength(activity.getContextID()))
		{
			query.field("contextID").equal(activity.getContextID());
			oldStream = activityBO.load((QueryImpl) query);

		}
		if (oldStream == null)
		{
			// The uuid returned by the store is written back onto the passed activity, which is
			// what the caller gets back.
			String uuid = activityBO.add(stream);
			activity.setUuid(uuid);

		}
		else
		{
			// an existing activity for this context gets the update as a comment
			if (activityBO.visibleActivity(query, activity.getOrganId(), activity.getCreator(), EventType.valueOf(oldStream.getType()), new ArrayList<String>(context.keySet())))
			{
				// This branch runs only when visibleActivity accepts the old stream's event type
				// and the context's keys; otherwise nothing is stored and the activity is returned
				// without a uuid set.
				ActivityComment comment = new ActivityComment();
				comment.copy(stream);
				comment.setPosted(activity.getLastUpdate());
				comment.setActivityID(oldStream.getUuid());
				// The parent's policies are copied only when the converted stream brought none, so
				// the comment inherits the parent's visibility.
				if (CollectionUtils.isEmpty(comment.getPolicies()))
					SocialUtil.copyPolicies(oldStream.getPolicies(), comment.getPolicies());
				activityBO.createComment(oldStream, comment, null, true);
				activityBO.update(oldStream.getUuid(), oldStream);
			}
		}
		return activity;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.inet.xportal.nosql.web.streamact.StreamActivityService#firmMember(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean firmMember(String organId, String owner, String member)
	{
		try
		{
			// Any error from the member-list check is swallowed, so the method falls through to
			// the proxy check instead of failing.
			if (memberBO.existedMember(owner, member))
				return true;
		}
		catch (Throwable e)
		{
			// ignore
		}

		// If neither the member list nor the proxy knows the member, a new entry is added, so
		// every path that does not throw returns true.
		if (SiteProfileUtil.lotusProxy().firmMember(organId, member))
			return true;
		MemberList memList = new MemberList();
		memList.setOwnercode(owner);
		memList.setUsercode(member);
		// The member code is used as the full name when no name is found or it is empty.
		String fullname = MemberManager.INSTANCE.getFullname(member);
		if (!StringUtils.hasLength(fullname))
			memList.setFullname(member);
		else
			memList.setFullname(fullname);
		// Policy and category are both set to the APPLICATION policy name.
		memList.setPolicy(PolicyType.APPLICATION.name());
		memList.setCategory(PolicyType.APPLICATION.name());
		memberBO.add(memList);
		return true;

	}

}
