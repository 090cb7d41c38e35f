package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.DepartmentLevel;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.security.AccountStatus;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

import com.inet.xportal.xdb.persistence.JSONDB;
/**
 * The type Firm account bo.
 */
@Named("FirmAccountBO")
public class FirmAccountBO extends MagicContentBO<FirmAccount> implements BeanInitiateInvoke {

    @Inject
    private DepartmentLevelBO levelBO;

    /**
     * Instantiates a new Firm account bo.
     *
     * @param bf the bf
     */
    @Inject
    protected FirmAccountBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-firm-account");
    }

    public DepartmentLevelBO getLevelBO() {
        return levelBO;
    }

    /**
     * 添加到组织机构法人账号
     *
     * @param organ  the organ id
     * @param member the member
     */
    public void add(String organ, MemberDTO member) {
        // Only one account is kept per organ and username pair. A repeated call leaves the stored
        // account as it is, even if the member's name, profile or role has changed.
        if (!exists(organ, member.getUsername())) {
            FirmAccount account = new FirmAccount();
            account.setOrganId(organ);
            account.setUsername(member.getUsername());
            account.setFullname(member.getFullname());
            account.setProfileID(member.getProfileID());
            account.setRole(member.getRole());
            super.add(account);
        }
    }

    /**
     * Add or update a department level.
     *
     * @param level the level
     */
    public void addLevel(DepartmentLevel level) {
        DepartmentLevel existing = null;
        // When another level in the organization already has this name, the level is neither
        // added nor updated.
        if (StringUtils.hasLength(level.getUuid())) {
            // only load the stored level when no other level in the organization has the same name
            Query<?> query = new QueryImpl<>().field("_id").notEqual(BaseDBStore.getId(level.getUuid()));
            query.field("organId").equal(level.getOrganId());
            query.field("name").equal(level.getName());
            if (levelBO.count((QueryImpl<JSONDB>) query) <= 0) {
                existing = levelBO.load(level.getUuid());
            } else {
                return;
            }
        } else {
            // Without a uuid, a level with the same name in the organization blocks the add. Since
            // the uuid is empty, nothing is updated either.
            existing = levelBO.loadByName(level.getOrganId(), level.getName());
        }
        if (existing == null) {
            levelBO.add(level);
        } else if (StringUtils.hasLength(level.getUuid())) {
            levelBO.update(existing.getUuid(), level);
        }
    }

    /**
     * Update.
     *
     * @param organId  the organ id
     * @param username the username
     * @param source   the account data
     */
    public void update(String organId, String username, FirmAccount source) {
        // Only an account already stored for this organization is changed. An unknown pair is
        // ignored, and its departments are not touched.
        Query query = new QueryImpl<>();
        query.field("organId").equal(organId);
        query.field("username").equal(username);
        FirmAccount account = super.load((QueryImpl<JSONDB>) query);
        if (account != null) {
            // Quota, full name and role are always overwritten, even with null. The profile is
            // kept when the source has no text for it.
            account.setEmailQuota(source.getEmailQuota());
            account.setFullname(source.getFullname());
            if (StringUtils.hasText(source.getProfileID())) {
                account.setProfileID(source.getProfileID());
            }
            account.setRole(source.getRole());
            super.update(account.getUuid(), account);
            // Each listed department gets this member added or refreshed. Departments that are not
            // listed keep their current membership.
            if (!CollectionUtils.isEmpty(source.getDepartments())) {
                for (String depart : source.getDepartments()) {
                    departmentUpdate(organId, depart, new MemberDTO(username, account.getFullname()), source.getRole());
                }
            }
        }
    }

    public void departmentUpdate(String organId, String department, MemberDTO member, String role) {
        DepartmentLevel level = levelBO.loadByName(organId, department);
        // A department that does not exist yet is created with this member as its only member.
        if (level == null) {
            level = new DepartmentLevel();
            level.setName(department);
            level.setOrganId(organId);
            if (StringUtils.hasLength(role)) {
                member.setRole(role);
            }
            level.getMembers().add(member);
            levelBO.add(level);
        } else {
            // The member is found through MemberDTO.equals. A found member keeps its role unless a
            // non-empty role is given, but its full name is always refreshed.
            int index = level.getMembers().indexOf(member);
            if (index >= 0) {
                if (StringUtils.hasLength(role)) {
                    level.getMembers().get(index).setRole(role);
                }
                level.getMembers().get(index).setFullname(member.getFullname());
            } else {
                if (StringUtils.hasLength(role)) {
                    member.setRole(role);
                }
                level.getMembers().add(member);
            }
            // The whole level, including its member list, is written back.
            levelBO.update(level.getUuid(), level);
        }
    }

    /**
     * Accounts are moved before department levels. An exception in the first step therefore leaves
     * the levels under the old id.
     */
    @ActionDependAnnotation(type = "firmReplaceOrganId")
    public void replaceOrganId(String organId, String toOrganId) throws WebOSBOException {
        Query query = new QueryImpl();
        query.field("organId").equal(organId);
        super.update((UpdateImpl) new UpdateImpl().set("organId", toOrganId), (QueryImpl<JSONDB>) query);
        levelBO.replaceOrganId(organId, toOrganId);
    }

    /**
     * Deletion uses the same order: accounts first, then the organization's department levels.
     */
    @ActionDependAnnotation(type = "firmRemoveOrganId")
    public void removeByOrganId(String organId) throws WebOSBOException {
        Query query = new QueryImpl();
        query.field("organId").equal(organId);
        super.remove((QueryImpl<JSONDB>) query);
        levelBO.removeByOrganId(organId);
    }

    /**
     * Remove by organ id.
     *
     * @param organId  the organ id
     * @param username the username
     * @throws WebOSBOException the web os bo exception
     */
    public void removeByOrganId(String organId, String username) throws WebOSBOException {
        Query query = new QueryImpl();
        query.field("organId").equal(organId);
        query.field("username").equal(username);
        super.remove((QueryImpl<JSONDB>) query);
        // Also drops this user from the organization's department levels.
        levelBO.removeByOrganId(organId, username);
    }

    /**
     * Update status.
     *
     * @param organId  the organ id
     * @param username the username
     * @param status   the status
     */
    public void updateStatus(String organId, String username, String status) {
        Query query = new QueryImpl();
        query.field("organId").equal(organId);
        query.field("username").equal(username);
        super.update((UpdateImpl) new UpdateImpl().set("status", status), (QueryImpl<JSONDB>) query);
    }

    public boolean accountActivated(String organId, String username) {
        Query query = new QueryImpl();
        query.field("organId").equal(organId);
        query.field("username").equal(username);
        // An account counts as activated when its status field is absent or equals ACTIVATED.
        query.and(query.or(query.criteria("status").doesNotExist(),
                query.criteria("status").equal(AccountStatus.ACTIVATED.name())));
        return super.count((QueryImpl<JSONDB>) query) > 0L;
    }

    /**
     * Exists boolean.
     *
     * @param organId  the organ id
     * @param username the username
     * @return the boolean
     */
    public boolean exists(String organId, String username) {
        return super.count((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("organId").equal(organId).field("username").equal(username)) > 0L;
    }

    /**
     * Exists boolean.
     *
     * @param username the username
     * @return the boolean
     */
    public boolean exists(String username) {
        return super.count((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("username").equal(username)) > 0L;
    }

    /**
     * Alias boolean.
     *
     * @param username the username
     * @return the boolean
     */
    public boolean alias(String username) {
        // An alias is an account whose profileID is the literal "mailAlias". The plain account
        // listings exclude the same marker.
        return super.count((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("username").equal(username).field("profileID").equal("mailAlias")) > 0L;
    }

    /**
     * Alias boolean.
     *
     * @param organId  the organ id
     * @param username the username
     * @return the boolean
     */
    public boolean alias(String organId, String username) {
        return super.count((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("organId").equal(organId).field("username").equal(username).field("profileID").equal("mailAlias")) > 0L;
    }

    /**
     * Count by organ id long.
     *
     * @param organId the organ id
     * @return the long
     * @throws WebOSBOException the web os bo exception
     */
    public long countByOrganId(String organId) throws WebOSBOException {
        Query query = new QueryImpl();
        query.field("organId").equal(organId);
        return super.count((QueryImpl<JSONDB>) query);
    }

    /**
     * Query by organ id search dto.
     *
     * @param organId the organ id
     * @param search  the search
     * @param offset  the offset
     * @param limit   the limit
     * @return the search dto
     * @throws WebOSBOException the web os bo exception
     */
    public SearchDTO<FirmAccount> queryByOrganId(String organId, String search, int offset, int limit) throws WebOSBOException {
        return accountBuilder(organId, search, offset, limit);
    }

    /**
     * Email by organ id list.
     *
     * @param organId the organ id
     * @return the list
     * @throws WebOSBOException the web os bo exception
     */
    public List<String> emailByOrganId(String organId) throws WebOSBOException {
        // Aliases are left out. With an empty organ id, the usernames of every organization are
        // returned.
        Query query = new QueryImpl<>();
        query.field("profileID").notEqual("mailAlias");
        if (StringUtils.hasLength(organId)) {
            query.field("organId").equal(organId);
        }
        return super.distinct("username", (QueryImpl<JSONDB>) query);
    }

    /**
     * Query by organ id search dto.
     *
     * @param organId the organ id
     * @return the search dto
     * @throws WebOSBOException the web os bo exception
     */
    public SearchDTO<FirmAccount> queryByOrganId(String organId) throws WebOSBOException {
        // A value of -1 for both offset and limit means neither is applied. Every non-alias
        // account of the organization is returned.
        return accountBuilder(organId, null, -1, -1);
    }

    /**
     * Mail alias search dto.
     *
     * @param organId the organ id
     * @param search  the search
     * @param offset  the offset
     * @param limit   the limit
     * @return the search dto
     * @throws WebOSBOException the web os bo exception
     */
    public SearchDTO<FirmAccount> mailAlias(String organId, String search, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl<>();
        query.field("organId").equal(organId);
        query.field("profileID").equal("mailAlias");
        // Offset and limit are passed through as given here. The other listings instead skip a
        // negative offset or a non-positive limit.
        query.offset(offset).limit(limit).order("fullname");

        if (StringUtils.hasLength(search)) {
            query.and(query.or(query.criteria("fullname").like(search),
                    query.criteria("username").like(search)));
        }

        return super.query((QueryImpl<JSONDB>) query);
    }

    /**
     * Mail address search dto.
     *
     * @param organId the organ id
     * @param search  the search
     * @param offset  the offset
     * @param limit   the limit
     * @return the search dto
     * @throws WebOSBOException the web os bo exception
     */
    public SearchDTO<FirmAccount> mailAddress(String organId, String search, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl<>();
        // Lists both addresses and aliases. With an empty organ id, every organization is
        // searched.
        query.field("profileID").in(CollectionUtils.asList("mailAddress", "mailAlias"));
        query.order("fullname");
        // A negative offset or non-positive limit is left unset, which returns the full result.
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        if (StringUtils.hasLength(organId)) {
            query.field("organId").equal(organId);
        }
        if (StringUtils.hasLength(search)) {
            // The search term matches either the full name or the username.
            query.and(query.or(query.criteria("fullname").like(search),
                    query.criteria("username").like(search)));
        }
        SearchDTO<FirmAccount> result = super.query((QueryImpl<JSONDB>) query);
        getLevelBO().departmentBuilder(organId, result);
        return result;
    }

    /**
     * Account builder search dto.
     *
     * @param organId the organ id
     * @param search  the search
     * @param offset  the offset
     * @param limit   the limit
     * @return the search dto
     * @throws WebOSBOException the web os bo exception
     */
    public SearchDTO<FirmAccount> accountBuilder(String organId, String search, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl<>();
        // Same paging and search rules as mailAddress. Here aliases are excluded, and the organ id
        // is always part of the filter.
        query.field("profileID").notEqual("mailAlias");
        query.field("organId").equal(organId);
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        if (StringUtils.hasLength(search)) {
            query.and(query.or(query.criteria("fullname").like(search),
                    query.criteria("username").like(search)));
        }
        SearchDTO<FirmAccount> result = super.query((QueryImpl<JSONDB>) query);
        getLevelBO().departmentBuilder(organId, result);
        return result;
    }

    /**
     * Query search dto.
     *
     * @param organId the organ id
     * @return the search dto
     * @throws WebOSBOException the web os bo exception
     */
    public SearchDTO<FirmAccount> query(String organId) throws WebOSBOException {
        Query query = new QueryImpl<>();
        query.field("organId").equal(organId);
        return super.query((QueryImpl<JSONDB>) query);
    }

    /**
     * Account builder search dto.
     *
     * @param organId   the organ id
     * @param usernames the usernames
     * @return the search dto
     * @throws WebOSBOException the web os bo exception
     */
    public SearchDTO<FirmAccount> accountBuilder(String organId, Collection<String> usernames) throws WebOSBOException {
        Query query = new QueryImpl<>();
        query.field("organId").equal(organId);
        // A null or empty username collection returns every account of the organization, not none.
        if (!CollectionUtils.isEmpty(usernames)) {
            query.field("username").in(usernames);
        }
        SearchDTO<FirmAccount> result = super.query((QueryImpl<JSONDB>) query);
        getLevelBO().departmentBuilder(organId, result);
        return result;
    }

    /**
     * Account builder firm account.
     *
     * @param organId  the organ id
     * @param username the username
     * @return the firm account
     */
    public FirmAccount accountBuilder(String organId, String username) {
        Query query = new QueryImpl<>();
        query.field("username").equal(username);
        query.field("organId").equal(organId);
        FirmAccount account = super.load((QueryImpl<JSONDB>) query);
        if (account != null) {
            getLevelBO().departmentBuilder(account);
        }
        return account;
    }

    /**
     * Department search dto.
     *
     * @param organId the organ id
     * @return the search dto
     * @throws WebOSBOException the web os bo exception
     */
    public SearchDTO<DepartmentLevel> department(String organId) throws WebOSBOException {
        return levelBO.department(organId);
    }

    /**
     * Depart members search dto.
     *
     * @param organId   the organ id
     * @param usernames the usernames
     * @return the search dto
     * @throws WebOSBOException the web os bo exception
     */
    public SearchDTO<FirmAccount> departMembers(String organId, List<String> usernames) throws WebOSBOException {
        Query query = new QueryImpl<>();
        query.field("organId").equal(organId);
        // Unlike accountBuilder, the username list has no empty check and goes to in as given.
        query.field("username").in(usernames);
        return super.query((QueryImpl<JSONDB>) query);
    }

    /**
     * Organization list.
     *
     * @param username the username
     * @return the list
     * @throws WebOSBOException the web os bo exception
     */
    public List<String> organization(String username) throws WebOSBOException {
        // The empty organ id drops the organization filter. This lists every organization the user
        // has an account in.
        return this.organization(username, "");
    }

    /**
     * 查询企业组织机构名称列表
     *
     * @param username the username
     * @param organId  the organ id to restrict to, ignored when empty
     * @return the list
     * @throws WebOSBOException the web os bo exception
     */
    public List<String> organization(String username, String organId) throws WebOSBOException {
        Query query = new QueryImpl<>();
        query.field("username").equal(username);
        if (StringUtils.hasLength(organId)) {
            query.field("organId").equal(organId);
        }
        // Each organ id is returned once, even if the user has several accounts in that
        // organization.
        return super.distinct("organId", (QueryImpl<JSONDB>) query);
    }

    @Override
    protected Class<FirmAccount> getClassConvetor() {
        return FirmAccount.class;
    }

    @Override
    public void init() {
        // The organId and username combinations cover the lookups above. The profileID entries
        // cover the alias and address listings, and username alone serves exists and organization.
        ensureIndex("organId");

        ensureIndex("organId,username");
        ensureIndex("organId,username,profileID");
        ensureIndex("organId,username,status");

        ensureIndex("organId,profileID");
        ensureIndex("profileID");
        ensureIndex("profileID,fullname");
        ensureIndex("profileID,username");
        ensureIndex("profileID,username,fullname");
        ensureIndex("profileID,organId,fullname");
        ensureIndex("profileID,organId,username");
        ensureIndex("profileID,organId,username,fullname");
        ensureIndex("username");
    }
}
