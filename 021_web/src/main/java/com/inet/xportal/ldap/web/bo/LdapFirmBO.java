/*
 * Manages firm users kept in LDAP at three levels, through managers supplied by BaseLdapService: a
 * global account found by name, a per-domain user record added to a firm (googleDomain or
 * firmName), and an optional mail account with its quota, forward and password. Most methods
 * follow one pattern: fetch the manager they need, raise WebOSBOException when it is null, look up
 * the global account by username, act on it, then bring the domain and mail records in step. Any
 * Throwable in that flow is logged and wrapped into a WebOSBOException. Some methods instead
 * return false, null or an empty array, so a caller cannot tell a failure from "not found".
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
 * Registered for injection under the name "LdapFirmBO".
 */
@Named("LdapFirmBO")
public class LdapFirmBO extends BaseLdapService {

	private static final Logger logger = LoggerFactory
			.getLogger(LdapFirmBO.class);

	/**
	 * Configuration handed back through getConfigure(); quotaEmailUpdate reads the default maximum
	 * mail quota from it.
	 */
	@Inject
	private LDAPConfigManager ldapCfgManager;

	@Override
	protected LDAPConfigManager getConfigure() {
		return ldapCfgManager;
	}

	/**
	 * Credentials count as valid only when authenticate returns a non-empty token. A wrong
	 * password, a missing user or a connection error all end in the catch and give false, logged
	 * only at debug level.
	 */
	public boolean matchedByUsername(String username, String pwd) {
		try {
			String token = getLdapAuthenticateManager().authenticate(username, pwd);
			return StringUtils.hasLength(token);

		} catch (Throwable e) {
			logger.debug("matchedByUsername error! {}", e);
		}
		return false;
	}

	/******************** Firm Profile ********************/

	public LdapAccountDTO findByName(String name) throws WebOSBOException {
		// Returns null for an unknown name. Any lookup failure, including an object that is not an
		// LdapAccount, is wrapped into WebOSBOException.
		try {

			LdapAccount account = (LdapAccount) getLotusLdapAccountManager()
					.findByName(name);

			if (account == null) {
				return null;
			}

			return ldapAccountBuilder(account);
		} catch (Throwable e) {
			logger.warn("findByName fail! {}", e);
			throw new WebOSBOException("findByName fail!", e);
		}
	}

	public void firmDelete(String firmName) throws WebOSBOException {
		// The WebOSBOException thrown for a null manager is itself caught below and rewrapped as
		// "firmDelete fail!" with the first exception as its cause. The other methods here follow
		// the same pattern.
		try {
			LdapOrganizationManager ldapOrgManager = getLdapOrganizationManager();
			if (ldapOrgManager == null) {
				logger.error("Couldn't connect to LdapOrganizationManager");
				throw new WebOSBOException(
						"Couldn't connect to LdapOrganizationManager");
			}
			ldapOrgManager.deleteByName(firmName);
		} catch (Throwable e) {
			logger.warn("firm {} deleted fail! {}", firmName, e);
			throw new WebOSBOException("firmDelete fail!", e);
		}

	}

	/******************** Account Profile ********************/

	public LdapAccountDTO loadAccountProfile(String username)
			throws WebOSBOException {
		// Never throws in practice: the inner catch turns a failed lookup into null, and the outer
		// catch turns a null manager into null as well. Callers get null for "no such user" and
		// for "LDAP unavailable" alike.
		try {

			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", username);
			try {
				LdapAccount account = (LdapAccount) ldapAccountManager
						.findByName(username);
				if (account == null) {
					return null;
				}
				return ldapAccountBuilder(account);
			} catch (Throwable e) {
				logger.warn("User {} not found", username);
				return null;
			}

		} catch (Throwable e) {
			logger.warn("load account {} fail! {}", username, e);
			return null;
		}
	}

