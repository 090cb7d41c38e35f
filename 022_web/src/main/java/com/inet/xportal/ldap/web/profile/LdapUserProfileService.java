/*
 * Maps the SimpleUserProfile operations onto LDAP business objects. Nearly every method forwards
 * its arguments to the firm business object held in ldapBO. Address-book calls go to addressBO,
 * and email searches and firm-less account searches go to beans fetched from the web context on
 * each call. Most methods catch any Throwable, log a warning and return null, false or an empty
 * result, so callers see failure only as a missing value. firmDelete, changePassword and
 * resetPassword let exceptions through. The avatar, language and signature updates rethrow them
 * wrapped in RuntimeException.
 */
package com.inet.xportal.ldap.web.profile;

import com.inet.ldap.PageResult;
import com.inet.lotus.mail.contact.ldap.LdapPersonalContact;
import com.inet.xportal.common.profile.AddressBook;
import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.common.profile.SimpleUserProfile;
import com.inet.xportal.ldap.web.bo.LDAPSyncAccountBO;
import com.inet.xportal.ldap.web.bo.LDAPSyncEmailBO;
import com.inet.xportal.ldap.web.bo.LdapAddressBO;
import com.inet.xportal.ldap.web.bo.LdapFirmBO;
import com.inet.xportal.ldap.web.model.LDAPAccountSearchModel;
import com.inet.xportal.ldap.web.model.LDAPSyncEmail;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * LDAP default implements.
 * 
 *
 */
public class LdapUserProfileService extends SimpleUserProfile {

    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(LdapUserProfileService.class);

    private final LdapFirmBO ldapBO;

    private final LdapAddressBO addressBO;

    // Business objects resolved from the web context cache
    {
        // Runs as an instance initializer before any constructor body, so both business objects
        // are looked up once per service instance and stay fixed after that.
        ldapBO = WebContext.INSTANCE.cache().getBean(LdapFirmBO.class);
        addressBO = WebContext.INSTANCE.cache().getBean(LdapAddressBO.class);
    }

    @Override
    public void firmDomainVerify(String authToken, String loweredFirm) {
        try {
            // Creates the firm only when it is not yet available, always passing an empty string
            // as the second argument. Any failure, including one in the create step, is only
            // logged.
            if (!ldapBO.firmAvailable(loweredFirm)) {
                ldapBO.firmCreate(loweredFirm, "");
            }
        } catch (Throwable e) {
            logger.warn("firmDomainVerify fail. {}", e);
        }
    }

    @Override
    public void firmAccountVerify(String firm, String account) {
        try {
            logger.debug("Account {} is verifing of {} firm.", account, firm);
            // Errors are logged and swallowed, so the caller gets no sign that verification
            // failed.
            ldapBO.firmUserVerify(firm, account);
        } catch (Throwable e) {
            logger.warn("firmAccountVerify fail. {}", e);
        }
    }

    @Override
    public boolean accountEmailVerify(String context, String account, String firm, String email) {
        try {
            // Only firm and email reach the check; context and account are unused. A thrown error
            // returns false, the same as a failed match.
            return ldapBO.accountEmailVerify(firm, email);
        } catch (Throwable e) {
            logger.warn("accountEmailVerify fail. {}", e);
            return false;
        }
    }

    @Override
    public void firmDelete(String context, String firm) {
        // This call has no try block, so any exception from the firm delete reaches the caller.
        ldapBO.firmDelete(firm);
    }

    @Override
    public boolean userActivated(String context, String firm, String account) {
        try {
            // An account counts as activated when a user profile can be loaded for it in the firm.
            // A lookup error is treated as not activated.
            return null != ldapBO.getUserProfile(firm, account);
        } catch (Throwable e) {
            logger.warn("userActivated {} fail. {}", account, e);
            return false;
        }
    }

    @Override
    public BaseUserModel addAccountToFirm(String authToken, String firm, String account, String domainId) {
        try {
            // authToken and domainId are not forwarded. Null is returned when adding fails.
            return ldapBO.addAccountToFirm(firm, account);
        } catch (Throwable e) {
            logger.warn("addAccountToFirm fail. {}", e);
            return null;
        }

    }

    @Override
    public void changePassword(String context, String firm, String account, String orgPassword, String newPassword)
            throws Exception {
        // Only the account and the two passwords are forwarded; context and firm are unused.
        // Exceptions propagate as declared.
        ldapBO.changePassword(account, orgPassword, newPassword);
    }

    @Override
    public void resetPassword(String firm, String account) throws Exception {
        ldapBO.resetPassword(firm, account);
    }
    
    @Override
    public BaseUserModel createAccount(BaseUserModel entity, String firm, String context, String password,
            String domainId, boolean allowZeroRootUser) {
        try {
            // The firm argument is not passed on. Any failure returns null.
            return ldapBO.createAccount(entity, context, password, domainId, allowZeroRootUser);
        } catch (Throwable e) {
            logger.warn("createAccount fail. {}", e);
            return null;
        }
    }

