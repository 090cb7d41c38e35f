package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.cache.GlobalPrefixManager;
import com.inet.xportal.nosql.web.data.ContactDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.annotation.MultitenantAnnotation;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.FirmPrefixVerification;
import com.inet.xportal.web.security.CloudMultitenant;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Title : SubFirmProfileBO.java
 * @Package : com.inet.xportal.nosql.web.bo
 * @Description Sub Firm profile management system
 */
@Named("SubFirmProfileBO")
@MultitenantAnnotation
public class SubFirmProfileBO extends MagicContentBO<SubFirmProfile>
		implements FirmPrefixVerification, CloudMultitenant, BeanInitiateInvoke {

	private static final Logger logger = LoggerFactory.getLogger(SubFirmProfileBO.class);
	/**
	 * Content data convertor
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<>();

	static {
		childrenConvert.put("contactor", ContactDTO.class);
	}

	@Inject
	protected SubFirmProfileBO(MagicContentBF magicContentBF) {
		super(magicContentBF, "firmtask-subfirm-profile");
	}

	@Override
	public String add(SubFirmProfile subFirmProfile) throws WebOSBOException {
		SubFirmProfile db = loadByOrganId(subFirmProfile.getOrganiId());
		if (db == null) {
			db = loadByPrefix(subFirmProfile.getPrefix());
			if (db == null) {
				String _id = super.add(subFirmProfile);
				subFirmProfile.setUuid(_id);
				// Check cache
				SiteProfileUtil.organIdCacheUpdate(subFirmProfile.getPrefix());
				return _id;
			}
		}
		return db.getUuid();
	}

	@Override
	public void remove(String subFirmProfileId) throws WebOSBOException {
		SubFirmProfile subFirmProfile = super.load(subFirmProfileId);
		if (subFirmProfile != null) {
			remove(subFirmProfile);
		}
	}

	@Override
	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
		SearchDTO<SubFirmProfile> searchFirms = super.query(query);
		if (searchFirms != null && searchFirms.getTotal() > 0) {
			for (SubFirmProfile firmProfile : searchFirms.getItems()) {
				remove(firmProfile);
			}
		}
	}

	/**
	 * Remove detail firm profile information
	 * 
	 * @param subFirmProfile
	 * @throws WebOSBOException
	 */
	public void remove(SubFirmProfile subFirmProfile) throws WebOSBOException {
		super.remove(subFirmProfile.getUuid());
		// remove firm members
		final AccountBO bo = WebContext.INSTANCE.cache().getBean(AccountBO.class);
		// Check members
		SearchDTO<AccountDataModel> searhMemebers = bo.queryBySite(subFirmProfile.getPrefix(), "");
		if (searhMemebers != null && searhMemebers.getTotal() > 0) {
			final FirmDepartmentBO firmDepartmentBO = WebContext.INSTANCE.cache()
					.getBean(FirmDepartmentBO.class);
			for (AccountDataModel item : searhMemebers.getItems()) {
				removeMember(bo, firmDepartmentBO, item);
			}
		}
		// Reload the firm profile cache
		SiteProfileUtil.organIdCacheRemove(subFirmProfile.getPrefix());
	}

	public AccountDataModel removeMember(final String userCode, final String prefix) throws WebOSBOException {
		if (!StringUtils.hasLength(userCode)) {
			return null;
		}
		final AccountBO bo = WebContext.INSTANCE.cache().getBean(AccountBO.class);
		AccountDataModel info = bo.checkUserFirm(prefix, userCode);
		return removeMember(bo, info);
	}

	/**
	 * Remove account from firm
	 * 
	 * @param bo
	 * @param account
	 * @throws WebOSBOException
	 */
	public AccountDataModel removeMember(final AccountBO bo, final AccountDataModel account)
			throws WebOSBOException {
		final FirmDepartmentBO departmentBO = WebContext.INSTANCE.cache()
				.getBean(FirmDepartmentBO.class);
		return removeMember(bo, departmentBO, account);
	}

	/**
	 * Remove account from firm department
	 * 
	 * @param bo
	 * @param departmentBO
	 * @param account
	 * @throws WebOSBOException
	 */
	public AccountDataModel removeMember(final AccountBO bo, final FirmDepartmentBO departmentBO,
			final AccountDataModel account) throws WebOSBOException {
		if (account != null)
			if (departmentBO.inheritDepartment(WebContext.INSTANCE.cache().getWebContext(),
					account.getDepartments())) {
				bo.remove(account);
				return account;
			}
		return null;
	}

	public boolean memberAssigned(SubFirmProfile subFirmProfile, String userCode) throws WebOSBOException {
		final AccountBO bo = WebContext.INSTANCE.cache().getBean(AccountBO.class);
		return bo.existedUserFirm(userCode, subFirmProfile.getPrefix());
	}

	/**
	 * Retrieve the Sub firm profile list
	 * 
	 * @param parentOrganId
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<SubFirmProfile> query(String parentOrganId) throws WebOSBOException {
		return query(parentOrganId, -1, -1);
	}

	public SearchDTO<SubFirmProfile> query(String parentOrganId, int offset, int limit) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		if (StringUtils.hasLength(parentOrganId)) {
			query.field("parentID").equal(parentOrganId);
		}
		if (limit > 0) {
			query.limit(limit);
		}
		if (offset >= 0) {
			query.offset(offset);
		}
		return super.query(query);
	}

	public SearchDTO<SubFirmProfile> queryByUsername(String username) throws WebOSBOException {
		final AccountBO accountBO = WebContext.INSTANCE.cache().getBean(AccountBO.class);
		List<String> prefix = accountBO.contextPrefix(username);
		if (CollectionUtils.isEmpty(prefix)) {
			return null;
		}
		return super.query(new QueryImpl().field("prefix").in(prefix));
	}

	/**
	 * Retrieve the firm profile by userCode and prefix
	 * 
	 * @param prefix
	 * @param userCode
	 * @return
	 * @throws WebOSBOException
	 */
	public SubFirmProfile loadByMember(String prefix, String userCode) throws WebOSBOException {
		logger.debug("loadByMember {} is firm {}", userCode, prefix);
		if (!StringUtils.hasLength(userCode) || !StringUtils.hasLength(prefix)) {
			return null;
		}
		final AccountDataModel accountDataModel = memberProfileByCode(prefix, userCode);
		logger.debug("loadByMember {} found {}", userCode, accountDataModel);
		if (accountDataModel == null) {
			return null;
		}
		// Found the sub firm profile
		QueryImpl query = new QueryImpl().field("prefix").equal(prefix);
		logger.debug("Load firm {}", query);
		return super.load(query);
	}

	/**
	 * retrieve the firm profile by organize ID
	 * 
	 * @param organId
	 * @return
	 * @throws WebOSBOException
	 */
	public SubFirmProfile loadByOrganId(String organId) throws WebOSBOException {
		return super.load(new QueryImpl().field("organiId").equal(organId));
	}

	/**
	 * retrieve the firm profile by prefix
	 * 
	 * @param subFirmPrefix
	 * @return
	 * @throws WebOSBOException
	 */
	public SubFirmProfile loadByPrefix(String subFirmPrefix) throws WebOSBOException {
		return super.load(new QueryImpl().field("prefix").equal(subFirmPrefix));
	}

	/**
	 * Load sub firm profile by parentOrganId and object Id
	 * 
	 * @param parentOrganId
	 * @param subFirmProfileId
	 * @return
	 * @throws WebOSBOException
	 */
	public SubFirmProfile loadByParent(String parentOrganId, String subFirmProfileId) throws WebOSBOException {
		Query query = (Query) ((Query) new QueryImpl().field("parentID").equal(parentOrganId)).field("_id")
				.equal(BaseDBStore.getId(subFirmProfileId));
		return super.load((QueryImpl) query);
	}

	/**
	 * Retrieve the account profile information
	 * 
	 * @param prefix
	 * @param userCode
	 * @return
	 */
	public AccountDataModel memberProfileByCode(String prefix, String userCode) {
		final AccountBO bo = WebContext.INSTANCE.cache().getBean(AccountBO.class);
		return bo.checkUserFirm(userCode, prefix);
	}

	/**
	 * Search that context for target user
	 * 
	 * @param username
	 * @return
	 */
	public String subFirmUrlContext(String username) {
		if (StringUtils.hasLength(username)) {
			// Retrieve the prefix by username
			final AccountBO accountBO = WebContext.INSTANCE.cache().getBean(AccountBO.class);
			final List<String> prefixs = accountBO.contextPrefix(username);
			if (!CollectionUtils.isEmpty(prefixs)) {
				// return the first verified prefix
				for (String prefix : prefixs) {
					if (this.prefixVerify(prefix)) {
						return prefix;
					}
				}
			}
		}
		return "smartcloud";
	}

	public boolean prefixVerify(String subSuggestFirmPrefix) {
		if (WebContext.INSTANCE.cache().localContext(subSuggestFirmPrefix)) {
			return true;
		}
		return super.count(new QueryImpl().field("prefix").equal(subSuggestFirmPrefix)) > 0;
	}

	@Override
	public boolean verification(String subFirmPrefix, String machineID) {
		// Mngm server rejects every sub firm prefix
		if (ConfigureLoader.INSTANCE.ini().getServiceContext().isMngmServer()) {
			return false;
		}
		try {
			// Check global region
			return prefixVerify(subFirmPrefix) || GlobalPrefixManager.INSTANCE.prefix().contains(subFirmPrefix)
					|| SiteProfileUtil.lotusProxy().verification(subFirmPrefix);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public List<String> getRolePrefix(String username, String prefix, boolean remove) {
		// verify request
		if (!verification(prefix, null)) {
			return null;
		}
		// retrieve all represented roles
		List<String> samePrefixRoles = CloudAASService.INSTANCE.cache().getCaasService().getRoleService()
				.baseRoles(prefix, username, remove);
		List<String> builderRoles = new ArrayList<>();

		// Global community roles
		if (GlobalPrefixManager.INSTANCE.prefix().cacheSize() > 0
				&& GlobalPrefixManager.INSTANCE.prefix().contains(prefix)) {
			// Firm is not registered on current machine
			if (CloudAASService.INSTANCE.cache().isRoleInherit()) {
				// Check firm role is confined
				if (!CollectionUtils.isEmpty(samePrefixRoles)) {
					// Same prefix role copy from platform
					ListUtils.copy(samePrefixRoles, builderRoles, true);
				}
			}
			// Add default role to for communicate
			String defRole = AclManager.INSTANCE.getRole("$community");
			if (!builderRoles.contains(defRole)) {
				// Community role for member inheritance
				builderRoles.add(defRole);
			}
			return builderRoles;
		}
		firmRoleBuilder(username, builderRoles, samePrefixRoles, prefix, remove);
		return builderRoles;
	}

	/**
	 * Build Region role
	 * 
	 * @param username
	 * @param builderRoles
	 * @param samePrefixRoles
	 * @param prefix
	 */
	private void firmRoleBuilder(String username, List<String> builderRoles, List<String> samePrefixRoles,
			String prefix, boolean remove) {
		// Search account information into firm profile
		final AccountBO accountBO = WebContext.INSTANCE.cache().getBean(AccountBO.class);
		final AccountDataModel accountDataModel = accountBO.loadByUserPrefix(username, prefix, "");
		if (accountDataModel != null) {
			List<String> rolesRepresent = CloudAASService.INSTANCE.cache().getCaasService().getRoleService()
					.roleAccountBuilder(accountDataModel);
			if (!CollectionUtils.isEmpty(rolesRepresent)) {
				// Copy the account roles
				ListUtils.copy(rolesRepresent, builderRoles, true);
			} else if (CloudAASService.INSTANCE.cache().isRoleInherit()) {
				// Check firm role is confined
				if (!CollectionUtils.isEmpty(samePrefixRoles)) {
					// Same prefix role copy from platform
					ListUtils.copy(samePrefixRoles, builderRoles, true);
				}
			}
			// Add default role to for communicate
			String defRole = AclManager.INSTANCE.getRole("$community");
			if (!builderRoles.contains(defRole)) {
				// Community role for member inheritance
				builderRoles.add(defRole);
			}
		} else if (!OrganizationManager.INSTANCE.memberRestricted(prefix)) {
			// Not registered site with public community
			// Add default role to for communication
			String defRole = AclManager.INSTANCE.getRole("$community");
			if (!builderRoles.contains(defRole)) {
				builderRoles.add(defRole);
			}
		}
	}

	@Override
	protected Class<SubFirmProfile> getClassConvetor() {
		return SubFirmProfile.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}

	@Override
	public void init() {
		super.ensureIndex("prefix");
		super.ensureIndex("organiId");
		super.ensureIndex("parentID");
	}
}
