/*
 * Resolves which sub-firm a user works in and forwards organization, department, member, email and
 * SMS queries to the management proxy from FirmServiceUtil.proxyMngm(). Firm lookup tries the
 * injected SubFirmProfileBO first and falls back to the proxy. loadSubfirm caches the chosen
 * profile in the HTTP session under firmSessionKey(organId), and departments caches
 * per-organization department maps in the session too. Most proxy wrappers build headers with
 * FirmServiceUtil.headerBuilder and the organ id with getOrganId. When the proxy throws, they
 * return an empty object, false or an error NotifyResult, so callers get a value rather than an
 * exception.
 */
package com.inet.xportal.module.web.plugin;

import com.inet.xportal.module.web.api.MngmFactory;
import com.inet.xportal.module.web.cache.FirmMemberManager;
import com.inet.xportal.module.web.model.DepartmentLevel;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.data.SignatureDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.SecurityUtil;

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

@Named("PluginFirmUtilBO")
public class PluginFirmUtilBO {

	private static final Logger logger = LoggerFactory.getLogger(PluginFirmUtilBO.class);

	@Inject
	private SubFirmProfileBO subfirmBO;

	/**
	 * Looked up through FirmServiceUtil on every call; each proxy-backed method below goes through
	 * it, so a throw here lands in their catch blocks.
	 */
	public MngmFactory proxyMngm() throws Exception {
		return FirmServiceUtil.proxyMngm();
	}

	/**
	 * Picks the URI prefix in priority order. First comes the first entry of
	 * AccountBO.contextPrefix(firstPageContext) that subfirmBO.prefixVerify accepts, then the
	 * proxy organization's uriPrefix, then FirmServiceUtil.getFirmPrefix. Without a
	 * firstPageContext the prefix-list step is skipped and the proxy is asked by organ id only.
	 */
	public String userFirmContext(SiteDataModel siteDataModel, SubFirmProfile subFirmProfile, String firstPageContext) {
		if (StringUtils.hasLength(firstPageContext)) {
			List<String> prefixContextList = WebContext.INSTANCE.cache().getBean(AccountBO.class)
					.contextPrefix(firstPageContext);
			if (!CollectionUtils.isEmpty(prefixContextList)) {
				for (String prefix : prefixContextList) {
					if (subfirmBO.prefixVerify(prefix)) {
						return prefix;
					}
				}
			}
			// A proxy exception or an empty uriPrefix falls through to the getFirmPrefix default
			// at the end.
			try {
				FirmInformation firmInformation = proxyMngm().organization(siteDataModel,
						FirmServiceUtil.getOrganId(siteDataModel, subFirmProfile), firstPageContext);
				if (firmInformation != null && StringUtils.hasLength(firmInformation.getUriPrefix())) {
					return firmInformation.getUriPrefix();
				}
			} catch (Exception e) {
			}
		} else {
			try {
				FirmInformation firmInformation = proxyMngm().organization(siteDataModel,
						FirmServiceUtil.getOrganId(siteDataModel, subFirmProfile));
				if (firmInformation != null && StringUtils.hasLength(firmInformation.getUriPrefix())) {
					return firmInformation.getUriPrefix();
				}
			} catch (Exception e) {
			}
		}
		return FirmServiceUtil.getFirmPrefix(siteDataModel, subFirmProfile);
	}

	public SubFirmProfile loadSubfirm(String organId, String firstPageContext, String username,
			AbstractBaseAction action, Map<String, Object> dynamicParam) throws WebOSBOException {
		// Same lookup with no SiteDataModel.
		return loadSubfirm(null, organId, firstPageContext, username, action, dynamicParam);
	}