    /**
     * Returns the owner, or null when adding the contact failed.
     */
    @Override
    public String createAddressBook(String owner, Map<String, Object> queryParams) {
        try {
            addressBO.addContact(owner, queryParams);
        } catch (Throwable e) {
            logger.warn("createAddressBook fail. {}", e);
            return null;
        }
        return owner;
    }

    @Override
    public BaseSearchDTO<AddressBook> queryAddressBook(String loweredFirm, Map<String, Object> queryParams) {
        List<AddressBook> items = new ArrayList<>();
        int totalRows = 0;
        // Read before the try block, so a failure still returns the caller's paging token.
        String token = XParamUtils.getString("token", queryParams, "");
        try {
            // pageNumber is zero-based and is turned into a row offset below. For example, page 2
            // with pageSize 20 starts at row 40.
            int pageNumber = XParamUtils.getInteger("pageNumber", queryParams, 0);
            int pageSize = XParamUtils.getInteger("pageSize", queryParams, 20);
            boolean personal = XParamUtils.getBoolean("personal", queryParams, false);
            // Non-personal queries search the synced email directory for the domain and return
            // that result directly, bypassing the token and totals tracked here.
            if (!personal) {
                LDAPSyncEmailBO emailBO = WebContext.INSTANCE.cache().getBean(LDAPSyncEmailBO.class);
                String domainId = XParamUtils.getString("domain", queryParams, "");
                String keyword = XParamUtils.getString("keyword", queryParams, "");
                return emailBO.search(domainId, keyword, pageNumber * pageSize, pageSize);
            }
            // Personal contacts are paged with the incoming token. The returned token replaces it
            // so the next call can continue the same search.
            PageResult contacts = addressBO.searchPersonalContact(token, loweredFirm,
                    XParamUtils.getString("keyword", queryParams, ""),
                    pageNumber * pageSize, pageSize);
            if (null != contacts) {
                totalRows = contacts.getSize();
                token = contacts.getToken();
                // The page data is cast unchecked to LdapPersonalContact. Each contact's email
                // serves as both the contact address and the username.
                for (LdapPersonalContact personContact : (List<LdapPersonalContact>) contacts.getData()) {
                    AddressBook book = new AddressBook();
                    book.setFullname(personContact.getFullName());
                    book.setContactAddress(personContact.getEmail());
                    book.setUsername(personContact.getEmail());
                    items.add(book);
                }
            }
        } catch (Throwable e) {
            // On failure, the items, totalRows and token gathered so far are still returned, so an
            // error inside the loop yields a partial page.
            logger.warn("queryAddressBook fail. {}", e);
        }

        return new BaseSearchDTO<>(items, totalRows, token);
    }

    @Override
    public SearchDTO<LDAPSyncEmail> queryEmail(String context, Map<String, Object> queryParams) {
        try {
            int pageNumber = XParamUtils.getInteger("pageNumber", queryParams, 0);
            int pageSize = XParamUtils.getInteger("pageSize", queryParams, 20);
            LDAPSyncEmailBO emailBO = WebContext.INSTANCE.cache().getBean(LDAPSyncEmailBO.class);
            String domainId = XParamUtils.getString("domain", queryParams, "");
            String keyword = XParamUtils.getString("keyword", queryParams, "");
            String orderby = XParamUtils.getString("orderby", queryParams, "");
            // Uses the same zero-based paging as queryAddressBook. orderby is passed through as
            // given and is empty when absent.
            return emailBO.searchEmail(domainId, keyword, pageNumber * pageSize, pageSize, orderby);
        } catch (Throwable e) {
            logger.warn("queryEmail fail. {}", e);
        }
        // Reached only when the search threw, and gives an empty result rather than null.
        return new SearchDTO<>();
    }

    @Override
    public BaseUserDTO createEmail(String firm, String username, String context, String password, String domainId) {
        try {
            // Only context, password and domainId are forwarded, with null as the last argument;
            // firm and username are unused.
            return ldapBO.createEmail(context, password, domainId, null);
        } catch (Throwable e) {
            logger.warn("createEmail fail. {}", e);
        }
        return null;
    }

    @Override
    public BaseUserDTO deleteAccount(String context, String firm, String username) {
        try {
            return ldapBO.deleteAccount(firm, username);
        } catch (Throwable e) {
            logger.warn("deleteAccount fail. {}", e);
            return null;
        }
    }

    @Override
    public BaseAccountDTO findByName(String accountId) {
        try {
            return ldapBO.findByName(accountId);
        } catch (Throwable e) {
            logger.warn("findByName fail. {}", e);
            return null;
        }
    }

    @Override
    public BaseAccountDTO loadAccountProfile(String authToken) {
        try {
            return ldapBO.loadAccountProfile(authToken);
        } catch (Throwable e) {
            logger.warn("loadAccountProfile fail. {}", e);
            return null;
        }
    }

