/*
 * Serves a firm's directory requests by combining several LDAP managers obtained from
 * BaseLdapService. These are a global account manager, a per-domain user manager that holds firm
 * membership, a mail account manager and a mail alias manager. Most methods fetch the managers
 * they need, throw WebOSBOException when one is null, look the account up by name, and then read
 * or change the matching firm user or mailbox. createAccount and updateProfile pass account
 * changes to an LDAPSyncAccountBO, and updateProfile passes mailbox changes to an LDAPSyncEmailBO;
 * both are taken from the WebContext bean cache. Method bodies catch failures, which either become
 * WebOSBOException or, in the verify and load methods, a false, null or empty-array result.
 */
package com.inet.xportal.ldap.web.bo;

import com.inet.ldap.PageResult;
import com.inet.lotus.account.ldap.LdapAccount;
import com.inet.lotus.account.manage.ldap.LotusLdapAccountManager;
import com.inet.lotus.mail.data.search.ldap.LdapAliasSearchBean;
import com.inet.lotus.mail.ldap.LdapMailAccount;
import com.inet.lotus.mail.ldap.LdapMailAlias;
import com.inet.lotus.mail.manage.ldap.LdapMailAccountManager;
import com.inet.lotus.mail.manage.ldap.LdapMailAliasManager;
import com.inet.lotus.org.manage.ldap.LdapOrganizationManager;
import com.inet.lotus.org.permission.ldap.LdapUser;
import com.inet.lotus.org.permission.manage.ldap.LdapUserManager;
import com.inet.lotus.org.permission.manage.ldap.LdapUserSearchBean;
import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.ldap.web.core.LDAPConfigManager;
import com.inet.xportal.ldap.web.data.LDAPUserModel;
import com.inet.xportal.ldap.web.data.LdapAccountDTO;
import com.inet.xportal.ldap.web.data.LdapUserDTO;
import com.inet.xportal.ldap.web.model.LDAPAccountSearchModel;
import com.inet.xportal.ldap.web.model.LDAPSyncAccount;
import com.inet.xportal.ldap.web.model.LDAPSyncEmail;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service process idm data request/response for a firm.
 */
@Named("LdapFirmBO")
public class LdapFirmBO extends BaseLdapService {

	private static final Logger logger = LoggerFactory.getLogger(LdapFirmBO.class);

	/**
	 * Injected configuration manager, exposed through the getConfigure override; quotaEmailUpdate
	 * reads its maximum quota when no quota is given.
	 */
	@Inject
	private LDAPConfigManager ldapCfgManager;

	@Override
	protected LDAPConfigManager getConfigure() {
		return ldapCfgManager;
	}

	/**
	 * Check user credential
	 * 
	 * @param username
	 * @param password
	 * @return true/false
	 */
	public boolean matchedByUsername(String username, String password) {
		try {
			// Success means authenticate returned a string of at least one character. A null or
			// empty result gives false, and so does any thrown error, which is logged only at
			// debug level. Callers therefore see the same false for a wrong password and for an
			// unreachable directory.
			return StringUtils.hasLength(this.getLdapAuthenticateManager().authenticate(username, password));
		} catch (Throwable e) {
			logger.debug("matchedByUsername error! {}", e);
			return false;
		}
	}

	/**
	 * Find account by name.
	 * 
	 * @param name
	 * @return user
	 * @throws WebOSBOException
	 */
	public LdapAccountDTO findByName(String name) throws WebOSBOException {
		try {
			final LdapAccount ldapAccount = (LdapAccount) this.getLotusLdapAccountManager().findByName(name);
			// A missing account returns null rather than failing; only an error thrown by the
			// lookup or by ldapAccountBuilder is turned into WebOSBOException.
			if (ldapAccount == null) {
				return null;
			}
			return this.ldapAccountBuilder(ldapAccount);
		} catch (Throwable e) {
			logger.warn("findByName fail! {}", e);
			throw new WebOSBOException("findByName fail!", e);
		}
	}

	/**
	 * remove firm
	 * 
	 * @param firm
	 * @throws WebOSBOException
	 */
	public void firmDelete(String firm) throws WebOSBOException {
		try {
			LdapOrganizationManager manager = getLdapOrganizationManager();
			// The WebOSBOException thrown here is caught by the catch below and wrapped again, so
			// a caller always sees "firmDelete fail!" whatever went wrong.
			if (manager == null) {
				logger.error("Couldn't connect to LdapOrganizationManager");
				throw new WebOSBOException("Couldn't connect to LdapOrganizationManager");
			}
			manager.deleteByName(firm);
		} catch (Throwable e) {
			logger.warn("firm {} deleted fail! {}", firm, e);
			throw new WebOSBOException("firmDelete fail!", e);
		}
	}