	/**
	 * The session serves as a cache only when a username is set, firstPageContext is empty and a
	 * request exists. Example: username "u", no firstPageContext and nothing in the session: the
	 * profile is loaded through loadSubFirmProfile, reset becomes true, and the result is stored
	 * under the session key, so the next call reads it back. With a firstPageContext the session
	 * is neither read nor written.
	 */
	public SubFirmProfile loadSubfirm(SiteDataModel siteDataModel, String organId, String firstPageContext,
			String username, AbstractBaseAction action, Map<String, Object> dynamicParam) throws WebOSBOException {
		Object subFirm = null;
		String sessionKey = HttpRequestUtil.firmSessionKey(organId);
		if (StringUtils.hasLength(username) && !StringUtils.hasLength(firstPageContext)
				&& action.getHttpServletRequest() != null) {
			subFirm = action.getHttpServletRequest().getSession().getAttribute(sessionKey);
		}
		SubFirmProfile subFirmProfile = null;
		boolean reset = false;

		if (subFirm == null || StringUtils.hasLength(firstPageContext)) {
			subFirmProfile = loadSubFirmProfile(siteDataModel, organId, username, firstPageContext);
			logger.debug("loadSubFirmProfile : {}", subFirmProfile);
			// reset repeats the condition that allowed the session read, so only calls eligible
			// for caching write back.
			reset = StringUtils.hasLength(username) && !StringUtils.hasLength(firstPageContext)
					&& action.getHttpServletRequest() != null;
		} else {
			// a cached profile without organization marks a firm that was not found
			if (subFirm != null && StringUtils.hasLength(((SubFirmProfile) subFirm).getOrganiId())) {
				subFirmProfile = (SubFirmProfile) subFirm;
			}
		}
		// Runs after every fresh load in the cacheable case, replacing any earlier entry; a null
		// result is stored as a blank profile, so later calls return null without loading again.
		if (reset) {
			// 将用户常用的公司 put到session
			action.getHttpServletRequest().getSession()
					.setAttribute(sessionKey, subFirmProfile != null ? subFirmProfile : new SubFirmProfile());
		}
		return subFirmProfile;
	}

	public SubFirmProfile loadSubFirmProfile(String organId, String username, String firstPageContext) {
		return loadSubFirmProfile(null, organId, username, firstPageContext);
	}

	/**
	 * When the cache reports organId as a local context, the profile comes only from the proxy and
	 * only if firstPageContext is given; otherwise null is returned. For other organ ids the
	 * member lookup in subfirmBO runs first and loadOrganization is the fallback.
	 */
	public SubFirmProfile loadSubFirmProfile(SiteDataModel siteDataModel, String organId, String username,
			String firstPageContext) {
		SubFirmProfile subFirmProfile = null;

		boolean isLocal = WebContext.INSTANCE.cache().localContext(organId);
		if (isLocal) {
			if (StringUtils.hasLength(firstPageContext)) {

				try {
					FirmInformation firmInformation = proxyMngm().organization(siteDataModel, firstPageContext);
					// Returns null directly; a proxy exception is logged and also leaves null.
					if (firmInformation == null) {
						return null;
					}
					subFirmProfile = FirmServiceUtil.copy2Subfirm(firmInformation);
				} catch (Exception e) {
					logger.debug("Proxy load fail.", e);
				}

			}
			return subFirmProfile;
		}
		/**
		 * 1.验证组织编码是否在本地局部
		 */
		subFirmProfile = subfirmBO.loadByMember(organId, username);

		logger.debug("Firm context {} with local firm : {}", organId, subFirmProfile);
		if (subFirmProfile == null) {
			/**
			 * 验证账户是否归属于本组织架构
			 */
			FirmInformation firmInformation = loadOrganization(siteDataModel, firstPageContext, username, organId);
			logger.debug("loadOrganization : {}", firmInformation);
			// The uuid test rejects the blank FirmInformation that loadOrganization returns on
			// failure.
			if (firmInformation != null && StringUtils.hasLength(firmInformation.getUuid())) {
				subFirmProfile = FirmServiceUtil.copy2Subfirm(firmInformation);
				logger.debug("Firm from oaganization: {}", subFirmProfile);
			}
		}
		return subFirmProfile;
	}

	public FirmInformation loadOrganization(String firstPageContext, String username, String organId) {
		return loadOrganization(null, firstPageContext, username, organId);
	}

	/**
	 * On any proxy exception returns a blank FirmInformation rather than null; callers tell it
	 * apart by its empty uuid.
	 */
	public FirmInformation loadOrganization(SiteDataModel siteDataModel, String firstPageContext, String username,
			String organId) {
		try {
			logger.debug("proxyMngm().userFirm: {} - {}", organId, firstPageContext);
			return proxyMngm().userFirm(siteDataModel, username, organId, firstPageContext);
		} catch (Exception e) {
			return new FirmInformation();
		}
	}

	/**
	 * Any failure yields an empty SignatureDTO.
	 */
	public SignatureDTO firmSignature(SiteDataModel siteDataModel, SubFirmProfile subFirmProfile, String userAccount) {
		try {
			logger.debug("proxyMngm().firmSignature: {} ", userAccount);
			return proxyMngm().firmSignature(siteDataModel,
					FirmServiceUtil.getOrganId(siteDataModel, subFirmProfile), userAccount);
		} catch (Exception e) {
			return new SignatureDTO();
		}
	}

