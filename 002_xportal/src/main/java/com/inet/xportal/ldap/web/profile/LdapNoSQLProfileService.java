/*
 * Layers a local NoSQL account store (UserSimpleBO) over the LDAP-backed profile service it
 * extends. Most methods first ask accountBO whether the username exists there and, if so, serve or
 * update the local record; otherwise they fall through to the superclass. search runs the other
 * way round: it tries the superclass first and queries the local store only when that finds
 * nothing. Local accounts created without a password get an empty one, and passwords set later are
 * hashed through SecurityUtil.getMD5Password.
 */
package com.inet.xportal.ldap.web.profile;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.UserSimpleBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.UserSimpleModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public class LdapNoSQLProfileService extends LdapUserProfileService{
	
	/**
	 * Resolved from the web context cache when the instance is built, so the bean must already be
	 * available at construction.
	 */
	private final UserSimpleBO accountBO = WebContext.INSTANCE.cache().getBean(UserSimpleBO.class);
	
	@Override
	public boolean externalAccount(String username) {
		if(super.existsAccount(username)) {
			return false;
		}
		return accountBO.existsUsername(username);
	}
	
	@Override
	public boolean existsAccount(String username) {
		if(accountBO.existsUsername(username)) {
			return true;
		}
		return super.existsAccount(username);
	}
	
	@Override
	public boolean userActivated(String orgID, String userDomain, String username) {
		if(accountBO.existsUsername(username)) {
			return true;
		}
		return super.userActivated(orgID, userDomain, username);
	}

	@Override
	public boolean resetPassword(String orgID, String email, String password) throws Exception {
		// Returns false when reset is disabled in the loader configuration or the new password is
		// empty. Names for which externalUsername is true also get false, and because that check
		// comes first they never reach the superclass.
		if(!ConfigureLoader.INSTANCE.resetpass() || !StringUtils.hasLength(password)) {
			return false;
		}
		if(accountBO.externalUsername(email)) {
			return false;
		} else if(accountBO.existsUsername(email)) {
			UserSimpleModel simpleModel = accountBO.loadByUser(email);
			simpleModel.setPassword(SecurityUtil.getMD5Password(password));
			accountBO.update(simpleModel.getUuid(), simpleModel);
			return true;
		}
		return super.resetPassword(orgID, email, password);
	}

	@Override
	public void changePassword(String orgID, String groupID, String email, String oldPassword, String newPassword) throws Exception {
		// A local password changes only when the new one is non-empty, the account is not external
		// and the old password matches. A wrong old password throws BusinessException; otherwise
		// the method ends with no change.
		if(accountBO.existsUsername(email)) {
			if(StringUtils.hasLength(newPassword) && !accountBO.externalUsername(email) && accountBO.matchedByUsername(email, oldPassword)){
				UserSimpleModel simpleModel = accountBO.loadByUser(email);
				simpleModel.setPassword(SecurityUtil.getMD5Password(newPassword));
				accountBO.update(simpleModel.getUuid(), simpleModel);
			} else if(!accountBO.matchedByUsername(email, oldPassword)) {
				throw new BusinessException("The old password is not correct!");
			}
		} else {
			super.changePassword(orgID, groupID, email, oldPassword, newPassword);
		}
	}

	@Override
	public BaseUserModel createAccount(BaseUserModel baseUser, String ldapFormat, String groupID, String orgID, String password, boolean ldap) {
		// An existing profile, local or from the superclass, wins and a copy of it is returned
		// with nothing created. With a password the account goes to the superclass; without one it
		// is stored locally with an empty password.
		if(baseUser==null || !StringUtils.hasLength(baseUser.getUsername())) {
			return null;
		}
		BaseAccountDTO accountDTO = loadAccountProfile(baseUser.getUsername()); 
		if(accountDTO!=null && StringUtils.hasLength(accountDTO.getUsername())) {
			BaseUserModel baseUserDefault = new BaseUserModel();
			baseUserDefault.copy(accountDTO);
			return baseUserDefault;
		} else if(StringUtils.hasLength(password)) {
			return super.createAccount(baseUser, ldapFormat, groupID, orgID, password, ldap);
		}
		UserSimpleModel simpleModel = new UserSimpleModel();
		simpleModel.copy(baseUser);
		simpleModel.setPassword("");
		accountBO.add(simpleModel);
		return simpleModel;
	}

	@Override
	public BaseUserDTO deleteAccount(String orgID, String groupID, String username, boolean seriously, boolean external) {
		// A local account is deleted only when external is true; with external false, or when the
		// delete finds nothing, null is returned and the superclass is not consulted.
		if(accountBO.existsUsername(username)) {
			if(external) {
				UserSimpleModel simpleModel = accountBO.deletByUserName(username);
				if(simpleModel!=null) {
					return simpleModel.toUserDTO();
				}
			}
		} else {
			return super.deleteAccount(orgID, groupID, username, seriously, external);
		}
		return null;
	}

	@Override
	public BaseAccountDTO findByName(String email) {
		if(accountBO.existsUsername(email)) {
			return accountBO.loadByUser(email);
		}
		return super.findByName(email);
	}

	@Override
	public BaseAccountDTO loadAccountProfile(String email) {
		if(accountBO.existsUsername(email)) {
			return accountBO.loadByUser(email);
		}
		return super.loadAccountProfile(email);
	}

	@Override
	public BaseUserModel getUserProfile(String orgID, String groupID, String usercode) {
		if(accountBO.existsUsername(usercode)) {
			return accountBO.loadByUser(usercode);
		}
		return super.getUserProfile(orgID, groupID, usercode);
	}

	@Override
	public byte[] loadAvata(String usercode) {
		if(accountBO.existsUsername(usercode)) {
			return accountBO.loadAvata(usercode);
		}
		return super.loadAvata(usercode);
	}

	@Override
	public byte[] loadSignature(String usercode) {
		if(accountBO.existsUsername(usercode)) {
			return accountBO.loadSignature(usercode);
		}
		return super.loadSignature(usercode);
	}

	@Override
	public boolean matchedByUsername(String username, String password) {
		if(accountBO.existsUsername(username)) {
			return accountBO.matchedByUsername(username, password);
		}
		return super.matchedByUsername(username, password);
	}

	@Override
	public BaseSearchDTO<BaseUserDTO> search(String orgID, String groupID, Map<String, Object> params) {
		// Superclass results win as soon as their total is above zero; the local store is searched
		// only on null or an empty total.
		BaseSearchDTO<BaseUserDTO> searchDTO = super.search(orgID, groupID, params);
		if(searchDTO!=null && searchDTO.getTotal() > 0) {
			return searchDTO;
		}
		String search = XParamUtils.getString("keyword", params); 
		final Query query = new QueryImpl().order("fullname");
    	if(StringUtils.hasLength(search)) {
    		// The keyword matches either fullname or username through like, and results are
    		// ordered by fullname.
    		query.and(new Criteria[]{query.or(new Criteria[]{(Criteria) query.criteria("fullname").like(search), (Criteria) query.criteria("username").like(search)})});
    	}
        // Page size defaults to 25 and page number to 0, so the offset is size times page, e.g.
        // page 2 at size 25 starts at 50; a size of zero or less sets no limit.
        int itemsPerPage = XParamUtils.getPageSize(params, 25);
        if(itemsPerPage > 0) {
        	query.limit(itemsPerPage);
        }
        int firstResult = itemsPerPage * XParamUtils.getPageNumber(params, 0);
        if(firstResult >= 0) {
            query.offset(firstResult);
        }
		SearchDTO<BaseUserDTO> userList = accountBO.query((QueryImpl)query, BaseUserDTO.class);
		if(userList!=null && userList.getTotal() > 0) {
			return new BaseSearchDTO<BaseUserDTO>(userList.getItems(), userList.getTotal(), StringUtils.EMPTY_STRING);
		}
		return new BaseSearchDTO<BaseUserDTO>(new ArrayList<>(), 0, StringUtils.EMPTY_STRING);
	}

	@Override
	public void updateAvata(String usercode, byte[] binaryData) {
		// Null or empty image data is ignored in both stores, and updateSignature does the same.
		if(binaryData != null && binaryData.length > 0) {
			if(accountBO.existsUsername(usercode)) {
				accountBO.updateAvata(usercode, binaryData);
			} else {
				super.updateAvata(usercode, binaryData);
			}
		}
	}

	@Override
	public void updateLanguage(String usercode, String language) {
		if(accountBO.existsUsername(usercode)) {
			UserSimpleModel simpleModel = accountBO.loadByUser(usercode);
			simpleModel.setLanguage(language);
			accountBO.update(simpleModel.getUuid(), simpleModel);
		} else {
			super.updateLanguage(usercode, language);
		}
	}

	@Override
	public BaseUserModel updateProfile(String orgID, String groupID, String usercode, BaseUserModel baseUser, byte[] binaryData) {
		// The profile copy and the avatar update are independent, so either may be skipped, and
		// the loaded record is returned even when nothing changed.
		if(accountBO.existsUsername(usercode)) {
			UserSimpleModel simpleModel = accountBO.loadByUser(usercode);
			if(baseUser != null) {
				simpleModel.copy(baseUser);
				accountBO.update(simpleModel.getUuid(), simpleModel);
			}
			if(binaryData != null && binaryData.length > 0) {
				accountBO.updateAvata(usercode, binaryData);
			}
			return simpleModel;
		}
		return super.updateProfile(orgID, groupID, usercode, baseUser, binaryData);
	}

	@Override
	public void updateSignature(String usercode, byte[] binaryData) {
		if(binaryData != null && binaryData.length > 0) {
			if(accountBO.existsUsername(usercode)) {
				accountBO.updateSignature(usercode, binaryData);
			} else {
				super.updateSignature(usercode, binaryData);
			}
		}
	}
}
