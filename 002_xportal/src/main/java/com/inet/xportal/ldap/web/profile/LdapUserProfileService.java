/*
 * Adapts the generic user-profile contract of SimpleUserProfile to a directory backend: account,
 * firm, password, e-mail, alias, address-book and avatar operations are handed to LdapFirmBO or
 * LdapAddressBO, which are looked up once per instance from the WebContext bean cache. Reads of
 * account profiles first try the UserProfileBO profile store and fall back to the directory only
 * when no stored profile exists. Almost every method checks that its text arguments are non-empty
 * and that the account counts as internal, then catches any Throwable; most just log and return
 * false or null. The avatar, language and signature updates instead rethrow failures as
 * RuntimeException.
 */
package com.inet.xportal.ldap.web.profile;

import com.inet.ldap.PageResult;
import com.inet.lotus.mail.contact.ldap.LdapPersonalContact;
import com.inet.lotus.mail.ldap.LdapMailAlias;
import com.inet.xportal.common.profile.AddressBook;
import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.common.profile.SimpleUserProfile;
import com.inet.xportal.ldap.web.bo.LdapAddressBO;
import com.inet.xportal.ldap.web.bo.LdapFirmBO;
import com.inet.xportal.ldap.web.model.LDAPAccountSearchModel;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.FileDeployAbstraction;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapUserProfileService extends SimpleUserProfile
{
	protected final static Logger logger = LoggerFactory.getLogger(LdapUserProfileService.class);

	/**
	 * Resolved from the bean cache when the instance is constructed, so the cache must already
	 * hold these beans by then.
	 */
	private final LdapFirmBO ldapFirmBO = WebContext.INSTANCE.cache().getBean(LdapFirmBO.class);

	private final LdapAddressBO ldapAddressBO = WebContext.INSTANCE.cache().getBean(LdapAddressBO.class);

	private final UserProfileBO profileBO = WebContext.INSTANCE.cache().getBean(UserProfileBO.class);

	/**
	 * Accessor that subclasses can override to supply another address backend; queryAddressBook
	 * and createAddressBook go through it.
	 */
	protected LdapAddressBO addressBO()
	{
		return ldapAddressBO;
	}

	/**
	 * Most directory calls go through this accessor rather than the field, so an override here
	 * redirects them.
	 */
	protected LdapFirmBO ldapFirmBO()
	{
		return ldapFirmBO;
	}

	/**
	 * Returning false here makes internallUser true for every name, so the internal-account guards
	 * only filter once a subclass overrides this method.
	 */
	@Override
	public boolean externalAccount(String account)
	{
		return false;
	}

	/**
	 * Any failure in the directory lookup counts as "does not exist" rather than propagating.
	 */
	@Override
	public boolean existsAccount(String account)
	{
		try
		{
			return ldapFirmBO().loadAccountProfile(account) != null;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	protected boolean internallUser(String username)
	{
		return !externalAccount(username);
	}

	/**
	 * Only when the configuration enables password resets is the directory touched; with it off,
	 * or on any failure, the caller just gets false.
	 */
	@Override
	public boolean resetPassword(String user, String account, String password) throws Exception
	{
		if (ConfigureLoader.INSTANCE.resetpass())
		{
			try
			{
				ldapFirmBO().resetPassword(account, password);
				return true;
			}
			catch (Throwable e)
			{
				logger.warn("Password reset fail.", e);
			}
		}
		return false;
	}

	/**
	 * Creates the firm in the directory on first use with the user as creator; an empty firm name
	 * or a failure leaves the directory unchanged and is only logged.
	 */
	@Override
	public void firmDomainVerify(String user, String firm)
	{
		if (StringUtils.hasLength(firm))
		{
			try
			{
				if (!ldapFirmBO().firmAvailable(firm))
				{
					ldapFirmBO().firmCreate(firm, user);
				}
			}
			catch (Throwable e)
			{
				logger.warn("firmDomainVerify fail. {}", e);
			}
		}
	}

	@Override
	public void firmAccountVerify(String firm, String forName)
	{
		if (StringUtils.hasLength(firm) && StringUtils.hasLength(forName) && internallUser(forName))
		{
			try
			{
				logger.debug("Account {} is verifing of {} firm.", forName, firm);
				ldapFirmBO().firmUserVerify(firm, forName);
			}
			catch (Throwable e)
			{
				logger.warn("firmAccountVerify fail. {}", e);
			}
		}
	}

	@Override
	public boolean accountEmailVerify(String firm, String user, String account, String password)
	{
		if (StringUtils.hasLength(account) && StringUtils.hasLength(password) && internallUser(account))
		{
			try
			{
				return ldapFirmBO().accountEmailVerify(account, password);
			}
			catch (Throwable e)
			{
				logger.warn("accountEmailVerify fail. {}", e);
			}
		}
		return false;
	}

	/**
	 * Unlike its neighbours this has no try block, so directory errors reach the caller.
	 */
	@Override
	public void firmDelete(String user, String firm)
	{
		if (StringUtils.hasLength(firm))
		{
			ldapFirmBO().firmDelete(firm);
		}
	}

	/**
	 * A user counts as activated when the directory returns a profile for that firm and account;
	 * lookup errors read as not activated.
	 */
	@Override
	public boolean userActivated(String user, String firm, String account)
	{
		try
		{
			return ldapFirmBO().getUserProfile(firm, account) != null;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	@Override
	public BaseUserModel addAccountToFirm(String sessionFirm, String fromFirm, String sessionAcc)
	{
		if (StringUtils.hasLength(fromFirm) && StringUtils.hasLength(sessionAcc) && internallUser(sessionAcc))
		{
			try
			{
				return ldapFirmBO().addAccountToFirm(fromFirm, sessionAcc);
			}
			catch (Throwable e)
			{
				logger.warn("addAccountToFirm fail. {}", e);
			}
		}
		return null;
	}

	@Override
	public void changePassword(String sessionFirm, String fromFirm, String owner, String oldPassword, String newPassword) throws Exception
	{
		if (StringUtils.hasLength(owner) && StringUtils.hasLength(oldPassword) && StringUtils.hasLength(newPassword)
			&& internallUser(owner))
		{
			ldapFirmBO().changePassword(owner, oldPassword, newPassword);
		}
	}

	/**
	 * Makes sure the owner's firm exists, created with the user's organization, before the account
	 * is added under it; a null user or empty email domain yields null without touching the
	 * directory.
	 */
	@Override
	public BaseUserModel createAccount(BaseUserModel user, String sessionFirm, String owner, String password, String emailDomain,
			boolean withEmail)
	{
		if (user != null && StringUtils.hasLength(emailDomain))
		{
			try
			{
				if (!ldapFirmBO().firmAvailable(owner))
				{
					ldapFirmBO().firmCreate(owner, user.getOrganization());
				}
				return ldapFirmBO().createAccount(user, owner, password, emailDomain, withEmail);
			}
			catch (Throwable e)
			{
				logger.warn("createAccount fail. {}", e);
			}
		}
		return null;
	}

	@Override
	public String createAddressBook(String sessionAcc, Map<String, Object> adb)
	{
		if (StringUtils.hasLength(sessionAcc) && internallUser(sessionAcc))
		{
			try
			{
				addressBO().addContact(sessionAcc, adb);
			}
			catch (Throwable e)
			{
				logger.warn("createAddressBook fail. {}", e);
				return null;
			}
		}
		// sessionAcc is returned unless storing the contact failed.
		return sessionAcc;
	}

	/**
	 * Lists the caller's personal contacts one page at a time; the returned token is meant to be
	 * passed back as the "token" parameter for the next page.
	 */
	@Override
	public BaseSearchDTO<AddressBook> queryAddressBook(String sessionAcc, Map<String, Object> params)
	{
		List<AddressBook> adbs = new ArrayList<AddressBook>();
		String token = XParamUtils.getString("token", params, "");
		int total = 0;
		if (StringUtils.hasLength(sessionAcc) && internallUser(sessionAcc))
		{
			try
			{
				// Page numbers start at 0 and become an offset below: pageNumber 2 with pageSize
				// 20 asks for contacts starting at 40.
				int pageNumber = XParamUtils.getInteger("pageNumber", params, 0);
				int pageSize = XParamUtils.getInteger("pageSize", params, 20);

				boolean pre = XParamUtils.getBoolean("personal", params, false);
				// Only personal contacts are supported; without "personal"=true the result is an
				// empty list, total 0, and the token the caller sent.
				if (pre)
				{
					PageResult<LdapPersonalContact> data = addressBO().searchPersonalContact(token, sessionAcc,
							XParamUtils.getString("keyword", params, ""), pageNumber * pageSize, pageSize);
					if (data != null)
					{
						total = data.getSize();
						token = data.getToken();
						for (LdapPersonalContact c : data.getData())
						{
							AddressBook adb = new AddressBook();
							adb.setFullname(c.getFullName());
							adb.setContactAddress(c.getEmail());
							// The contact's email fills both the address and the username, since
							// the personal contact supplies no separate login name.
							adb.setUsername(c.getEmail());
							adbs.add(adb);
						}
					}
				}
			}
			catch (Throwable e)
			{
				logger.warn("queryAddressBook fail. {}", e);
			}
		}
		return new BaseSearchDTO<AddressBook>(adbs, total, token);
	}

	@Override
	public BaseUserDTO createEmail(String sessionAcc, String sessionDomain, String owner, String quota, String ext)
	{
		if (StringUtils.hasLength(owner) && StringUtils.hasLength(quota) && internallUser(owner))
		{
			try
			{
				return ldapFirmBO().createEmail(owner, quota, ext, null);
			}
			catch (Throwable e)
			{
				logger.warn("createEmail fail. {}", e);
			}
		}
		return null;
	}

	/**
	 * Calls the field directly, not ldapFirmBO(), so a subclass override of the accessor does not
	 * reach alias creation, loading or deletion.
	 */
	public boolean createEmailAlias(String sessionDomain, String alias, boolean type, boolean enable, String group, String owner,
			List<String> descriptions)
	{
		if (StringUtils.hasLength(alias) && StringUtils.hasLength(owner))
		{
			try
			{
				ldapFirmBO.createEmailAlias(sessionDomain, alias, type, enable, group, owner, descriptions);
				return true;
			}
			catch (Throwable e)
			{
				logger.warn("Alias {} creation fail.", alias, e);
			}
		}
		return false;
	}

	public LdapMailAlias loadEmailAlias(String alias)
	{
		if (StringUtils.hasLength(alias))
		{
			try
			{
				return ldapFirmBO.loadEmailAlias(alias);
			}
			catch (Throwable e)
			{
				logger.warn("Alias {} delete fail.", alias, e);
			}
		}
		return null;
	}

	public void deleteEmailAlias(String alias)
	{
		if (StringUtils.hasLength(alias))
		{
			try
			{
				ldapFirmBO.deleteEmailAlias(alias);
			}
			catch (Throwable e)
			{
				logger.warn("Alias {} delete fail.", alias, e);
			}
		}
	}

	/**
	 * Three exclusive modes: profileOnly removes the stored profile and then the directory entry
	 * in profile-only mode; ldapOnly removes just the directory entry; otherwise the full
	 * directory account deletion runs. profileOnly is checked first, so it wins when both flags
	 * are set.
	 */
	@Override
	public BaseUserDTO deleteAccount(String sessionAcc, String user, String account, boolean ldapOnly, boolean profileOnly)
	{
		if (StringUtils.hasLength(user) && StringUtils.hasLength(account))
		{
			try
			{
				if (profileOnly)
				{
					profileBO.removeByUsercode(account);
					if (internallUser(account))
					{
						return ldapFirmBO().deleteLDAPAccount(user, account, profileOnly);
					}
					return null;
				}
				if (ldapOnly && internallUser(account))
				{
					return ldapFirmBO().deleteLDAPAccount(user, account, false);
				}
				if (internallUser(account))
				{
					return ldapFirmBO().deleteAccount(user, account);
				}
			}
			catch (Throwable e)
			{
				logger.warn("deleteAccount fail. {}", e);
			}
		}
		return null;
	}

	/**
	 * The stored profile takes precedence; the directory is asked only when the profile store has
	 * nothing for this account.
	 */
	@Override
	public BaseAccountDTO findByName(String account)
	{
		if (StringUtils.hasLength(account))
		{
			try
			{
				UserProfileModel model = profileBO.loadByUsercode(account);
				if (model != null)
				{
					return model;
				}
				if (internallUser(account))
				{
					return ldapFirmBO().findByName(account);
				}
			}
			catch (Throwable e)
			{
				logger.warn("findByName fail. {}", e);
			}
		}
		return null;
	}

	@Override
	public BaseAccountDTO loadAccountProfile(String account)
	{
		if (StringUtils.hasLength(account))
		{
			try
			{
				UserProfileModel model = profileBO.loadByUsercode(account);
				if (model != null)
				{
					return model;
				}
				if (internallUser(account))
				{
					return ldapFirmBO().loadAccountProfile(account);
				}
			}
			catch (Throwable e)
			{
				logger.warn("loadAccountProfile fail. {}", e);
			}
		}
		return null;
	}

	/**
	 * fromFirm must be non-empty even when the profile store answers, although it is used only for
	 * the directory lookup.
	 */
	@Override
	public BaseUserModel getUserProfile(String sessionFirm, String fromFirm, String sessionAcc)
	{
		if (StringUtils.hasLength(fromFirm) && StringUtils.hasLength(sessionAcc))
		{
			try
			{
				UserProfileModel model = profileBO.loadByUsercode(sessionAcc);
				if (model != null)
				{
					return model;
				}
				if (internallUser(sessionAcc))
				{
					return ldapFirmBO().getUserProfile(fromFirm, sessionAcc);
				}
			}
			catch (Throwable e)
			{
				logger.warn("getUserProfile fail. {}", e);
			}
		}
		return null;
	}

	@Override
	public BaseUserDTO getEmailProfile(String sessionAcc, String sessionDomain, String owner)
	{
		if (StringUtils.hasLength(sessionDomain) && StringUtils.hasLength(owner) && internallUser(owner))
		{
			try
			{
				return ldapFirmBO().getEmailProfile(sessionDomain, owner);
			}
			catch (Throwable e)
			{
				logger.warn("getEmailProfile fail. {}", e);
			}
		}
		return null;
	}

	@Override
	public byte[] loadAvata(String owner)
	{
		if (StringUtils.hasLength(owner) && internallUser(owner))
		{
			try
			{
				return ldapFirmBO().loadAvata(owner);
			}
			catch (Throwable e)
			{
				logger.warn("loadAvata fail. {}", e);
			}
		}
		return null;
	}

	@Override
	public byte[] loadSignature(String account)
	{
		if (StringUtils.hasLength(account) && internallUser(account))
		{
			try
			{
				return ldapFirmBO().loadSignature(account);
			}
			catch (Throwable e)
			{
				logger.warn("loadSignature fail. {}", e);
			}
		}
		return null;
	}

	@Override
	public boolean matchedByUsername(String sessionAcc, String name)
	{
		if (StringUtils.hasLength(sessionAcc) && StringUtils.hasLength(name) && internallUser(sessionAcc))
		{
			try
			{
				return ldapFirmBO().matchedByUsername(sessionAcc, name);
			}
			catch (Throwable e)
			{
				logger.warn("matchedByUsername fail. {}", e);
			}
		}
		return false;
	}

	/**
	 * Copies paging and filter values from params into a directory search model; with null or
	 * empty params the model keeps its own defaults.
	 */
	@Override
	public BaseSearchDTO<BaseUserDTO> search(String sessionFirm, String domain, Map<String, Object> params)
	{
		try
		{
			LDAPAccountSearchModel query = new LDAPAccountSearchModel();
			if (!CollectionUtils.isEmpty(params))
			{
				query.setToken(XParamUtils.getString("token", params));
				query.setKeyword(XParamUtils.getString("keyword", params));
				query.setStart(XParamUtils.getInteger("start", params, 0));
				// Defaults: start 0 and limit 25, so an unpaged request returns at most the first
				// 25 matches.
				query.setLimit(XParamUtils.getInteger("limit", params, 25));
				query.setGroup(XParamUtils.getString("group", params));
				query.setDomain(XParamUtils.getString("domain", params));
				// An explicit domain argument wins; the "domain" parameter fills in only when the
				// argument is empty, while the model keeps the parameter value either way.
				if (!StringUtils.hasLength(domain))
				{
					domain = XParamUtils.getString("domain", params, "");
				}
			}
			return ldapFirmBO().search(domain, query);
		}
		catch (Throwable e)
		{
			logger.warn("search fail. {}", e);
		}
		return null;
	}

	/**
	 * Writes the image to the directory first; when a file server or local static storage is
	 * configured, the same bytes are also stored as a .jpeg under "photo/" named by the UUID
	 * derived from the owner. Empty or null images are ignored.
	 */
	@Override
	public void updateAvata(String owner, byte[] icon)
	{
		if (StringUtils.hasLength(owner) && icon != null && icon.length > 0 && internallUser(owner))
		{
			try
			{
				ldapFirmBO().updateAvata(owner, icon);
				if (ConfigureLoader.INSTANCE.fileserver() || ConfigureLoader.INSTANCE.localStatic())
				{
					ConfigureLoader.INSTANCE.getFsHandler().fileStorage((FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler(),
							icon, "photo/" + MimeTypeUtil.fileWithExt(StringUUID.uuid(owner).toString(), ".jpeg"), null, false, "");
				}
			}
			catch (Throwable e)
			{
				// Rethrowing lets callers see the failure; updateProfile calls this and its own
				// catch block then turns that into a logged null.
				logger.warn("updateAvata fail. {}", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Accounts with a stored profile get the language saved there; the directory is updated only
	 * for accounts without one.
	 */
	@Override
	public void updateLanguage(String owner, String language)
	{
		if (StringUtils.hasLength(owner) && StringUtils.hasLength(language))
		{
			try
			{
				UserProfileModel model = profileBO.loadByUsercode(owner);
				if (model != null)
				{
					model.setLanguage(language);
					profileBO.update(model.getUuid(), model);
				}
				else if (internallUser(owner))
				{
					ldapFirmBO().updateLanguage(owner, language);
				}
			}
			catch (Throwable e)
			{
				logger.warn("updateLanguage fail. {}", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * No check on quota, so an empty or null value still reaches the directory.
	 */
	@Override
	public void updateQuota(String owner, String quota)
	{
		if (StringUtils.hasLength(owner))
		{
			try
			{
				ldapFirmBO().quotaEmailUpdate(owner, quota);
			}
			catch (Throwable e)
			{
				logger.warn("Quota {} update fail.", quota, e);
			}
		}
	}

	/**
	 * Accounts with a stored profile are updated in the profile store (plus avatar if given) and
	 * return null even on success; only the directory path returns the updated model.
	 */
	@Override
	public BaseUserModel updateProfile(String sessionAcc, String domain, String owner, BaseUserModel profile, byte[] icon)
	{
		if (profile != null && StringUtils.hasLength(owner))
		{
			try
			{
				UserProfileModel model = profileBO.loadByUsercode(owner);
				if (model != null)
				{
					// Overwrites the stored model with the incoming profile values, keeping its
					// uuid so update targets the same record.
					model.copy(profile);
					profileBO.update(model.getUuid(), model);
					if (icon != null && icon.length > 0)
					{
						updateAvata(owner, icon);
					}
					return null;
				}
				if (internallUser(owner))
				{
					return ldapFirmBO().updateProfile(domain, owner, profile, icon);
				}
			}
			catch (Throwable e)
			{
				logger.warn("updateProfile fail. {}", e);
			}
		}
		return null;
	}

	/**
	 * An empty but non-null suffix is still written, unlike updateAvata which skips zero-length
	 * images.
	 */
	@Override
	public void updateSignature(String account, byte[] suffix)
	{
		if (StringUtils.hasLength(account) && suffix != null && internallUser(account))
		{
			try
			{
				ldapFirmBO().updateSignature(account, suffix);
			}
			catch (Throwable e)
			{
				logger.warn("updateSignature fail. {}", e);
				throw new RuntimeException(e);
			}
		}
	}

}