	public void updateAvata(String username, byte[] photo)
			throws WebOSBOException {
		// Does nothing when the account is missing or has no code, so only accounts that already
		// carry a code get a photo.
		try {

			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", username);
			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null || !StringUtils.hasLength(account.getCode())) {
				return;
			}
			// A null or zero-length photo writes an empty array, which clears the stored photo
			// instead of skipping the update.
			if (photo != null && photo.length > 0) {
				ldapAccountManager.updatePhoto(username, photo);
			} else {
				ldapAccountManager.updatePhoto(username, new byte[0]);
			}

		} catch (Throwable e) {
			logger.error("updateAvata fail! {}", e);
			throw new WebOSBOException("updateAvata fail!", e);
		}
	}

	public void updateLanguage(String username, String language)
			throws WebOSBOException {
		// Changes only the language on the loaded account, then writes the whole account object
		// back through update.
		try {

			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", username);
			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null || !StringUtils.hasLength(account.getCode())) {
				return;
			}
			account.setLanguage(language);
			ldapAccountManager.update(account);

		} catch (Throwable e) {
			logger.error("updateLanguage fail! {}", e);
			throw new WebOSBOException("updateLanguage fail!", e);
		}
	}

	public byte[] loadAvata(String username) throws WebOSBOException {
		// Falls back to an empty array when the account is missing, has no code, or the lookup
		// throws. Errors are logged only at debug level.
		try {

			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", username);
			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null || !StringUtils.hasLength(account.getCode())) {
				return new byte[0];
			}
			return ldapAccountManager.getPhoto(username);
		} catch (Throwable e) {
			logger.debug("loadAvata fail! {}", e);
		}
		return new byte[0];
	}

	public void updateSignature(String username, byte[] certificate)
			throws WebOSBOException {
		// Same flow as updateAvata, but on the certificate attribute: a null or empty certificate
		// is stored as an empty array.
		try {

			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", username);
			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null || !StringUtils.hasLength(account.getCode())) {
				return;
			}
			if (certificate != null && certificate.length > 0) {
				ldapAccountManager.updateCertificate(username, certificate);
			} else {
				ldapAccountManager.updateCertificate(username, new byte[0]);
			}

		} catch (Throwable e) {
			logger.error("updateSignature fail! {}", e);
			throw new WebOSBOException("updateSignature fail!", e);
		}
	}

	public byte[] loadSignature(String username) throws WebOSBOException {
		// Mirrors loadAvata for the certificate: an unknown account, a missing code or a failure
		// all give an empty array.
		try {

			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}
			logger.debug("Find this user {} from LdapAccount", username);
			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null || !StringUtils.hasLength(account.getCode())) {
				return new byte[0];
			}
			return ldapAccountManager.getCertificate(username);
		} catch (Throwable e) {
			logger.debug("loadSignature fail! {}", e);
		}
		return new byte[0];
	}

	/******************** Firm User ********************/

	public LDAPUserModel createAccount(BaseUserModel userModel,
			String googleDomain, String emailDomain, String password,
			boolean createEmail) throws WebOSBOException {

		// This check sits outside the try, so a blank domain throws "Bad request!" directly
		// instead of the wrapped "createAccount fail!".
		if (!StringUtils.hasLength(googleDomain)) {
			logger.error("Share domain of this firm is required");
			throw new WebOSBOException("Bad request!");
		}

		try {
			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}
			LdapUserManager ldapUserManager = getLdapUserManager();
			if (ldapUserManager == null) {
				logger.error("Couldn't connect to LdapUserManager");
				throw new WebOSBOException(
						"Couldn't connect to LdapUserManager");
			}

			// The account is first built from userModel only to get its name for the lookup. If a
			// stored account with that name exists, it replaces the built one, and the given
			// password is ignored for it.
			LdapAccount account = ldapAccountBuilder(null, userModel, false);
			boolean isAccount = false;
			try {
				logger.debug("Find this user {} from LdapAccount",
						account.getName());
				LdapAccount _account = (LdapAccount) ldapAccountManager
						.findByName(account.getName());
				if (_account != null) {
					logger.debug("Found this user {} from LdapAccount with code {}",
							_account.getName(), _account.getCode());
					isAccount = true;
					account = _account;
				}
			} catch (Throwable e) {
				// treated as not found
			}
			if (!isAccount) {
				// Only a new account gets a password, passed through getLdapValue and then
				// passwordEncrypted. The result of insert is kept because its code is read on the
				// next line.
				account.setPassword(passwordEncrypted(getLdapValue(password)));
				account = ldapAccountManager.insert(account);
			}
			// The code is copied onto userModel before userModel is used to build the per-domain
			// LdapUser record below.
			userModel.setCode(account.getCode());
			LDAPUserModel user = new LDAPUserModel(account);

			LdapUser _user = new LdapUser();
			ldapUserBuilder(_user, userModel, false);

			boolean isRecord = false;
			try {
				logger.debug("Find this user {} from LdapUser", _user.getName());
				// A load that throws is treated like a null result, so add is attempted. add is
				// skipped only when a record is already present in that domain.
				isRecord = ldapUserManager.load(googleDomain, _user.getName()) != null;
			} catch (Throwable e) {
				// treated as not found
			}
			if (!isRecord) {
				ldapUserManager.add(googleDomain, _user);
			}
			user.copyOthers(_user);

			// The plain password goes to the base class createEmail. The mail fields are merged
			// into the returned model only when a mail account comes back.
			if (createEmail) {
				LdapMailAccount mailAccount = createEmail(emailDomain,
						userModel.getForward(), true, true, password,
						userModel);
				if (mailAccount != null) {
					user.copyOthers(mailAccount);
				}
			}

			return user;
		} catch (Throwable e) {
			logger.error("createAccount fail! {}", e);
			throw new WebOSBOException("createAccount fail!", e);
		}
	}

	public LDAPUserModel addAccountToFirm(String googleDomain, String username)
			throws WebOSBOException {
		// Unlike createAccount, this requires an existing global account and only adds the
		// per-domain record for it. An unknown username throws "Bad request!", which is then
		// wrapped.
		try {
			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}
			LdapUserManager ldapUserManager = getLdapUserManager();
			if (ldapUserManager == null) {
				logger.error("Couldn't connect to LdapUserManager");
				throw new WebOSBOException(
						"Couldn't connect to LdapUserManager");
			}

			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null) {
				logger.error("The user {} is not found from LDAP database",
						username);
				throw new WebOSBOException("Bad request!");
			}
			LDAPUserModel user = new LDAPUserModel(account);

			LdapUser _user = new LdapUser();
			// The domain record is built from the stored account wrapped in LDAPUserModel, not
			// from caller-supplied fields.
			ldapUserBuilder(_user, user, false);

			boolean isRecord = false;
			// Only Exception is swallowed here. An Error from load goes on to the outer catch and
			// fails the whole call.
			try {
				logger.debug("Find this user {} from LdapUser", _user.getName());
				isRecord = ldapUserManager.load(googleDomain, _user.getName()) != null;
			} catch (Exception e) {
			}
			if (!isRecord) {
				ldapUserManager.add(googleDomain, _user);
			}
			user.copyOthers(_user);

			return user;
		} catch (Throwable e) {
			logger.error("addAccountToFirm fail! {}", e);
			throw new WebOSBOException("addAccountToFirm fail!", e);
		}
	}

	public LdapUserDTO deleteAccount(String googleDomain, String username)
			throws WebOSBOException {
		// Removes only the per-domain record; the global account and mail account stay. Returns
		// null when the user is not in that domain, otherwise a DTO of the record as loaded before
		// deletion.
		try {
			LdapUserManager _ldapUserManager = getLdapUserManager();
			if (_ldapUserManager == null) {
				logger.error("Couldn't connect to LdapUserManager");
				throw new WebOSBOException(
						"Couldn't connect to LdapUserManager");
			}

			LdapUser _user = _ldapUserManager.load(googleDomain, username);
			if (_user == null) {
				logger.debug("The username {} was not found in {} domain",
						username, googleDomain);
				return null;
			}

			_ldapUserManager.delete(googleDomain, username);
			return new LdapUserDTO(_user);
		} catch (Throwable e) {
			logger.error("deleteAccount fail! {}", e);
			throw new WebOSBOException("deleteAccount fail!", e);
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
		// Deletion runs in three stages: domain record, mail account, then the global account when
		// deleteAccount is true. Only a failure in the first stage aborts the call; failures in
		// the later two are logged and the call still succeeds.
		try {
			LdapUserManager _ldapUserManager = getLdapUserManager();
			if (_ldapUserManager == null) {
				logger.error("Couldn't connect to LdapUserManager");
				throw new WebOSBOException(
						"Couldn't connect to LdapUserManager");
			}

			LdapUser _user = _ldapUserManager.load(googleDomain, username);
			if (_user != null) {
				_ldapUserManager.delete(googleDomain, username);
			}

			// The mail account is removed whenever a mail manager exists, even when deleteAccount
			// is false and the global account is kept.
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
			// _user is null here when the user had no record in this domain.
			return new LdapUserDTO(_user);
		} catch (Exception e) {
			logger.error("error while delete Account from organization.", e);
			throw new WebOSBOException("error while delete Account from organization.", e);
		}

	}

	/**
	 * Look up the infromation of specified account from the firm domain
	 * 
	 * @param firmName
	 * @param username
	 * @return
	 * @throws WebOSBOException
	 */
	public LDAPUserModel getUserProfile(String firmName, String username)
			throws WebOSBOException {
		try {

			// Returns null for an unknown account instead of throwing, unlike updateProfile and
			// createEmail, which treat that as "Bad request!".
			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}

			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null) {
				logger.warn("The username {} is not found in ldap system",
						username);
				return null;
			}
			LDAPUserModel user = ldapUserBuilder(firmName, account);
			return user;
		} catch (Throwable e) {
			logger.warn("getUserProfile fail! {}", e);
			throw new WebOSBOException("getUserProfile fail!", e);
		}

	}

	public boolean firmUserVerify(String firmName, String username) {
		// Both checks and enrolls: it returns true when the user already belongs to the firm.
		// Otherwise it adds the user to the firm and returns true, and it returns false on any
		// failure or missing manager or account.
		try {

			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.warn("Couldn't connect to LotusLdapAccountManager.");
				return false;
			}

			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null) {
				logger.debug("The username {} is not found in ldap system",
						username);
				return false;
			}

			LdapUserManager _ldapUserManager = getLdapUserManager();
			if (_ldapUserManager == null) {
				logger.warn("Couldn't connect to LdapUserManager.");
				return false;
			}
			try {
				LdapUser _user = _ldapUserManager.load(firmName, username);
				if (_user != null) {
					logger.debug("Found {} user.", username);
					return true;
				}
			} catch (Throwable okay) {
				logger.debug("User {} is not found in firm", username);
			}

			// Reached when load returned null or threw. The new domain record is built from the
			// stored global account.
			logger.debug("Create {} account to {} firm", username, firmName);
			LdapUser _user = new LdapUser();
			ldapUserBuilder(_user, new LDAPUserModel(account), false);
			_ldapUserManager.add(firmName, _user);

			return true;
		} catch (Throwable e) {
			logger.warn("firmUserVerify fail! {}", e);
			return false;
		}

	}

	/******************** Email Firm Custom ********************/

	/**
	 * For user managements
	 * 
	 * @param firmName
	 * @param username
	 * @return
	 * @throws WebOSBOException
	 */
	public LdapUserDTO getEmailProfile(String firmName, String username)
			throws WebOSBOException {
		try {

			// The result always carries the global account fields. Quota and secure ticket are
			// added only when a mail manager exists and a mail account is found.
			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}

			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null) {
				logger.error("User {} is not found from LDAP", username);
				return null;
			}
			LdapUserDTO loadedAccount = new LdapUserDTO(account);

			LdapMailAccountManager ldapMailManager = getLdapMailManager();
			if (ldapMailManager == null) {
				// Ignore it!!
				return loadedAccount;
			}

			LdapMailAccount mailAccount = null;
			// A mail lookup that throws is read as "this user has no mail account", not as an
			// error.
			try {
				mailAccount = (LdapMailAccount) ldapMailManager
						.findByName(username);
			} catch (Throwable notEmailAcct) {
				return loadedAccount;
			}
			if (mailAccount == null) {
				return loadedAccount;
			}

			loadedAccount.setEmailQuota(mailAccount.getQuota());
			loadedAccount.setSecureTicket(mailAccount.getSecureTicket());

			return loadedAccount;
		} catch (Throwable e) {
			logger.warn("getEmailProfile fail! {}", e);
			throw new WebOSBOException("getEmailProfile fail!", e);
		}

	}

	protected void activateEmail(String username, boolean active)
			throws WebOSBOException {
		// Passes the flag straight to activeAccount. A null manager is reported as
		// WebOSBOException like any other failure.
		try {

			LdapMailAccountManager ldapMailManager = getLdapMailManager();
			if (ldapMailManager == null) {
				logger.error("Couldn't connect to LdapMailAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LdapMailAccountManager");
			}

			ldapMailManager.activeAccount(username, active);

		} catch (Throwable e) {
			logger.error("activateEmail fail! {}", e);
			throw new WebOSBOException("activateEmail fail!", e);
		}

	}

	/**
	 * Update the personal information in the ldap system
	 * 
	 * @param firmName
	 * @param username
	 * @param user
	 * @param avataBytes
	 * @return
	 * @throws WebOSBOException
	 */
	public LDAPUserModel updateProfile(String firmName, String username,
			BaseUserModel user, byte[] avataBytes) throws WebOSBOException {

		try {

			// Updates in order: global account, photo, per-domain record, mail account. Any throw
			// after the account update, including a mail lookup failure, fails the call even
			// though the earlier writes are already stored.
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

			// Merges the caller's fields into the loaded account with the flag set to true,
			// whereas createAccount passes false when building a fresh account.
			LdapAccount target = ldapAccountBuilder(account, user, true);
			ldapAccountManager.update(target);
			// Unlike updateAvata, an empty or null photo here leaves the stored photo untouched.
			if (avataBytes != null && avataBytes.length > 0)
				ldapAccountManager.updatePhoto(username, avataBytes);

			LDAPUserModel updatedAccount = new LDAPUserModel(target);
			LdapUser _user = null;
			// The domain record is updated only when the manager exists and the user already
			// belongs to firmName. It is never created here.
			LdapUserManager _ldapUserManager = getLdapUserManager();
			if (_ldapUserManager != null) {
				_user = _ldapUserManager.load(firmName, username);
				if (_user != null) {
					ldapUserBuilder(_user, user, true);
					_ldapUserManager.update(firmName, _user);
					updatedAccount.copyOthers(_user);
				}
			}

			LdapMailAccountManager ldapMailManager = getLdapMailManager();
			if (ldapMailManager == null) {
				return updatedAccount;
			}

			LdapMailAccount mailAccount = (LdapMailAccount) ldapMailManager
					.findByName(username);
			if (mailAccount == null) {
				return updatedAccount;
			}

			// The mail account is relinked to the account code, and its full name is rebuilt from
			// first, middle and last name.
			mailAccount.setUserCode(target.getCode());
			mailAccount.setFullName(getFullname(user.getFname(), user
					.getMname(), user.getLname()));
			// For example, forward "x@y" stores that address and turns forwarding on; a null or
			// empty forward turns forwarding off and blanks the address.
			if (StringUtils.hasLength(user.getForward())) {
				mailAccount.setForwardAddress(user.getForward());
				mailAccount.setForwardActive(true);
			} else {
				mailAccount.setForwardActive(false);
				mailAccount.setForwardAddress("");
			}
			ldapMailManager.update(mailAccount);
			updatedAccount.copyOthers(mailAccount);

			return updatedAccount;
		} catch (Throwable e) {
			logger.error("updateProfile fail! {}", e);
			throw new WebOSBOException("updateProfile fail!", e);
		}
	}

	/**
	 * Creates the email account with the given password
	 * 
	 * @param username
	 * @param password
	 * @param emailDomain
	 * @param forward
	 * @return
	 * @throws WebOSBOException
	 */
	public LdapUserDTO createEmail(String username, String password,
			String emailDomain, String forward) throws WebOSBOException {
		try {

			// Creates the mail account from the stored account's data with the password the caller
			// supplied. The DTO returned describes the global account, not the new mail account.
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

			createEmail(emailDomain, forward, true, true, password,
					new LdapAccountDTO(account));

			return new LdapUserDTO(account);
		} catch (Throwable e) {
			logger.error("createEmail fail! {}", e);
			throw new WebOSBOException("createEmail fail!", e);
		}
	}

	public LdapUserDTO quotaEmailUpdate(String username, String quota)
			throws WebOSBOException {
		// The return value marks the outcome: null when a mail account was found and its quota
		// updated, or a DTO of the global account when the user has no mail account.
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
				// A null or empty quota falls back to the configured maximum. For example, ""
				// stores getConfigure().getMaxQuota(), while "500" stores "500".
				mAccount
						.setQuota(StringUtils.hasLength(quota) ? quota
								: getConfigure().getMaxQuota());
				mailManager.update(mAccount);

				return null;
			}

			return new LdapUserDTO(account);
		} catch (Throwable e) {
			logger.error("createEmail fail! {}", e);
			throw new WebOSBOException("createEmail fail!", e);
		}
	}

	/**
	 * Creates the email account reusing the stored account password
	 * 
	 * @param username
	 * @param emailDomain
	 * @param forward
	 * @return
	 * @throws WebOSBOException
	 */
	public LdapUserDTO createEmail(String username, String emailDomain,
			String forward) throws WebOSBOException {
		try {

			// Differs from the four-argument overload: no password is supplied. The stored,
			// already processed account password goes to createEmailWithPwdEncrypt.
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

			createEmailWithPwdEncrypt(emailDomain, forward, true, true, account
					.getPassword(), new LdapAccountDTO(account));

			return new LdapUserDTO(account);
		} catch (Throwable e) {
			logger.error("createEmail fail! {}", e);
			throw new WebOSBOException("createEmail fail!", e);
		}
	}

	public boolean accountEmailVerify(String username, String pwd) {
		// True only when a global account exists, a mail account exists, and the password
		// authenticates. Anything missing or any exception gives false.
		try {

			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				// ignore role
				return false;
			}

			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null) {
				return false;
			}

			LdapMailAccountManager ldapMailManager = getLdapMailManager();
			if (ldapMailManager == null) {
				// ignore role
				return false;
			}

			LdapMailAccount mailAccount = (LdapMailAccount) ldapMailManager
					.findByName(username);
			if (mailAccount == null) {
				return false;
			}

			return matchedByUsername(username, pwd);
		} catch (Throwable e) {
			return false;
		}

	}

	public LDAPUserModel resetPassword(String username, String newPassword)
			throws WebOSBOException {

		try {

			// Steps: verify the account, reset the LDAP password, then copy the new password into
			// the mail account. The reset stays in place even if the mail update fails.
			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}

			LdapAccount rAccount = null;
			// Both a missing account and a lookup exception end up as a plain "Bad request!",
			// dropping the detail message built on the line below.
			try {
				logger.debug("Find this user {} from LdapAccount", username);
				rAccount = (LdapAccount) ldapAccountManager
						.findByName(username);
				if (rAccount == null) {
					throw new WebOSBOException("The account " + username
							+ " is not found");
				}
			} catch (Exception e) {
				logger.error("LdapAccount error:", e);
				throw new WebOSBOException("Bad request!");
			}
			ldapAccountManager.resetPasswordByName(username, passwordEncrypted(getLdapValue(newPassword)));
			
            try {
            	
            	LdapMailAccountManager mailManager = getLdapMailManager();
            	if(mailManager != null) {
                    LdapMailAccount mailAccount = (LdapMailAccount) mailManager.findByName(username);
                    if (mailAccount != null) {
                        mailAccount.setUserCode(rAccount.getCode());
                        // The mail account keeps two forms of the new password: the
                        // passwordEncrypted value, and a secure ticket produced by
                        // TrippleDesUtil.encrypt.
                        mailAccount.setPassword(passwordEncrypted(getLdapValue(newPassword)));
                        mailAccount.setSecureTicket(TrippleDesUtil.encrypt(getLdapValue(newPassword)));
                        mailManager.update(mailAccount);
                    }            		            		
            	}


            } catch (Throwable e) {
                logger.warn("Fail to remove email of {} account", username, e);
            }

			// The profile is built with an empty firm name, since no firm is known in a password
			// reset.
			return ldapUserBuilder("", rAccount);

		} catch (Throwable e) {
			logger.error("error while delete Account from organization.", e);
			throw new WebOSBOException("error while delete Account from organization.", e);
		}

	}

	public void updateDefaultQuota(String username, String originalQuota,
			String quota) throws WebOSBOException {
		// Changes a mail quota only when it is blank or still equals originalQuota, so quotas set
		// on a user by hand are kept. For example, with originalQuota "1024", a stored "1024" or
		// "" becomes quota, while a stored "2048" is left alone.
		try {

			LdapMailAccountManager ldapMailManager = getLdapMailManager();
			if (ldapMailManager != null) {
				// Lookup and update failures for this user are logged and not thrown, so a caller
				// looping over many users is not stopped by one bad entry.
				try {
					LdapMailAccount mailAccount = (LdapMailAccount) ldapMailManager
							.findByName(username);
					if (mailAccount != null
							&& (!StringUtils.hasLength(mailAccount.getQuota()) || mailAccount
									.getQuota().equals(originalQuota))) {

						mailAccount.setQuota("" + quota);
						ldapMailManager.update(mailAccount);

					}
				} catch (Throwable e) {
					logger.warn("Email of {} account load fail.", username, e);
				}
			}
		} catch (Throwable e) {
			logger.error("updateDefaultQuota fail! {}", e);
			throw new WebOSBOException("updateDefaultQuota fail!", e);
		}

	}

	public void changePassword(String username, String password,
			String changePassword) throws WebOSBOException {

		try {

			// Unlike resetPassword, the current password is passed along with the new one. The
			// current one goes only through getLdapValue, the new one also through
			// passwordEncrypted.
			LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
			if (ldapAccountManager == null) {
				logger.error("Couldn't connect to LotusLdapAccountManager.");
				throw new WebOSBOException(
						"Couldn't connect to LotusLdapAccountManager");
			}

			LdapAccount account = (LdapAccount) ldapAccountManager
					.findByName(username);
			if (account == null) {
				logger.error("The user {} is not found from LDAP.", username);
				throw new WebOSBOException("Account is not found.");
			}
			// The name stored on the account is used, not the raw username argument.
			ldapAccountManager.changePassword(account.getName(),
					getLdapValue(password), passwordEncrypted(getLdapValue(changePassword)));

			// Mail sync mirrors resetPassword. A failure here is only logged, after the LDAP
			// password has already changed.
			try {
				
				LdapMailAccountManager mailManager = getLdapMailManager();
				if(mailManager != null) {
                    LdapMailAccount mailAccount = (LdapMailAccount) mailManager.findByName(username);
                    if (mailAccount != null) {
                        mailAccount.setUserCode(account.getCode());
                        mailAccount.setPassword(passwordEncrypted(getLdapValue(changePassword)));
                        mailAccount.setSecureTicket(TrippleDesUtil.encrypt(getLdapValue(changePassword)));
                        mailManager.update(mailAccount);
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
	 * Search accounts in System
	 * 
	 * @param domain
	 * @param searchModel
	 * @return
	 * @throws WebOSBOException
	 */
	public BaseSearchDTO<BaseUserDTO> search(String domain,
			LDAPAccountSearchModel searchModel) throws WebOSBOException {
		// The caller's search model is changed in place: its domain is overwritten before the
		// search bean is built.
		searchModel.setDomain(domain);

		try {

			/**
			 * Conditions: token: user's token; domain: if user is not
			 * system role, domain is required; keyword: name of
			 * firstName/lastName/account email or blank; group: group of
			 * user; start/limit: paging of the found records
			 */
			logger.debug("LDAP Searching... ");
			List<BaseUserDTO> result = new ArrayList<BaseUserDTO>();

			logger.debug("LDAP initiating... " + searchModel.getKeyword());
			// Argument order is token, domain, group, keyword, start, limit. The alias search
			// below takes keyword before domain.
			LdapUserSearchBean searchBean = getLdapUserSearchBean(searchModel.getToken(), searchModel.getDomain(), searchModel.getGroup(), searchModel.getKeyword(), searchModel.getStart(), searchModel.getLimit());
			
			LdapUserManager user = getLdapUserManager();
			if (user == null) {
				logger.error("Couldn't connect to LdapUserManager.");
				throw new WebOSBOException("Couldn't connect to LdapUserManager");
			}

			logger.debug("Search LdapUser from LDAP server.");
			PageResult<LdapUser> pageResult = user.pagination(searchBean);
			logger.debug("record found {}", pageResult);

			// A null page or a page with no data gives an empty result with total 0 and a null
			// token.
			if (pageResult == null || CollectionUtils.isEmpty(pageResult.getData())) {
				logger.debug("No record was found.");
				return new BaseSearchDTO<BaseUserDTO>(result, 0, null);
			}

			logger.debug("Result found {} in {}", pageResult.getSize(), pageResult);
			for (LdapUser u : pageResult.getData()) {
				result.add(new LdapUserDTO(u));
			}

			// The total comes from pageResult.getSize(), and the page's token is passed through
			// unchanged to the caller.
			return new BaseSearchDTO<BaseUserDTO>(result, pageResult.getSize(), pageResult.getToken());
		} catch (Throwable e) {
			logger.error("search fail! {}", e);
			throw new WebOSBOException("search fail!", e);
		}

	}

	/**
	 * Search mail aliases in System
	 * 
	 * @param domain
	 * @param searchModel
	 * @return
	 * @throws WebOSBOException
	 */
	public PageResult<LdapMailAlias> alias(String domain, LDAPAccountSearchModel searchModel) throws WebOSBOException {
		// Overwrites the model's domain, as search does, before the alias bean is built from it.
		searchModel.setDomain(domain);

		try {

			logger.debug("LDAP initiating... " + searchModel.getKeyword());
			LdapAliasSearchBean searchBean = getAliasSearchBean(searchModel
					.getToken(), searchModel.getKeyword(), searchModel
					.getDomain(), searchModel.getGroup(), searchModel
					.getStart(), searchModel.getLimit());

			LdapMailAliasManager alias = getLdapMailAliasManager();
			if (alias == null) {
				logger.error("Couldn't connect to LdapMailAliasManager.");
				throw new WebOSBOException(
						"Couldn't connect to LdapMailAliasManager");
			}

			logger.debug("Search LdapUser from LDAP server.");
			// The manager's page result is returned as is, without mapping it to DTOs or special
			// handling for an empty page.
			return alias.pagination(searchBean);

		} catch (Throwable e) {
			logger.error("alias search fail! {}", e);
			throw new WebOSBOException("alias search fail!", e);
		}

	}

}
