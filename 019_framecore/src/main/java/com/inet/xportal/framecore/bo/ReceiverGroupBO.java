/*
 * Stores receiver groups, each a named list of user names per organId, in the content store
 * expway-receiver-group. addUserGroup creates or resets a group and writes its members from a
 * comma-separated string, and loadByGroup fetches one group. reveicerPlace maps a user to the name
 * of a group that lists them, falling back to TicketType.UNIT. The class takes part in bean
 * start-up through BeanInitiateInvoke, whose init is empty here.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.expressway.data.TicketType;
import com.inet.xportal.framecore.model.ReceiverGroup;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("ExpwayReceiverGroupBO")
public class ReceiverGroupBO extends MagicContentBO<ReceiverGroup> implements BeanInitiateInvoke{

	private static final Logger logger = LoggerFactory.getLogger(ReceiverGroupBO.class);

	@Inject
	protected ReceiverGroupBO(MagicContentBF bf) {
		super(bf, "expway-receiver-group");
	}

	/**
	 * Finds the group by organ and name, inserting an empty one first when it is missing so it
	 * gets a uuid; an existing group's user list is cleared. The string is then split on commas
	 * without trimming, so "a, b" stores "a" and " b".
	 */
	public ReceiverGroup addUserGroup(String organId, String group,
			String usergroup) {
		Query query = new QueryImpl();
		query.field("organId").equal(organId);
		query.field("group").equal(group);
		ReceiverGroup receiverGroup = super.load((QueryImpl)query);
		logger.debug("load ReceiverGroup {} with group {}", receiverGroup, group);

		if (receiverGroup == null) {
			receiverGroup = new ReceiverGroup();
			receiverGroup.setOrganId(organId);
			receiverGroup.setGroup(group);
			receiverGroup.setUuid(super.add(receiverGroup));
		} else {
			receiverGroup.getUsers().clear();
		}
		List<String> users = CollectionUtils.asList(usergroup.split(","));
		receiverGroup.setUsers(users);
		
		// The update runs for new groups too, since their users are set only after the insert.
		super.update(receiverGroup.getUuid(), receiverGroup);
		return receiverGroup;
	}
	
	public ReceiverGroup loadByGroup(String organId, String group) {
		Query query = new QueryImpl();
		query.field("organId").equal(organId);
		query.field("group").equal(group);
		return super.load((QueryImpl)query);
	}

	/**
	 * Returns the name of a group in the organ whose users field matches the user, or UNIT's name
	 * when there is none.
	 */
	public String reveicerPlace(String organId, String user) {
		QueryImpl impl = new QueryImpl();
		impl.field("organId").equal(organId);
		impl.field("users").equal(user);
		ReceiverGroup receiverGroup = super.load(impl);
		logger.debug("Found receiverGroup {} with user {}", receiverGroup, user);
		return receiverGroup != null ? receiverGroup.getGroup() : TicketType.UNIT.name();
	}
	
	
	@Override
	protected Class<ReceiverGroup> getClassConvetor() {
		return ReceiverGroup.class;
	}

	@Override
	public void init() {
	}

	/**
	 * Looks up a group by name alone, with no organId in the query, and inserts one carrying only
	 * the group name when none is found.
	 */
	private void createGroup(String group) {
		Query query = new QueryImpl();
		query.field("group").equal(group);
		ReceiverGroup receiverGroup = super.load((QueryImpl)query);
		logger.debug("load ReceiverGroup {} with group {}", receiverGroup, group);

		if (receiverGroup == null) {
			receiverGroup = new ReceiverGroup();
			receiverGroup.setGroup(group);
			receiverGroup.setUuid(super.add(receiverGroup));
		} 
	}
}