	/**
	 * Get account profile
	 * 
	 * @param username
	 * @return the given account profile
	 * @throws WebOSBOException
	 */
	public LdapAccountDTO loadAccountProfile(String username) throws WebOSBOException {
		try {
			final LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", username);
			// The inner catch treats any lookup error as "not found", and the outer catch returns
			// null as well. So this method never throws: a missing manager, a missing account and
			// any failure all produce null.
			try {
				final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(username);
				if (ldapAccount == null) {
					return null;
				}
				return ldapAccountBuilder(ldapAccount);
			} catch (Throwable e) {
				logger.warn("User {} not found", username);
				return null;
			}
		} catch (Throwable e) {
			logger.warn("load account {} fail! {}", username, e);
			return null;
		}
	}

	/**
	 * update user avata
	 * 
	 * @param admin
	 * @param imageData
	 * @throws WebOSBOException
	 */
	public void updateAvata(String admin, byte[] imageData) throws WebOSBOException {
		try {
			LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", admin);
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(admin);
			// Only an account that exists and has a non-empty code is changed; an unknown user, or
			// one without a code, is skipped silently with no error.
			if (ldapAccount != null && StringUtils.hasLength(ldapAccount.getCode())) {
				// reset avata image
				if (imageData != null && imageData.length > 0) {
					accountManager.updatePhoto(admin, imageData);
				} else {
					accountManager.updatePhoto(admin, new byte[0]);
				}
			}
		} catch (Throwable e) {
			logger.error("updateAvata fail! {}", e);
			throw new WebOSBOException("updateAvata fail!", e);
		}
	}

	/**
	 * update user language
	 * 
	 * @param admin
	 * @param language
	 * @throws WebOSBOException
	 */
	public void updateLanguage(String admin, String language) throws WebOSBOException {
		try {
			LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", admin);
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(admin);
			// Same guard as updateAvata. The whole loaded account is written back after only its
			// language is set, and the language value is not checked, so null is stored as given.
			if (ldapAccount != null && StringUtils.hasLength(ldapAccount.getCode())) {
				ldapAccount.setLanguage(language);
				accountManager.update(ldapAccount);
			}
		} catch (Throwable e) {
			logger.error("updateLanguage fail! {}", e);
			throw new WebOSBOException("updateLanguage fail!", e);
		}
	}

	/**
	 * get the given user photo
	 * 
	 * @param admin
	 * @return the given user photo
	 * @throws WebOSBOException
	 */
	public byte[] loadAvata(String admin) throws WebOSBOException {
		// Errors here are logged only at debug level. A missing manager, an unknown account, an
		// account without a code or a failed read all fall through to the empty array at the end;
		// getPhoto's own result is returned unchanged.
		try {
			LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", admin);
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(admin);
			if (ldapAccount != null && StringUtils.hasLength(ldapAccount.getCode())) {
				return accountManager.getPhoto(admin);
			}
		} catch (Throwable e) {
			logger.debug("loadAvata fail! {}", e);
		}
		return new byte[0];
	}

	/**
	 * update user digital signature
	 * 
	 * @param admin
	 * @param certificate
	 * @throws WebOSBOException
	 */
	public void updateSignature(String admin, byte[] certificate) throws WebOSBOException {
		try {
			LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", admin);
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(admin);
			// Same existence and code guard as the photo methods; accounts that fail it are left
			// untouched without error.
			if (ldapAccount != null && StringUtils.hasLength(ldapAccount.getCode())) {
				// Null and empty certificates both reach updateCertificate as a zero-length array,
				// which clears the stored signature.
				if (certificate != null && certificate.length > 0) {
					accountManager.updateCertificate(admin, certificate);
				} else {// reset signature
					accountManager.updateCertificate(admin, new byte[0]);
				}
			}
		} catch (Throwable e) {
			logger.error("updateSignature fail! {}", e);
			throw new WebOSBOException("updateSignature fail!", e);
		}
	}

	/**
	 * get the given user digital signature
	 * 
	 * @param admin
	 * @return the given user digital signature
	 * @throws WebOSBOException
	 */
	public byte[] loadSignature(String admin) throws WebOSBOException {
		// Works like loadAvata: every failure path, including the null-manager exception caught
		// just below, ends in an empty array rather than an exception.
		try {
			LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", admin);
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(admin);
			if (ldapAccount != null && StringUtils.hasLength(ldapAccount.getCode())) {
				return accountManager.getCertificate(admin);
			}
		} catch (Throwable e) {
			logger.debug("loadSignature fail! {}", e);
		}
		return new byte[0];
	}