	/**
	 * Merges local sub-firms for the user with those from the proxy. Local entries come first, and
	 * a proxy entry is skipped when the list already contains an equal SubFirmProfile by equals. A
	 * proxy failure leaves just the local list, and the result is never null.
	 */
	public List<SubFirmProfile> firmAvaliable(String username) {
		List<SubFirmProfile> subFirmProfiles = new ArrayList<SubFirmProfile>();
		SearchDTO<SubFirmProfile> searchDTO = subfirmBO.queryByUsername(username);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			subFirmProfiles.addAll(searchDTO.getItems());
		}
		try {
			SearchDTO<FirmInformation> searchFirm = proxyMngm().firmAvailable(username);
			if (searchFirm != null && searchFirm.getTotal() > 0) {
				for (FirmInformation firmInformation : searchFirm.getItems()) {
					SubFirmProfile subFirmProfile = FirmServiceUtil.copy2Subfirm(firmInformation);
					if (subFirmProfile != null && !subFirmProfiles.contains(subFirmProfile)) {
						subFirmProfiles.add(subFirmProfile);
					}
				}
			}
		} catch (Exception e) {
		}
		return subFirmProfiles;
	}

	public SearchDTO<DepartmentLevel> departList(SiteDataModel siteDataModel, FirmProfileDTO firmProfile,
			String lastCode) {
		try {
			// lastCode goes to the proxy unchanged; failures give an empty SearchDTO.
			return proxyMngm().departList(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null),
							FirmServiceUtil.getOrganId(siteDataModel, firmProfile),
							lastCode);
		} catch (Exception e) {
			return new SearchDTO<DepartmentLevel>();
		}
	}

	public boolean firmMember(SiteDataModel siteDataModel, FirmProfileDTO firmProfile, String account) {
		// Builds headers and organ id from the profile, then delegates to the header-based
		// overload.
		return firmMember(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null),
				FirmServiceUtil.getOrganId(siteDataModel, firmProfile), account);
	}

	public boolean firmMember(String firstPageContext, String account) {
		// Passes null headers, so firstPageContext alone identifies the organization.
		return firmMember(null, firstPageContext, account);
	}

	public boolean firmMember(Map<String, String> headerBuilder, String firstPageContext, String account) {
		try {
			// Any exception counts as not a member.
			return proxyMngm().firmMember(headerBuilder, firstPageContext, account);
		} catch (Exception e) {
			return false;
		}
	}

	public SearchDTO<FirmAccount> firmAccount(SiteDataModel siteDataModel, FirmProfileDTO firmProfile, String account,
			int offset, int total) {
		try {
			// offset and total are passed before account, matching the proxy's parameter order.
			return proxyMngm().firmAccount(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null),
					FirmServiceUtil.getOrganId(siteDataModel, firmProfile), offset, total, account);
		} catch (Exception e) {
			return new SearchDTO<FirmAccount>();
		}
	}

	public SearchDTO<FirmAccount> departMembers(SiteDataModel siteDataModel, FirmProfileDTO firmProfile,
			List<String> departmentCode) {
		try {
			return proxyMngm().departMembers(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null),
					FirmServiceUtil.getOrganId(siteDataModel, firmProfile), departmentCode);
		} catch (Exception e) {
			return new SearchDTO<FirmAccount>();
		}
	}

	public List<String> memberList(SiteDataModel siteDataModel, FirmProfileDTO firmProfile, List<String> members) {
		try {
			// Unlike the other wrappers, sends no organ id; the headers carry the firm context.
			return proxyMngm().memberList(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null), members);
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	public DepartmentLevel departLoad(SiteDataModel siteDataModel, FirmProfileDTO firmProfile, String departCode) {
		try {
			return proxyMngm().departLoad(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null),
							FirmServiceUtil.getOrganId(siteDataModel, firmProfile), departCode);
		} catch (Exception e) {
			return new DepartmentLevel();
		}
	}

	public SearchDTO<DepartmentLevel> alias(SiteDataModel siteDataModel, FirmProfileDTO firmProfile) {
		try {
			return proxyMngm().alias(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null),
					FirmServiceUtil.getOrganId(siteDataModel, firmProfile));
		} catch (Exception e) {
			return new SearchDTO<DepartmentLevel>();
		}
	}

	public Map<String, String> listAll(SiteDataModel siteDataModel, FirmProfileDTO firmProfile) {
		// Reads the FirmMemberManager departments cache keyed by organ id, with no proxy call.
		return FirmMemberManager.INSTANCE.departments().getItem(FirmServiceUtil.getOrganId(siteDataModel, firmProfile));
	}

	/**
	 * Returns an empty map for external users, for the collaboration firm prefix and when username
	 * is empty. Otherwise the map is read from the session under "__department_level__" plus the
	 * organ id, or loaded through listAll and stored there when non-null. On that load path a null
	 * from listAll is returned as null.
	 */
	public Map<String, String> departments(SiteDataModel siteDataModel, SubFirmProfile subFirmProfile, String username,
			AbstractBaseAction action) {
		Object dpts = null;
		if (StringUtils.hasLength(username)) {
			if (SecurityUtil.externalUser()) {
				return new HashMap<>();
			}
			// Compared with action.getFirmPrefix(), so the result depends on the firm the action
			// is currently serving.
			if (ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(action.getFirmPrefix())) {
				return new HashMap<>();
			}
			String departmentSessionKey = "__department_level__"
					+ FirmServiceUtil.getOrganId(siteDataModel, subFirmProfile);
			if (action.getHttpServletRequest() != null) {
				dpts = action.getHttpServletRequest().getSession().getAttribute(departmentSessionKey);
			}
			if (dpts == null) {
				dpts = listAll(siteDataModel, subFirmProfile);
				if (dpts != null && action.getHttpServletRequest() != null) {
					action.getHttpServletRequest().getSession().setAttribute(departmentSessionKey, dpts);
				}
				return (Map<String, String>) dpts;
			}
		}

		return dpts == null ? new HashMap<String, String>() : (Map<String, String>) dpts;
	}

	/**
	 * With a username, asks SiteProfileUtil.lotusProxy() for that member's departments; without
	 * one, returns every department from listAll.
	 */
	public Map<String, String> listByMember(SiteDataModel siteDataModel, FirmProfileDTO firmProfile, String username) {
		Map<String, String> dpts = null;
		if (StringUtils.hasLength(username)) {
			dpts = SiteProfileUtil.lotusProxy().department(FirmServiceUtil.getOrganId(siteDataModel, firmProfile),
					username);
		} else {
			dpts = listAll(siteDataModel, firmProfile);
		}
		return dpts;
	}

	public SearchDTO<FirmAccount> emailAlias(SiteDataModel siteDataModel, FirmProfileDTO firmProfile, String account,
			int offset, int total) {
		try {
			return proxyMngm().emailAlias(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null),
					FirmServiceUtil.getOrganId(siteDataModel, firmProfile), offset, total, account);
		} catch (Exception e) {
			return new SearchDTO<FirmAccount>();
		}
	}

	public SearchDTO<FirmAccount> firmEmail(SiteDataModel siteDataModel, FirmProfileDTO firmProfile, String account,
			int offset, int total) {
		try {
			return proxyMngm().firmEmail(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null),
					FirmServiceUtil.getOrganId(siteDataModel, firmProfile), offset, total, account);
		} catch (Exception e) {
			return new SearchDTO<FirmAccount>();
		}
	}

	/**
	 * Unlike firmEmail, passes firstPageContext as the organization argument instead of the
	 * resolved organ id.
	 */
	public SearchDTO<FirmAccount> globalEmail(SiteDataModel siteDataModel, FirmProfileDTO firmProfile, String firstPageContext,
			String account, int offset, int total) {
		try {
			return proxyMngm().firmEmail(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null), firstPageContext, offset, total,
					account);
		} catch (Exception e) {
			return new SearchDTO<FirmAccount>();
		}
	}

	/**
	 * On failure returns a NotifyResult with an empty first field and the exception message.
	 */
	public NotifyResult notifySMS(SiteDataModel siteDataModel, FirmProfileDTO firmProfile, String contentJson, AckMessageImpl ackMessage) {
		try {
			return proxyMngm().notifySMS(FirmServiceUtil.headerBuilder(siteDataModel, firmProfile, null),
					FirmServiceUtil.getOrganId(siteDataModel, firmProfile), contentJson, ackMessage);
		} catch (Exception e) {
			return new NotifyResult("", e.getMessage());
		}
	}
}
