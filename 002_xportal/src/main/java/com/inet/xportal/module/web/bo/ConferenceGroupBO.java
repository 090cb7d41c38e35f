/*
 * Stores video conference rooms in the "unified-conference-group" collection and looks them up by
 * room code. createRoom makes sure every stored code starts with "#", generating one when none is
 * given, and refuses a code that already exists. loadByCode and query match on the
 * members.usercode field, so they only return rooms that list the user as a member. removeByCode
 * matches a top-level usercode field instead. init builds the indexes these lookups use.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.module.web.util.VertxUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 视屏会议的Group 数据库操作类
 *
 */
@Named("ConferenceGroupBO")
public class ConferenceGroupBO extends MagicContentBO<ConferenceGroup> implements BeanInitiateInvoke {

	@Inject
	protected ConferenceGroupBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF webbf) {
		super(webbf, "unified-conference-group");
	}

	/**
	 * 创建会议房间
	 * 
	 * @param group
	 *            会议房间 {@link ConferenceGroup}
	 * @return
	 * @throws WebOSBOException
	 */
	public String createRoom(ConferenceGroup group) throws WebOSBOException {
		// A null or empty code gets a generated "#" + unique token, and that generated code is
		// stored without a duplicate check.
		if (!StringUtils.hasLength(group.getCode())) {
			group.setCode("#" + StringUUID.uniqueToken());
		} else {
			// Callers may pass the code with or without the prefix: "123" becomes "#123", while
			// "#123" is left as it is.
			if (!group.getCode().startsWith("#")) {
				group.setCode("#" + group.getCode());
			}
			// 如果已经存在会议房间号码则直接返回
			if (count(new QueryImpl().field("code").equal(group.getCode())) > 0) {
				return "";
			}
		}
		super.add(group);
		// The method returns the normalised room code, not the stored record's id.
		return group.getCode();
	}

	/**
	 * 根据会议房间号码加载会议房间
	 * 
	 * @param userCode
	 * @param code
	 * @return
	 */
	public ConferenceGroup loadByCode(String userCode, String code) {
		return super
				.load(new QueryImpl().field("code").equal(code).field("members.usercode").equal(userCode));
	}

	/**
	 * 根据会议房间号码删除会议房间
	 * 
	 * @param code
	 * @return
	 */
	public String removeByCode(String userCode, String code) {
		// Deletion only matches when the record's own usercode equals userCode. The code is
		// returned whether or not anything was deleted.
		super.remove(new QueryImpl().field("code").equal(code).field("usercode").equal(userCode));
		return code;
	}

	/**
	 * 根据用户编号分页查询会议房间
	 * 
	 * @param usercode
	 * @param offset
	 * @param limit
	 * @return
	 */
	public SearchDTO<ConferenceGroup> query(String usercode, int offset, int limit) {
		// Only rooms whose stopped field equals 0 are listed.
		Query query = new QueryImpl().field("members.usercode").equal(usercode).field("stopped").equal(0);
		// A negative offset or a limit of zero or less is not applied, so the query keeps its
		// defaults.
		if (offset >= 0) {
			query.offset(offset);
		}
		if (limit > 0) {
			query.limit(limit);
		}
		return super.query((QueryImpl) query);
	}

	@Override
	protected Class<ConferenceGroup> getClassConvetor() {
		return ConferenceGroup.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		// Conversion of nested child fields uses the map shared from VertxUtils.
		return VertxUtils.childrenConvert;
	}

	@Override
	public void init() {
		ensureIndex("code");
		ensureIndex("code,videomedia");
		ensureIndex("code,videomedia,usercode");
		ensureIndex("code,videomedia,members");
		ensureIndex("stopped,members");
	}

}
