/*
 * Manages department levels per organisation in "icloudplatform-departlevel". Levels form a tree
 * through parentID, and each one holds a member list of MemberDTO entries keyed by username and a
 * policy list of RestrictValue. A level is loaded either by its id or by its name. Member or
 * policy changes load the whole level, change its list in memory and write the whole level back.
 * Deleting a level also deletes its descendants. The departmentBuilder overloads fill FirmAccount
 * department names from the member lists.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.module.web.model.DepartmentLevel;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("DepartmentLevelBO")
public class DepartmentLevelBO extends MagicContentBO<DepartmentLevel> implements BeanInitiateInvoke {

	/**
	 * This maps nested list fields to their element classes so stored policies and members convert
	 * back to RestrictValue and MemberDTO.
	 */
	private final static Map<String, Class<?>> children = new HashMap<>();
	static {
		children.put("policies", RestrictValue.class);
		children.put("members", MemberDTO.class);
	}

	@Inject
	protected DepartmentLevelBO(@ContentContext(context = "CloudFirm") MagicContentBF webbf) {
		super(webbf, "icloudplatform-departlevel");
	}

	@Override
	public void remove(String uuid) {
		// The level is loaded first so its children can be found. When the load gives null, the
		// overload below does nothing.
		remove(super.load(uuid));
	}

	public void remove(DepartmentLevel levelDepartment) {
		if (levelDepartment != null) {
			// Direct children are those whose parentID equals this level's uuid. Each child is
			// removed recursively before its parent, so the whole subtree is deleted.
			SearchDTO<DepartmentLevel> children = query(levelDepartment.getOrganId(), levelDepartment.getUuid());
			if (children != null && children.getTotal() > 0) {
				for (DepartmentLevel cdpt : children.getItems()) {
					remove(cdpt);
				}
			}
			super.remove(levelDepartment.getUuid());
		}
	}

	public void replaceOrganId(String oldOrganId, String newOrganId) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(oldOrganId);
		super.update((UpdateImpl<JSONDB>) new UpdateImpl().set("organId", newOrganId), (QueryImpl<JSONDB>) query);
	}

	public void removeByOrganId(String organId) throws WebOSBOException {
		super.remove(new QueryImpl().field("organId").equal(organId));
	}

	public void removeByOrganId(String organId, String username) throws WebOSBOException {
		// Only levels that list the user are loaded. Each one drops the member and is saved back
		// whole.
		SearchDTO<DepartmentLevel> levels = super.query(new QueryImpl().field("organId").equal(organId).field("members.username")
				.equal(username));
		if (levels != null && levels.getTotal() > 0) {
			for (DepartmentLevel level : levels.getItems()) {
				// Removal uses a MemberDTO built from the username alone, so it depends on
				// MemberDTO equality matching the stored entry.
				level.getMembers().remove(new MemberDTO(username));
				super.update(level.getUuid(), level);
			}
		}
	}

	/**
	 * 判断部门是否存在
	 * 
	 * @param organId
	 *            组织编号
	 * @param uuid
	 *            部门策略编号
	 * @return
	 */
	public boolean exists(String organId, String uuid) {
		// Both the organisation and the id must match, so an id belonging to another organisation
		// reports false.
		return super.count(new QueryImpl().field("organId").equal(organId).field("_id").equal(BaseDBStore.getId(uuid))) > 0;
	}

	public DepartmentLevel loadByName(String organId, String levelName) {
		QueryImpl query = new QueryImpl().field("organId").equal(organId);
		// A value that is a valid ObjectId (24 hex characters) is used as an id; anything else is
		// used as a name. A department named with exactly 24 hex characters would therefore be
		// looked up by id.
		if (ObjectId.isValid(levelName)) {
			query.field("_id").equal(BaseDBStore.getId(levelName));
		} else {
			query.field("name").equal(levelName);
		}
		return super.load(query);
	}

	public SearchDTO<DepartmentLevel> query(String organId, String superImmediate) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("organId").equal(organId);
		// An empty superImmediate returns every level of the organisation, not only the top ones.
		if (StringUtils.hasLength(superImmediate)) {
			query.field("parentID").equal(superImmediate);
		}
		return super.query(query);
	}

	public SearchDTO<DepartmentLevel> alias(String organId) throws WebOSBOException {
		return super.query(new QueryImpl().field("organId").equal(organId).field("alias").equal(true));
	}

	/**
	 * 获取所有部门
	 * 
	 * @param organId
	 * @return
	 * @throws WebOSBOException
	 */
	public Map<String, String> listAll(String organId, String username) throws WebOSBOException {
		// Without a username, every department of the organisation is listed. The result maps uuid
		// to name and is empty when nothing matches.
		QueryImpl query = new QueryImpl().field("organId").equal(organId);
		if (StringUtils.hasLength(username)) {
			query.field("members.username").equal(username);
		}
		Map<String, String> datas = new HashMap<>();
		SearchDTO<DepartmentLevel> result = super.query(query);
		if (result != null && result.getTotal() > 0) {
			for (DepartmentLevel level : result.getItems()) {
				datas.put(level.getUuid(), level.getName());
			}
		}
		return datas;
	}

	public List<String> department(String organId, String username) throws WebOSBOException {
		// This returns the names of the departments that list the username among their members.
		return super.distinct("name", new QueryImpl().field("organId").equal(organId).field("members.username").equal(username));
	}

	public List<String> listUUID(String organId) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("organId").equal(organId);
		return super.distinct(query);
	}

	/**
	 * 获取所有非别名部门
	 * 
	 * @param organId
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<DepartmentLevel> department(String organId) throws WebOSBOException {
		// Only levels whose alias field equals false are returned.
		return super.query(new QueryImpl().field("organId").equal(organId).field("alias").equal(false));
	}

	/**
	 * 填充可容纳的账号的部门
	 * 
	 * @param organId
	 * @param accounts
	 */
	public void departmentBuilder(String organId, SearchDTO<FirmAccount> accounts) {
		// A null or empty account page is a no-op.
		if (accounts == null || accounts.getTotal() <= 0) {
			return;
		}
		// Accounts are keyed by username; if two share a username, the later one wins.
		Map<String, FirmAccount> tmps = new HashMap<>();
		for (FirmAccount account : accounts.getItems()) {
			tmps.put(account.getUsername(), account);
		}

		// A single query fetches every department containing any of the usernames, instead of one
		// query per account.
		SearchDTO<DepartmentLevel> dpts = super.query(new QueryImpl().field("organId").equal(organId).field("members.username").in(
				tmps.keySet()));
		if (dpts != null && dpts.getTotal() > 0) {
			for (DepartmentLevel dpt : dpts.getItems()) {
				departmentBuilder(dpt, tmps);
			}
		}

	}

	public void departmentBuilder(DepartmentLevel department, Map<String, FirmAccount> accounts) {
		// Each account in the map gets the department's name appended when the department lists
		// that username. For example, "Sales" with members [alice, bob] and accounts {alice,
		// carol} adds "Sales" to alice only.
		for (String username : accounts.keySet()) {
			MemberDTO dto = new MemberDTO(username);
			if (department.getMembers().contains(dto)) {
				accounts.get(username).getDepartments().add(department.getName());
			}
		}

	}

	/**
	 * 填充可容纳的账号的部门
	 * 
	 * @param account
	 */
	public void departmentBuilder(FirmAccount account) {
		if (account == null) {
			return;
		}
		// The account's departments are replaced only when at least one department lists it. An
		// account in no department keeps its current list.
		Map<String, String> tmps = listAll(account.getOrganId(), account.getUsername());
		if (!CollectionUtils.isEmpty(tmps)) {
			account.setDepartments(new ArrayList<>(tmps.values()));
		}
	}

	/**
	 * 获取部门策略
	 * 
	 * @param organId
	 * @param name
	 * @param username
	 * @return
	 * @throws WebOSBOException
	 */
	public RestrictValue policy(String organId, String name, String username) throws WebOSBOException {
		DepartmentLevel level = loadByName(organId, name);
		if (level != null) {
			// This returns null when no level matches the organisation and name.
			return FirmServiceUtil.getPolicy(username, level.getPolicies());
		}
		return null;
	}

	/**
	 * 创建或更新部门策略
	 * 
	 * @param organId
	 * @param departmentName
	 * @param policy
	 * @throws WebOSBOException
	 */
	public void policyUpdate(String organId, String departmentName, RestrictValue policy) throws WebOSBOException {
		DepartmentLevel level = loadByName(organId, departmentName);
		if (level != null) {
			// An equal policy, as judged by RestrictValue equality, is replaced in place;
			// otherwise the policy is appended. The whole level is then saved.
			int index = level.getPolicies().indexOf(policy);
			if (index >= 0) {
				level.getPolicies().set(index, policy);
			} else {
				level.getPolicies().add(policy);
			}
			super.update(level.getUuid(), level);
		}
	}

	/**
	 * 删除部门策略
	 * 
	 * @param organId
	 * @param name
	 * @param policy
	 * @throws WebOSBOException
	 */
	public void policyRemove(String organId, String name, RestrictValue policy) throws WebOSBOException {

		DepartmentLevel level = loadByName(organId, name);
		if (level != null) {
			// Only the first equal policy is removed. The level is saved even when nothing was
			// removed.
			level.getPolicies().remove(policy);
			super.update(level.getUuid(), level);
		}
	}

	public boolean existsPolicy(String organId, String departmentName, RestrictValue policy) {
		DepartmentLevel level = loadByName(organId, departmentName);
		if (level != null) {
			// This returns false when the level does not exist as well as when it lacks the
			// policy.
			return level.getPolicies().indexOf(policy) >= 0;
		}
		return false;
	}

	@Override
	public void init() {
		// These indexes cover the organisation lookups by alias, member username, name, policies
		// and parentID used above.
		ensureIndex("organId");
		ensureIndex("organId,alias");
		ensureIndex("organId,members.username");
		ensureIndex("organId,alias,members.username");
		ensureIndex("organId,name");
		ensureIndex("organId,policies");
		ensureIndex("organId,alias,parentID");

	}

	@Override
	protected Class<DepartmentLevel> getClassConvetor() {
		return DepartmentLevel.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return children;
	}
}