	/**
	 * 
	 * @param admin
	 * @param domain
	 * @param emailDomain
	 * @param password
	 * @param createEmail
	 * @return the created user profile
	 * @throws WebOSBOException
	 */
	public LDAPUserModel createAccount(BaseUserModel admin, String domain, String emailDomain, String password,
			boolean createEmail) throws WebOSBOException {
		// The domain is checked before the try block, so an empty or null domain fails at once
		// with "Bad request!" and nothing is created or looked up.
		if (!StringUtils.hasLength(domain)) {
			logger.error("Share domain of this firm is required");
			throw new WebOSBOException("Bad request!");
		}
		try {
			final LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			LdapUserManager userManager = getLdapUserManager();
			if (userManager == null) {
				logger.error("Couldn't connect to LdapUserManager");
				throw new WebOSBOException("Couldn't connect to LdapUserManager");
			}
			// A new LdapAccount is built from the admin model with no base object; its name is the
			// key used to look for an account already stored under that name.
			LdapAccount ldapAccount = this.ldapAccountBuilder(null, admin, false);
			boolean isResume = false;
			// A lookup error counts as "not found", so the insert is attempted. When an account is
			// found, the stored object replaces the built one, and the password, insert and sync
			// steps are all skipped.
			try {
				logger.debug("Find this user {} from LdapAccount", ldapAccount.getName());
				final LdapAccount existingAccount = (LdapAccount) accountManager.findByName(ldapAccount.getName());
				if (existingAccount != null) {
					logger.debug("Found this user {} from LdapAccount with code {}", existingAccount.getName(),
							existingAccount.getCode());
					isResume = true;
					ldapAccount = existingAccount;
				}
			} catch (Throwable e) {
				// NOP
			}
			// Only a newly created account gets the password and is queued for sync. The object
			// returned by insert is kept because its code is read right after.
			if (!isResume) {
				ldapAccount.setPassword(password);
				ldapAccount = accountManager.insert(ldapAccount);
				// Start LDAP account synchronization object
				final LDAPSyncAccount ldapSync = new LDAPSyncAccount(ldapAccount);
				final LDAPSyncAccountBO accountBM = (LDAPSyncAccountBO) WebContext.INSTANCE.cache()
						.getBean(LDAPSyncAccountBO.class);
				accountBM.synchAccount(ldapSync);
			}
			// admin receives the stored account's code before the firm user is built from admin,
			// so the caller's model changes as a side effect.
			admin.setCode(ldapAccount.getCode());
			final LDAPUserModel userProfile = new LDAPUserModel(ldapAccount);
			LdapUser ldapUser = new LdapUser();
			ldapUserBuilder(ldapUser, admin, false);
			// Membership uses the same resume pattern: the user is added to the domain only when
			// load returns null or throws. A user that can already be loaded under this domain is
			// not added again.
			boolean isUserFound = false;
			try {
				logger.debug("Find this user {} from LdapUser", ldapUser.getName());
				final LdapUser existingUser = userManager.load(domain, ldapUser.getName());
				isUserFound = existingUser != null;
			} catch (Throwable e) {
				// NOP
			}
			if (!isUserFound) {
				userManager.add(domain, ldapUser);
			}
			userProfile.copyOthers(ldapUser);
			// This calls the six-argument createEmail, not the four-argument public method below.
			// A null mail account just leaves the mail fields out of the profile.
			if (createEmail) {
				LdapMailAccount ldapMailAccount = this.createEmail(emailDomain, admin.getForward(), true, true, password,
						admin);
				if (ldapMailAccount != null) {
					userProfile.copyOthers(ldapMailAccount);
				}
			}
			return userProfile;
		} catch (Throwable e) {
			logger.error("createAccount fail! {}", e);
			throw new WebOSBOException("createAccount fail!", e);
		}
	}