    @Override
    public BaseUserModel getUserProfile(String grantToken, String firm, String username) {
        try {
            return ldapBO.getUserProfile(firm, username);
        } catch (Throwable e) {
            logger.warn("getUserProfile fail. {}", e);
            return null;
        }
    }

    @Override
    public BaseUserDTO getEmailProfile(String grantToken, String firm, String username) {
        try {
            return ldapBO.getEmailProfile(firm, username);
        } catch (Throwable e) {
            logger.warn("getEmailProfile fail. {}", e);
            return null;
        }
    }

    @Override
    public byte[] loadAvata(String account) {
        try {
            return ldapBO.loadAvata(account);
        } catch (Throwable e) {
            logger.warn("loadAvata fail. {}", e);
        }
        // Returns null both when the lookup throws and when the business object itself returns
        // null.
        return null;
    }

    @Override
    public byte[] loadSignature(String account) {
        try {
            return ldapBO.loadSignature(account);
        } catch (Throwable e) {
            logger.warn("loadSignature fail. {}", e);
        }
        return null;
    }

    @Override
    public boolean matchedByUsername(String firm, String account) {
        try {
            return ldapBO.matchedByUsername(firm, account);
        } catch (Throwable e) {
            logger.warn("matchedByUsername fail. {}", e);
            return false;
        }
    }

    @Override
    public BaseSearchDTO<BaseUserDTO> search(String domainId, String firm, Map<String, Object> queryParams) {
        try {
            LDAPAccountSearchModel search = new LDAPAccountSearchModel();
            // With null or empty params the model keeps its own defaults. Otherwise start defaults
            // to 0 and limit to 25.
            if (!CollectionUtils.isEmpty(queryParams)) {
                search.setToken(XParamUtils.getString("token", queryParams));
                search.setKeyword(XParamUtils.getString("keyword", queryParams));
                search.setStart(XParamUtils.getInteger("start", queryParams, 0));
                search.setLimit(XParamUtils.getInteger("limit", queryParams, 25));
                search.setGroup(XParamUtils.getString("group", queryParams));
                search.setDomain(XParamUtils.getString("domain", queryParams));
            }
            // A non-empty firm searches that firm's users through the model. Otherwise all synced
            // accounts are searched, with keyword, start and limit read straight from queryParams
            // instead of the model, and group, domain and token ignored.
            if (StringUtils.hasLength(firm)) {
                return ldapBO.search(firm, search);
            } else {
                LDAPSyncAccountBO accountBO = WebContext.INSTANCE.cache().getBean(LDAPSyncAccountBO.class);
                SearchDTO result = accountBO.search(
                        XParamUtils.getString("keyword", queryParams),
                        XParamUtils.getInteger("start", queryParams, 0),
                        XParamUtils.getInteger("limit", queryParams, 25));
                if (null == result || CollectionUtils.isEmpty(result.getItems())) {
                    logger.debug("No record was found.");
                    // No match gives an empty list with a null token, while a hit carries an
                    // empty-string token. Callers comparing tokens must allow for both.
                    return new BaseSearchDTO<BaseUserDTO>(new ArrayList<BaseUserDTO>(), 0, null);
                } else {
                    logger.debug("Result found {} in {}", result.getTotal(), result);
                    return new BaseSearchDTO<BaseUserDTO>(result.getItems(), result.getTotal(), "");
                }
            }
        } catch (Throwable e) {
            logger.warn("search fail. {}", e);
        }
        // Null only when an exception was caught above.
        return null;
    }

    @Override
    public void updateAvata(String account, byte[] input) {
        try {
            ldapBO.updateAvata(account, input);
        } catch (Throwable e) {
            logger.warn("updateAvata fail. {}", e);
            // After logging, the failure is rethrown as a RuntimeException, so an avatar update
            // error does reach the caller.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void updateLanguage(String authToken, String language) {
        try {
            ldapBO.updateLanguage(authToken, language);
        } catch (Throwable e) {
            logger.warn("updateLanguage fail. {}", e);
            // Rethrown the same way as the avatar update, so a language update error reaches the
            // caller.
            throw new RuntimeException(e);
        }
    }

    @Override
    public BaseUserModel updateProfile(String grantToken, String firm, String username, BaseUserModel entity, byte[] input) {
        try {
            return ldapBO.updateProfile(firm, username, entity, input);
        } catch (Throwable e) {
            logger.warn("updateProfile fail. {}", e);
        }
        // Null signals that the profile update threw.
        return null;
    }

    @Override
    public void updateSignature(String username, byte[] input) {
        try {
            ldapBO.updateSignature(username, input);
        } catch (Throwable e) {
            logger.warn("updateSignature fail. {}", e);
            // Rethrown like the avatar and language updates, unlike the lookups above, which
            // return null.
            throw new RuntimeException(e);
        }
    }

}