	/**
	 * Add a existing account to a firm.
	 * 
	 * @param domain
	 * @param username
	 * @return data the user profile
	 * @throws WebOSBOException
	 */
	public LDAPUserModel addAccountToFirm(String domain, String username) throws WebOSBOException {
		try {
			LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			LdapUserManager userManager = getLdapUserManager();
			if (userManager == null) {
				logger.error("Couldn't connect to LdapUserManager");
				throw new WebOSBOException("Couldn't connect to LdapUserManager");
			}
			// Unlike createAccount, the account must already exist. A missing one raises "Bad
			// request!", which the outer catch wraps again as "addAccountToFirm fail!".
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(username);
			if (ldapAccount == null) {
				logger.error("The user {} is not found from LDAP database", username);
				throw new WebOSBOException("Bad request!");
			}
			final LDAPUserModel userProfile = new LDAPUserModel(ldapAccount);
			LdapUser user = new LdapUser();
			// The firm user is built from the profile of the stored account, not from caller
			// input, so its fields come from the directory.
			this.ldapUserBuilder(user, userProfile, false);
			boolean isUserFound = false;
			// Only Exception is caught here, so an Error thrown by load skips the add step and
			// reaches the outer catch. Any other load failure counts as "not found" and leads to
			// an add.
			try {
				logger.debug("Find this user {} from LdapUser", user.getName());
				final LdapUser existingUser = userManager.load(domain, user.getName());
				isUserFound = existingUser != null;
			} catch (Exception e) {
				// NOP
			}
			if (!isUserFound) {
				userManager.add(domain, user);
			}
			userProfile.copyOthers(user);
			return userProfile;
		} catch (Throwable e) {
			logger.error("addAccountToFirm fail! {}", e);
			throw new WebOSBOException("addAccountToFirm fail!", e);
		}
	}

	/**
	 * delete a user of a given firm
	 * 
	 * @param domain
	 * @param username
	 * @throws WebOSBOException
	 */
	public LdapUserDTO deleteAccount(String domain, String username) throws WebOSBOException {
		try {
			LdapUserManager userManager = getLdapUserManager();
			if (userManager == null) {
				logger.error("Couldn't connect to LdapUserManager");
				throw new WebOSBOException("Couldn't connect to LdapUserManager");
			}
			// The user is loaded first so its data can still be returned after deletion. When no
			// user exists, null is returned and delete is never called. Only the domain entry is
			// removed; the global account and mailbox are left alone.
			LdapUser user = userManager.load(domain, username);
			if (user == null) {
				logger.debug("The username {} was not found in {} domain", username, domain);
				return null;
			}
			userManager.delete(domain, username);
			return new LdapUserDTO(user);
		} catch (Throwable e) {
			logger.error("deleteAccount fail! {}", e);
			throw new WebOSBOException("deleteAccount fail!", e);
		}
	}

	/**
	 * Get from OpenLDAP.
	 * 
	 * @param domain
	 * @param username
	 * @return the user with given username
	 * @throws WebOSBOException
	 */
	public LDAPUserModel getUserProfile(String domain, String username) throws WebOSBOException {
		try {
			LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			// Only the global account is looked up here; ldapUserBuilder(domain, account) produces
			// the profile for the requested domain.
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(username);
			if (ldapAccount == null) {
				logger.warn("The username {} is not found in ldap system", username);
				return null;
			}
			return ldapUserBuilder(domain, ldapAccount);
		} catch (Throwable e) {
			logger.warn("getUserProfile fail! {}", e);
			throw new WebOSBOException("getUserProfile fail!", e);
		}
	}

	/**
	 * Verify if the user is in Firm
	 * 
	 * @param fname
	 * @param username
	 * @return <code>true</code> if user is found
	 */
	public boolean firmUserVerify(String fname, String username) {
		// Despite its name, this method changes data. When the account exists globally but not in
		// the firm, it adds the account to the firm and returns true. False means no manager, no
		// global account, or a failure while adding.
		try {
			final LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.warn("Couldn't connect to LotusLdapAccountManager.");
				return false;
			}
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(username);
			if (ldapAccount == null) {
				logger.debug("The username {} is not found in ldap system", username);
				return false;
			}
			final LdapUserManager userManager = this.getLdapUserManager();
			if (userManager == null) {
				logger.warn("Couldn't connect to LdapUserManager.");
				return false;
			}
			try {
				// A load error is treated like a missing user and falls through to the add step
				// below.
				final LdapUser ldapUser = userManager.load(fname, username);
				if (ldapUser != null) {
					logger.debug("Found {} user.", username);
					return true;
				}
			} catch (Throwable e) {
				// process create new account
				logger.debug("User {} is not found in firm", username);
			}
			logger.debug("Create {} account to {} firm", username, fname);
			LdapUser ldapUser = new LdapUser();
			// The new firm user is built from the global account, the same way addAccountToFirm
			// builds one.
			this.ldapUserBuilder(ldapUser, new LDAPUserModel(ldapAccount), false);
			userManager.add(fname, ldapUser);
			return true;
		} catch (Throwable e) {
			logger.warn("firmUserVerify fail! {}", e);
		}
		return false;
	}

	/**
	 * Get from mail provider
	 * 
	 * @param domain
	 * @param email
	 * @return user profile with mail box
	 * @throws WebOSBOException
	 */
	public LdapUserDTO getEmailProfile(String domain, String email) throws WebOSBOException {
		try {
			final LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			// A global account and a mailbox under the same name are both required; if either is
			// missing the result is null rather than an error.
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(email);
			if (ldapAccount == null) {
				logger.error("User {} is not found from LDAP", email);
				return null;
			}
			final LdapMailAccountManager mailManager = this.getLdapMailManager();
			if (mailManager == null) {
				logger.error("Couldn't connect to LdapMailAccountManager");
				throw new WebOSBOException("Couldn't connect to LdapMailAccountManager");
			}
			LdapMailAccount mailAcc = null;
			// Mailbox lookup errors return null, while a missing mail manager above throws;
			// callers must handle both a null result and an exception.
			try {
				mailAcc = (LdapMailAccount) mailManager.findByName(email);
				if (mailAcc == null) {
					return null;
				}
			} catch (Throwable e) {
				logger.warn("Email {} load fail: {}", email, e);
				return null;
			}
			// The DTO's base fields come from the global account; only the quota and secure ticket
			// are copied from the mailbox.
			final LdapUserDTO user = new LdapUserDTO(ldapAccount);
			user.setEmailQuota(mailAcc.getQuota());
			user.setSecureTicket(mailAcc.getSecureTicket());
			return user;
		} catch (Throwable e) {
			logger.warn("getEmailProfile fail! {}", e);
			throw new WebOSBOException("getEmailProfile fail!", e);
		}
	}

	/**
	 * Activate or deactivate the given mail account.
	 * 
	 * @param email
	 * @param active
	 * @throws WebOSBOException
	 */
	protected void activateEmail(String email, boolean active) throws WebOSBOException {
		try {
			final LdapMailAccountManager mailManager = this.getLdapMailManager();
			if (mailManager == null) {
				logger.error("Couldn't connect to LdapMailAccountManager");
				throw new WebOSBOException("Couldn't connect to LdapMailAccountManager");
			}
			// Passes straight to activeAccount; this method does not check whether the address
			// exists.
			mailManager.activeAccount(email, active);
		} catch (Throwable e) {
			logger.error("activateEmail fail! {}", e);
			throw new WebOSBOException("activateEmail fail!", e);
		}
	}

	/**
	 * 
	 * @param domain
	 * @param username
	 * @param editedUser
	 * @param imageData 1-dimensional array byte of the image
	 * @return the updated user profile
	 * @throws WebOSBOException
	 */
	public LDAPUserModel updateProfile(String domain, String username, BaseUserModel editedUser, byte[] imageData)
			throws WebOSBOException {
		try {
			final LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			// An unknown user raises "Bad request!", which the outer catch wraps as "updateProfile
			// fail!" before anything is written.
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(username);
			if (ldapAccount == null) {
				logger.error("The username {} is not found in ldap system", username);
				throw new WebOSBOException("Bad request!");
			}
			// ldapAccountBuilder receives the loaded account as its base and true as its flag; the
			// object it returns is what gets saved and synced.
			final LdapAccount existedAccount = this.ldapAccountBuilder(ldapAccount, editedUser, true);
			accountManager.update(existedAccount);
			// Start LDAP account synchronization object
			final LDAPSyncAccount ldapSync = new LDAPSyncAccount(existedAccount);
			final LDAPSyncAccountBO accountBM = (LDAPSyncAccountBO) WebContext.INSTANCE.cache()
					.getBean(LDAPSyncAccountBO.class);
			accountBM.synchAccount(ldapSync);
			// Unlike updateAvata, a null or empty image leaves the stored photo unchanged instead
			// of clearing it.
			if (imageData != null && imageData.length > 0) {
				accountManager.updatePhoto(username, imageData);
			}
			final LDAPUserModel user = new LDAPUserModel(existedAccount);
			// The firm user update is optional: with no user manager, or no user in the domain, it
			// is skipped silently. A load exception, however, aborts the method after the account
			// has already been saved and synced.
			LdapUserManager userManager = this.getLdapUserManager();
			if (userManager != null) {
				final LdapUser ldapUser = userManager.load(domain, username);
				if (ldapUser != null) {
					this.ldapUserBuilder(ldapUser, editedUser, true);
					userManager.update(domain, ldapUser);
					user.copyOthers(ldapUser);
				}
			}
			// Without a mail manager or a mailbox, the profile is returned with account and
			// firm-user data only, and no mail sync is queued.
			final LdapMailAccountManager mailManager = this.getLdapMailManager();
			if (mailManager == null) {
				return user;
			}
			LdapMailAccount mailAcc = (LdapMailAccount) mailManager.findByName(username);
			if (mailAcc == null) {
				return user;
			}
			// The mailbox is relinked to the account code, and its full name is rebuilt from the
			// edited first, middle and last names.
			mailAcc.setUserCode(existedAccount.getCode());
			mailAcc.setFullName(this.getFullname(editedUser.getFname(), editedUser.getMname(), editedUser.getLname()));
			// Forwarding follows the edited forward field: a non-empty value turns forwarding on
			// to that address, while an empty or null one turns it off and clears the address.
			if (StringUtils.hasLength(editedUser.getForward())) {
				mailAcc.setForwardAddress(editedUser.getForward());
				mailAcc.setForwardActive(true);
			} else {
				mailAcc.setForwardActive(false);
				mailAcc.setForwardAddress("");
			}
			mailManager.update(mailAcc);
			// start synch object.
			final LDAPSyncEmail ldapEmailSync = new LDAPSyncEmail();
			ldapEmailSync.setDomain(domain);
			ldapEmailSync.setEmail(mailAcc.getEmail());
			ldapEmailSync.setFullname(mailAcc.getFullName());
			final LDAPSyncEmailBO emailBO = (LDAPSyncEmailBO) WebContext.INSTANCE.cache()
					.getBean(LDAPSyncEmailBO.class);
			emailBO.synchEmail(ldapEmailSync);
			user.copyOthers(mailAcc);
			return user;
		} catch (Throwable e) {
			logger.error("updateProfile fail! {}", e);
			throw new WebOSBOException("updateProfile fail!", e);
		}
	}

	/**
	 * Create a mail box for an existing account.
	 * 
	 * @param username
	 * @param password
	 * @param domain
	 * @param forward
	 * @return the account profile
	 * @throws WebOSBOException
	 */
	public LdapUserDTO createEmail(String username, String password, String domain, String forward)
			throws WebOSBOException {
		try {
			final LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(username);
			if (ldapAccount == null) {
				logger.error("The username {} is not found in ldap system", username);
				throw new WebOSBOException("Bad request!");
			}
			// Delegates to the six-argument createEmail, wrapping the account in LdapAccountDTO.
			// The returned mail account is discarded, and the result is built from the global
			// account alone.
			this.createEmail(domain, forward, true, true, password, new LdapAccountDTO(ldapAccount));
			return new LdapUserDTO(ldapAccount);
		} catch (Throwable e) {
			logger.error("createEmail fail! {}", e);
			throw new WebOSBOException("createEmail fail!", e);
		}
	}

	/**
	 * 
	 * @param email
	 * @param password
	 * @return <code>true</code> if account with given email and password existed, <code>false</code> otherwise.
	 */
	public boolean accountEmailVerify(String email, String password) {
		// Checks run in order: account manager, global account, mail manager, mailbox, then the
		// password through matchedByUsername. Any missing step, or any thrown error, gives false.
		try {
			final LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				return false;
			}
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(email);
			if (ldapAccount == null) {
				return false;
			}
			final LdapMailAccountManager mailManager = this.getLdapMailManager();
			if (mailManager == null) {
				return false;
			}
			final LdapMailAccount account = (LdapMailAccount) mailManager.findByName(email);
			if (account == null) {
				return false;
			}
			return this.matchedByUsername(email, password);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Reset the password of the given account and its mail box
	 * 
	 * @param username
	 * @param newPassword
	 * @return the user profile
	 * @throws WebOSBOException
	 */
	public LDAPUserModel resetPassword(String username, String newPassword) throws WebOSBOException {
		try {
			final LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			LdapAccount ldapAccount;
			// The not-found WebOSBOException thrown inside this try is caught just below and
			// replaced by "Bad request!", as is any other lookup error.
			try {
				logger.debug("Find this user {} from LdapAccount", username);
				ldapAccount = (LdapAccount) accountManager.findByName(username);
				if (ldapAccount == null) {
					throw new WebOSBOException("The account " + username + " is not found");
				}
			} catch (Exception e) {
				logger.error("LdapAccount error:", e);
				throw new WebOSBOException("Bad request!");
			}
			// The account password is reset before the mailbox is touched. A mailbox failure below
			// is only logged and does not undo the account reset.
			accountManager.resetPasswordByName(username, newPassword);
			try {
				final LdapMailAccountManager mailManager = this.getLdapMailManager();
				if (mailManager != null) {
					final LdapMailAccount mailAcc = (LdapMailAccount) mailManager.findByName(username);
					if (mailAcc != null) {
						mailAcc.setUserCode(ldapAccount.getCode());
						// The mailbox stores two values, both taken from
						// getLdapValue(newPassword): one through passwordEncrypted as its
						// password, and one through TrippleDesUtil as its secure ticket.
						mailAcc.setPassword(this.passwordEncrypted(this.getLdapValue(newPassword)));
						mailAcc.setSecureTicket(TrippleDesUtil.encrypt(this.getLdapValue(newPassword)));
						mailManager.update(mailAcc);
					}
				}
			} catch (Throwable e) {
				logger.warn("Fail to remove email of {} account", username, e);
			}
			return this.ldapUserBuilder("", ldapAccount);
		} catch (Throwable e) {
			logger.error("error while delete Account from organization.", e);
			throw new WebOSBOException("error while delete Account from organization.", e);
		}
	}

	/**
	 * Change the password of the given account and its mail box
	 * 
	 * @param username
	 * @param currentPassword
	 * @param newPassword
	 * @throws WebOSBOException
	 */
	public void changePassword(String username, String currentPassword, String newPassword) throws WebOSBOException {
		try {
			final LotusLdapAccountManager accountManager = this.getLotusLdapAccountManager();
			if (accountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager.");
				throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
			}
			final LdapAccount ldapAccount = (LdapAccount) accountManager.findByName(username);
			if (ldapAccount == null) {
				logger.error("The user {} is not found from LDAP.", username);
				throw new WebOSBOException("Account is not found.");
			}
			// The current password goes through getLdapValue only, while the new one also goes
			// through passwordEncrypted before reaching the account manager.
			accountManager.changePassword(ldapAccount.getName(), this.getLdapValue(currentPassword),
					this.passwordEncrypted(this.getLdapValue(newPassword)));
			// The mailbox update mirrors resetPassword: the code is relinked, the password and
			// ticket are replaced, and failures are only logged, so the account change stands
			// either way.
			try {
				final LdapMailAccountManager mailManager = this.getLdapMailManager();
				if (mailManager != null) {
					final LdapMailAccount account = (LdapMailAccount) mailManager.findByName(username);
					if (account != null) {
						account.setUserCode(ldapAccount.getCode());
						account.setPassword(this.passwordEncrypted(this.getLdapValue(newPassword)));
						account.setSecureTicket(TrippleDesUtil.encrypt(this.getLdapValue(newPassword)));
						mailManager.update(account);
					}
				}
			} catch (Throwable e) {
				logger.warn("Fail to remove email of {} account", username, e);
			}
		} catch (Throwable e) {
			logger.error("changePassword fail! {}", e);
			throw new WebOSBOException("changePassword fail!", e);
		}
	}

	/**
	 * 
	 * @param domain
	 * @param searchModel
	 * @return the list record found
	 * @throws WebOSBOException
	 */
	public BaseSearchDTO<BaseUserDTO> search(String domain, LDAPAccountSearchModel searchModel) throws WebOSBOException {
		// setDomain runs before the try, so a null searchModel throws NullPointerException
		// directly instead of WebOSBOException. The caller's model is also changed, and its domain
		// is overwritten.
		searchModel.setDomain(domain);
		List<BaseUserDTO> result = null;
		try {
			logger.debug("LDAP Searching... ");
			result = new ArrayList<BaseUserDTO>();
			logger.debug("LDAP initiating... " + searchModel.getKeyword());
			// The search bean takes the paging token, domain, group, keyword, start and limit from
			// the model, in that order.
			final LdapUserSearchBean searchBean = this.getLdapUserSearchBean(searchModel.getToken(),
					searchModel.getDomain(), searchModel.getGroup(), searchModel.getKeyword(), searchModel.getStart(),
					searchModel.getLimit());
			LdapUserManager userManager = this.getLdapUserManager();
			if (userManager == null) {
				logger.error("Couldn't connect to LdapUserManager.");
				throw new WebOSBOException("Couldn't connect to LdapUserManager");
			}
			logger.debug("Search LdapUser from LDAP server.");
			PageResult<LdapUser> pageResult = userManager.pagination(searchBean);
			logger.debug("record found {}", pageResult);
			// A null page, or one with null or empty data, returns an empty list with total 0 and
			// a null token.
			if (pageResult == null || CollectionUtils.isEmpty(pageResult.getData())) {
				logger.debug("No record was found.");
				return new BaseSearchDTO<>(result, 0, null);
			} else {
				logger.debug("Result found {} in {}", pageResult.getSize(), pageResult);
				// Each LdapUser is wrapped in an LdapUserDTO. The total comes from
				// pageResult.getSize() and the page's token is returned alongside the list.
				for (LdapUser object : pageResult.getData()) {
					result.add(new LdapUserDTO(object));
				}
				return new BaseSearchDTO<>(result, pageResult.getSize(), pageResult.getToken());
			}
		} catch (Throwable e) {
			logger.error("search fail! {}", e);
			throw new WebOSBOException("search fail!", e);
		}
	}

	/**
	 * 
	 * @param domain
	 * @param searchModel
	 * @return the list of aliases
	 * @throws WebOSBOException
	 */
	public PageResult<LdapMailAlias> alias(String domain, LDAPAccountSearchModel searchModel) throws WebOSBOException {
		// As in search, the domain is written into the caller's model outside the try, so a null
		// model is not wrapped.
		searchModel.setDomain(domain);
		try {
			logger.debug("LDAP initiating... " + searchModel.getKeyword());
			// Argument order differs from getLdapUserSearchBean: here the keyword comes before the
			// domain.
			final LdapAliasSearchBean searchBean = getAliasSearchBean(searchModel.getToken(), searchModel.getKeyword(),
					searchModel.getDomain(), searchModel.getGroup(), searchModel.getStart(), searchModel.getLimit());
			LdapMailAliasManager aliasManager = this.getLdapMailAliasManager();
			if (aliasManager == null) {
				logger.error("Couldn't connect to LdapMailAliasManager.");
				throw new WebOSBOException("Couldn't connect to LdapMailAliasManager");
			}
			logger.debug("Search LdapUser from LDAP server.");
			// The manager's page result is returned as is, with no conversion or empty-result
			// handling, so a null from pagination reaches the caller.
			return aliasManager.pagination(searchBean);
		} catch (Throwable e) {
			logger.error("alias search fail! {}", e);
			throw new WebOSBOException("alias search fail!", e);
		}
	}

	/**
     * @param googleDomain
     * @param username
     * @param deleteAccount
     *            , ultimate delete from LDAP
     * @return
     * @throws WebOSBOException
     */
	public LdapUserDTO deleteLDAPAccount(String googleDomain, String username,
			boolean deleteAccount) throws WebOSBOException {
		try {
			LdapUserManager _ldapUserManager = getLdapUserManager();
			if (_ldapUserManager == null) {
				logger.error("Couldn't connect to LdapUserManager");
				throw new WebOSBOException(
						"Couldn't connect to LdapUserManager");
			}

			// Firm membership is removed only when the user loads. Next comes the mailbox, deleted
			// by user name, and then, when deleteAccount is true, the global account through
			// deleteByName(username, false).
			LdapUser _user = _ldapUserManager.load(googleDomain, username);
			if (_user != null) {
				_ldapUserManager.delete(googleDomain, username);
			}

			// Mailbox and account removal failures are logged and swallowed, so the method still
			// returns normally after a partial deletion.
			try {

				LdapMailAccountManager mailManager = getLdapMailManager();
				if (mailManager != null) {
					mailManager.deleteByUserName(username);
				}

			} catch (Throwable e) {
				logger.warn("Fail to remove email of {} account", username, e);
			}

			if (deleteAccount) {

				try {
					LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
					if (ldapAccountManager != null) {
						ldapAccountManager.deleteByName(username, false);
					}
				} catch (Throwable e) {
					logger.warn("Fail to remove {} account", username, e);
				}

			}
			// _user holds the user as loaded before deletion and is passed to LdapUserDTO even
			// when load returned null.
			return new LdapUserDTO(_user);
		} catch (Exception e) {
			logger.error("error while delete Account from organization.", e);
			throw new WebOSBOException("error while delete Account from organization.", e);
		}

	}

	/**
	 * Sets a mailbox quota. An empty or null quota falls back to the configured maximum; for
	 * example, a quota of "" stores getConfigure().getMaxQuota(). The global account and the mail
	 * manager are both required, and a missing mailbox returns null without error.
	 */
	public LdapUserDTO quotaEmailUpdate(String username, String quota)
			throws WebOSBOException {
		try {

			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}

			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null) {
				logger.error("The username {} is not found in ldap system",
						username);
				throw new WebOSBOException("Bad request!");
			}

			LdapMailAccountManager mailManager = getLdapMailManager();
			if (mailManager == null) {
				logger.error("Couldn't connect to LdapMailAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LdapMailAccountManager");
			}

			LdapMailAccount mAccount = (LdapMailAccount) mailManager
					.findByName(username);
			if (mAccount != null) {
				// The quota string is stored as given, with no parsing or range check; only
				// emptiness decides whether the configured maximum replaces it.
				mAccount
						.setQuota(StringUtils.hasLength(quota) ? quota
								: getConfigure().getMaxQuota());
				mailManager.update(mAccount);

				// The returned DTO is built from the global account, not the mailbox, so it does
				// not come from the updated mail entry.
				return new LdapUserDTO(account);
			}

			return null;
		} catch (Throwable e) {
			logger.error("createEmail fail! {}", e);
			throw new WebOSBOException("createEmail fail!", e);
		}
	}
}
