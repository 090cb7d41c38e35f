/*
 * Builds LDAP connections from the configuration that a subclass supplies, and wires them into
 * managers for accounts, users, groups, organizations, mail accounts, aliases, mail domains and
 * contacts. Each manager getter calls getLdapTemplate, which builds a new LdapContextSource from
 * getConfigure(), so nothing connection-related is cached or shared between calls. Public and
 * protected operations create or load organizations, users, mail accounts, aliases and mail
 * domains through these managers. Before a mail account or alias is created,
 * createMailDomainIfMissing makes sure its domain entry exists. Read operations mostly log
 * failures and return null or an empty result, while create and delete operations wrap failures in
 * WebOSBOException.
 */
package com.inet.xportal.ldap.web.bo;

import com.inet.base.util.DigestUtils;
import com.inet.base.util.IoUtils;
import com.inet.ldap.LdapTemplate;
import com.inet.ldap.PageResult;
import com.inet.ldap.base.DirOperatorContext;
import com.inet.ldap.exception.DefaultNamingExceptionTranslator;
import com.inet.ldap.support.LdapContextSource;
import com.inet.lotus.account.ldap.LdapAccount;
import com.inet.lotus.account.manage.ldap.BasicLdapAccountSearchBean;
import com.inet.lotus.account.manage.ldap.LotusLdapAccountManager;
import com.inet.lotus.auth.ldap.LdapAuthenticateManager;
import com.inet.lotus.mail.conf.MailConfiguration;
import com.inet.lotus.mail.data.search.ldap.LdapAliasSearchBean;
import com.inet.lotus.mail.data.search.ldap.LdapContactSearchBean;
import com.inet.lotus.mail.data.search.ldap.LdapMailSearchBean;
import com.inet.lotus.mail.data.search.ldap.LdapPersonalContactSearchBean;
import com.inet.lotus.mail.domain.ldap.LdapDomainAdministrator;
import com.inet.lotus.mail.domain.ldap.LdapMailDomain;
import com.inet.lotus.mail.ldap.LdapMailAccount;
import com.inet.lotus.mail.ldap.LdapMailAlias;
import com.inet.lotus.mail.manage.contact.ldap.LdapContactOwnerManager;
import com.inet.lotus.mail.manage.contact.ldap.LdapGlobalContactManager;
import com.inet.lotus.mail.manage.contact.ldap.LdapPersonalContactManager;
import com.inet.lotus.mail.manage.contact.ldap.support.LdapGlobalContactManagerSupport;
import com.inet.lotus.mail.manage.contact.ldap.support.LdapPersonalContactManagerSupport;
import com.inet.lotus.mail.manage.domain.ldap.LdapDomainAdminManager;
import com.inet.lotus.mail.manage.domain.ldap.LdapMailDomainManager;
import com.inet.lotus.mail.manage.domain.ldap.support.LdapDomainAdminManagerSupport;
import com.inet.lotus.mail.manage.domain.ldap.support.LdapMailDomainManagerSupport;
import com.inet.lotus.mail.manage.ldap.LdapMailAccountManager;
import com.inet.lotus.mail.manage.ldap.LdapMailAliasManager;
import com.inet.lotus.mail.manage.ldap.support.LdapMailAccountManagerSupport;
import com.inet.lotus.mail.manage.ldap.support.LdapMailAliasManagerSupport;
import com.inet.lotus.org.ldap.LdapOrganization;
import com.inet.lotus.org.ldap.LdapOrganizationStructure;
import com.inet.lotus.org.manage.ldap.LdapOrganizationManager;
import com.inet.lotus.org.manage.ldap.LdapOrganizationStructureManager;
import com.inet.lotus.org.manage.ldap.support.LdapOrganizationManagerSupport;
import com.inet.lotus.org.manage.ldap.support.LdapOrganizationStructureManagerSupport;
import com.inet.lotus.org.permission.ldap.LdapUser;
import com.inet.lotus.org.permission.manage.ldap.LdapGroupManager;
import com.inet.lotus.org.permission.manage.ldap.LdapUserManager;
import com.inet.lotus.org.permission.manage.ldap.LdapUserSearchBean;
import com.inet.lotus.org.permission.manage.ldap.support.LdapGroupManagerSupport;
import com.inet.lotus.org.permission.manage.ldap.support.LdapUserManagerSupport;
import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.ldap.web.core.LDAPConfigManager;
import com.inet.xportal.ldap.web.data.LDAPDomainDTO;
import com.inet.xportal.ldap.web.data.LDAPUserModel;
import com.inet.xportal.ldap.web.data.LdapAccountDTO;
import com.inet.xportal.ldap.web.data.LdapOrgDTO;
import com.inet.xportal.ldap.web.model.LDAPAccountSearchModel;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses only have to supply getConfigure(); every other member either builds a manager from
 * that configuration or uses one to read or write directory entries.
 */
public abstract class BaseLdapService {
    private static final Logger logger = LoggerFactory.getLogger(BaseLdapService.class);
    /**
     * These attribute keys are public constants for other code to use; no method in this class
     * reads any of them.
     */
    public static final String FULLNAME_KEY = "name";
    public static final String FIRST_NAME_KEY = "fname";
    public static final String LAST_NAME_KEY = "lname";
    public static final String BIRTHDAY_KEY = "birthday";
    public static final String CODE_KEY = "code";
    public static final String CITY_NAME_KEY = "city";

    public static final String ADDRESS_EMAIL_KEY = "mail";

    public static final String DISPLAY_NAME_KEY = "dname";
    public static final String MOBILE_NUMBER_KEY = "mphone";
    public static final String GROUP_NAME_KEY = "group";
    public static final String HOME_NUMBER_KEY = "hphone";
    public static final String FAX_NUMBER_KEY = "fax";
    public static final String PAGER_NUMBER_KEY = "pager";
    public static final String POSTAL_ADDRESS_KEY = "addr";
    public static final String DEPARTMENT_KEY = "department";
    public static final String OFFICE_PHONE_KEY = "ophone";
    public static final String CONTACT_ALIAS = "alias";
    public static final String CONTACT_MAIL_DROP = "mailDrop";
    /**
     * This is read again on every manager getter call, so a subclass can return changed settings
     * and later connections will use them.
     */
    protected abstract LDAPConfigManager getConfigure();
    protected LdapContextSource contextSource(LDAPConfigManager configure) throws Exception {

        logger.debug("Loading LdapContextSource ...");
        // The constructor already receives the URL, credentials, base and pooling flag; the
        // setters below apply the same values again, and only the user name changes, becoming the
        // DN form.
        LdapContextSource src = new LdapContextSource(
                new String[] { "ldap://" + configure.getServer() },
                configure.getUserName(), configure.getPassword(),
                configure.getBase(),
                null,
                "com.inet.ldap.support.DefaultDirObjectFactory",
                true, null, true, configure.isPooled());

        logger.debug("Urls : ldap://" + configure.getServer() );
        src.setUrls(new String[] { "ldap://" +  configure.getServer() });
        src.setPooled(configure.isPooled());
        logger.debug("Base : "+ configure.getBase() );
        src.setBase(configure.getBase());
        logger.debug("Username : "+ String.format("cn=%s,%s",configure.getUserName(), configure.getBase()) );
        // The plain user name given to the constructor is replaced here by the composed DN, so the
        // bind uses "cn=<user>,<base>" and not the bare name.
        src.setUserName(String.format("cn=%s,%s", configure.getUserName(), configure.getBase()));
        src.setPassword(configure.getPassword());
        return src;
    }
    /**
     * Returns a new template on each call, with a new context source and operator context behind
     * it, so a caller that needs several managers opens several independent templates.
     */
    protected LdapTemplate getLdapTemplate() throws Exception {
        logger.debug("Load LdapContextSource ..");
        LdapContextSource src = contextSource(getConfigure());
        logger.debug("Load DirOperatorContext ..");
        // The operator context wraps the context source; the template runs its operations through
        // it, and DefaultNamingExceptionTranslator converts the naming errors they raise.
        DirOperatorContext context = new DirOperatorContext(src);
        logger.debug("Load LdapTemplate ..");
        return new LdapTemplate(context, new DefaultNamingExceptionTranslator(), true, true);
    }
    /**
     * Authentication runs against the "ou=common" subtree, the same one used by the account
     * manager below.
     */
    protected LdapAuthenticateManager getLdapAuthenticateManager() throws Exception {
        return new LdapAuthenticateManager(getLdapTemplate(), "ou=common");
    }

    protected LotusLdapAccountManager getLotusLdapAccountManager() throws Exception {
        logger.debug("Creating LotusLdapAccountManager ..");
        // Accounts live under "ou=common"; the trailing 2 is passed through to the manager
        // unchanged and means the same thing as in the organization managers.
        return new LotusLdapAccountManager(getLdapTemplate(), "ou=common", 2);
    }

    protected MailConfiguration getMailConfiguration(String domainAdmin, boolean administrator) throws Exception {
        return new MailConfiguration(domainAdmin, administrator);
    }
    /**
     * The mail configuration built from the admin name and administrator flag decides how this
     * manager treats domain administration under "ou=mail".
     */
    protected LdapDomainAdminManager getLdapDomainAdminManager(String domainAdmin, boolean administrator) throws Exception {
        return new LdapDomainAdminManagerSupport(getLdapTemplate(), "ou=mail", getMailConfiguration(domainAdmin, administrator));
    }
    /**
     * Builds the domain manager on top of new admin, organization, account and group managers,
     * each with its own template, so one call opens several connections.
     */
    protected LdapMailDomainManager getLdapDomainManager(String domainAdmin, boolean administrator) throws Exception {
        // The cast holds because getLdapDomainAdminManager returns an
        // LdapDomainAdminManagerSupport; a subclass that overrides it with another
        // LdapDomainAdminManager type would make this call throw ClassCastException.
        return new LdapMailDomainManagerSupport(getLdapTemplate(), (LdapDomainAdminManagerSupport)getLdapDomainAdminManager(domainAdmin, administrator),
                getLdapOrganizationManager(), getLotusLdapAccountManager(),getLdapGroupManager() , "ou=mail", 2);
    }
    protected LdapMailAccountManager getLdapMailManager() throws Exception {
        return new LdapMailAccountManagerSupport(getLdapTemplate(),  "ou=mail");
    }
    protected LdapMailAliasManager getLdapMailAliasManager() throws Exception {
        return new LdapMailAliasManagerSupport(getLdapTemplate(), "ou=mail");
    }
    protected LdapOrganizationStructureManager getLdapOrganizationStructureManager() throws Exception {
        return new LdapOrganizationStructureManagerSupport(getLdapTemplate(), "ou=org", 2);
    }

    /**
     * Registers the "groups" and "people" structures on the manager, the same parent RDNs that
     * getLdapGroupManager and getLdapUserManager set, so that organizations are created with the
     * containers those managers expect.
     */
    protected LdapOrganizationManager getLdapOrganizationManager() throws Exception {
        LdapOrganizationManagerSupport lom = new LdapOrganizationManagerSupport(getLdapTemplate(), getLdapOrganizationStructureManager(), this.getLdapGroupManager(), "ou=org", 2);
        List<LdapOrganizationStructure> items = new ArrayList<>();
        // The order is groups first, then people, and it is handed to setOrganizationStructures
        // unchanged.
        items.add(getLdapOrganizationGroup());
        items.add(getLdapOrganizationPeople());
        lom.setOrganizationStructures(items);
        return lom;
    }
    /**
     * The group manager needs a user manager and an account manager, so this call builds three
     * templates in total.
     */
    protected LdapGroupManager getLdapGroupManager() throws Exception {
        LdapGroupManagerSupport lgm = new LdapGroupManagerSupport(getLdapTemplate(), getLdapUserManager(), getLotusLdapAccountManager(), "ou=org");
        // Groups are kept below "groups" inside each organization under "ou=org", matching the
        // structure registered in getLdapOrganizationManager.
        lgm.setParentRdn("groups");
        return lgm;
    }
    /**
     * Returns a new structure object on each call; the name must stay equal to the parent RDN set
     * in getLdapGroupManager.
     */
    protected LdapOrganizationStructure getLdapOrganizationGroup() throws Exception {
        return new LdapOrganizationStructure("groups");
    }
    protected LdapOrganizationStructure getLdapOrganizationPeople() throws Exception {
        return new LdapOrganizationStructure("people");
    }

    /**
     * Contact owners are kept under "ou=contact", the same subtree the personal contact manager
     * uses.
     */
    protected LdapContactOwnerManager getLdapContactOwnerManager() throws Exception {
        return new LdapContactOwnerManager(getLdapTemplate(), "ou=contact");
    }
    protected LdapPersonalContactManager getLdapPersonalContactManager() throws Exception {
        return new LdapPersonalContactManagerSupport(getLdapTemplate(), "ou=contact", getLdapContactOwnerManager());
    }
    /**
     * Global contacts are read from "ou=mail", not "ou=contact", so they come from the mail
     * subtree.
     */
    protected LdapGlobalContactManager getLdapGlobalContactManager() throws Exception {
        return new LdapGlobalContactManagerSupport(getLdapTemplate(),  "ou=mail");
    }
    /**
     * Users are stored below "people" inside each organization under "ou=org"; load and pagination
     * take the organization name to pick the branch.
     */
    protected LdapUserManager getLdapUserManager() throws Exception {
        LdapUserManagerSupport lum = new LdapUserManagerSupport(getLdapTemplate(),  "ou=org");
        // Must stay equal to the name returned by getLdapOrganizationPeople, or users would be
        // looked up in a container that organizations are not created with.
        lum.setParentRdn("people");
        return lum;
    }

    /**
     * Builds a paged user search for one organization; the keyword and group filters are set only
     * when non-empty, so "" and null both mean no filter.
     */
    protected LdapUserSearchBean getLdapUserSearchBean(String token, String domainName, String group, String keyword, int start, int limit) {
        LdapUserSearchBean searchBean = new LdapUserSearchBean(start, limit, token);
        if (StringUtils.hasLength(keyword)) {
            searchBean.setKey(keyword);
        }
        // Domain is always included and the organization is always set, even when domainName is
        // null or empty.
        searchBean.setContainDomain(true);
        searchBean.setOrganization(domainName);
        if (StringUtils.hasLength(group)) {
            searchBean.setGroup(group);
        }
        return searchBean;
    }
    /**
     * Unlike the user search, keyword and owner are set even when null or empty, so the search
     * bean decides how to treat those.
     */
    protected LdapPersonalContactSearchBean getPersonalSearchBean(String owner, String token, String keyword, int start, int limit) {
        LdapPersonalContactSearchBean searchBean = new LdapPersonalContactSearchBean(start, limit, token);
        searchBean.setKey(keyword);
        searchBean.setOwner(owner);
        return searchBean;
    }
    /**
     * Delegates with a null department, which the overload below skips, so the search is not
     * narrowed by department.
     */
    protected LdapContactSearchBean getSearchBean(String token, String keyword, String domainName, int start, int limit) {
        return getSearchBean(token, keyword, domainName, null, start, limit);
    }
    /**
     * Key and domain name are always set; only a non-empty department adds a department filter.
     */
    protected LdapContactSearchBean getSearchBean(String token, String keyword, String domainName, String department, int start, int limit) {
        LdapContactSearchBean searchBean = new LdapContactSearchBean(start, limit, token);
        searchBean.setKey(keyword);
        searchBean.setDomainName(domainName);
        if (StringUtils.hasLength(department)) {
            searchBean.setDepartment(department);
        }
        return searchBean;
    }
    /**
     * Same pattern as the contact search: key and domain always set, department only when
     * non-empty.
     */
    protected LdapAliasSearchBean getAliasSearchBean(String token, String keyword, String domainName, String department, int start, int limit) {
        LdapAliasSearchBean searchBean = new LdapAliasSearchBean(start, limit, token);
        searchBean.setKey(keyword);
        searchBean.setDomainName(domainName);
        if (StringUtils.hasLength(department)) {
            searchBean.setDepartment(department);
        }
        return searchBean;
    }
    /**
     * Used by queryEmail; key and domain always set, department only when non-empty.
     */
    protected LdapMailSearchBean getMailSearchBean(String token, String keyword, String domainName, String department, int start, int limit) {
        LdapMailSearchBean searchBean = new LdapMailSearchBean(start, limit, token);
        searchBean.setKey(keyword);
        searchBean.setDomainName(domainName);
        if (StringUtils.hasLength(department)) {
            searchBean.setDepartment(department);
        }
        return searchBean;
    }
    public String getDomain(String email){
        if (!StringUtils.hasLength(email)) {
            return "";
        }
        int i =  email.indexOf("@");
        if (i <= 0) {
            return "";
        }
        return email.substring(i + 1);
    }
    public String getPrefixUser(String email) {
        int i =  email.indexOf("@");
        if (i > 0) {
            return email.substring(0, i);
        }
        return email;
    }
    /**
     * Delegates to BaseUserModel so names are composed the same way as in the common profile code;
     * arguments are passed in the order last, middle, first.
     */
    public static String getFullname(String lname, String mname, String fname) {
        return BaseUserModel.getFullname(lname, mname, fname);
    }
    /**
     * Turns null or "" into "" so the value can be shown without null checks.
     */
    protected String getDisplayValue(String value) {
        return StringUtils.hasLength(value)?value:"";
    }
    /**
     * Returns null for null or "", otherwise the trimmed value, for example "  jane " becomes
     * "jane". A value of only spaces has length, so it becomes "" and not null.
     */
    protected String getLdapValue(String value) {
        return StringUtils.hasLength(value)?value.trim():null;
    }
    /**
     * Copies only non-empty model fields onto the user, so empty fields keep whatever the user
     * already holds; this lets the same method serve both updates and fresh objects.
     */
    protected void ldapUserBuilder(LdapUser user, BaseUserModel model , boolean isCreating){
        // The name is written only when updating; on creation it is left for the caller or manager
        // to set.
        if (!isCreating) {
            user.setName(getLdapValue(model.getUsername()));
        }
        if (StringUtils.hasLength(model.getEmail())) {
            user.setEmail(getLdapValue(model.getEmail()));
        }
        if (StringUtils.hasLength(model.getLname())) {
            user.setFirstName(getLdapValue(model.getLname()));
        }

        if (StringUtils.hasLength(model.getFname())) {
            user.setLastName(getLdapValue(model.getFname()));
        }
        if (StringUtils.hasLength(model.getMname())) {
            user.setMiddleName(getLdapValue(model.getMname()));
        }
        // The full name is built from the user's fields after the copies above, so a part missing
        // from the model falls back to the value the user already had.
        String fullName = getFullname(user.getLastName(), user.getMiddleName(), user.getFirstName());
        if (StringUtils.hasLength(fullName)) {
            user.setFullName(fullName);
        }

        if (StringUtils.hasLength(model.getTitle())) {
            user.setTitle(model.getTitle());
        }
        if (StringUtils.hasLength(model.getPhone())) {
            user.setMobile(model.getPhone());
        }
        // Groups are replaced whenever the model's list is non-null, even if it is empty, which
        // clears the user's groups.
        if (model.getGroup() != null) {
            user.setGroups(model.getGroup());
        }
    }
    /**
     * Builds the DTO from the account, then adds the forward address of the mail account with the
     * same user name, if one exists.
     */
    protected LdapAccountDTO ldapAccountBuilder(LdapAccount ldapAccount){
        LdapAccountDTO dto = new LdapAccountDTO(ldapAccount);
        // A missing or failing mail lookup leaves the forward address unset and the DTO is still
        // returned; loadEmailAccount itself already returns null on failure.
        try {
            LdapMailAccount mailAccount = this.loadEmailAccount(dto.getUsername());
            if (mailAccount != null) {
                dto.setForward(mailAccount.getForwardAddress());
            }
        } catch (Throwable ex) {
        }
        return dto;
    }
    /**
     * Starts from the account's data, then adds organization user attributes and mail account
     * attributes, in that order; either lookup may fail without stopping the build.
     */
    protected LDAPUserModel ldapUserBuilder(String organziation, LdapAccount ldapAccount){
        LDAPUserModel ldapUserModel = new LDAPUserModel(ldapAccount);
        // The organization lookup is skipped when no organization name is given, because users are
        // loaded by organization and user name.
        if (StringUtils.hasLength(organziation)) {
            try {
                LdapUserManager ldapUserManager = getLdapUserManager();
                if (ldapUserManager != null) {
                    LdapUser ldapUser = ldapUserManager.load(organziation ,ldapUserModel.getUsername());
                    if (ldapUser != null) {
                        ldapUserModel.copyOthers(ldapUser);
                    }
                }
            } catch (Throwable ex) {
                logger.debug("User {} is not found in firm", ldapAccount.getName());
            }
        }

        // Runs even when the organization lookup failed or was skipped, and its copyOthers call is
        // applied after the organization user's.
        try {
            LdapMailAccount mailAccount = this.loadEmailAccount(ldapUserModel.getUsername());
            if (mailAccount != null) {
                ldapUserModel.copyOthers(mailAccount);
            }
        } catch (Throwable ex) {
        }
        return ldapUserModel;
    }
    /**
     * Merges a DTO into an account, creating a new one when account is null; like ldapUserBuilder,
     * only non-empty DTO fields overwrite existing values.
     */
    protected LdapAccount ldapAccountBuilder(LdapAccount account, BaseAccountDTO dto , boolean isCreating) {
        if (account == null) {
            account = new LdapAccount();
        }
        // A birthday of 0 or less is treated as unset; positive values are epoch milliseconds
        // turned into a Date.
        if (dto.getBirthday() > 0L) {
            account.setBirthday(new Date(dto.getBirthday()));
        }
        if (StringUtils.hasLength(dto.getCity())) {
            account.setCity(getLdapValue(dto.getCity()));
        }
        if (StringUtils.hasLength(dto.getEmail())) {
            account.setEmail(getLdapValue(dto.getEmail()));
        }
        if (StringUtils.hasLength(dto.getCountry())) {
            account.setCountry(getLdapValue(dto.getCountry()));
        }
        // Deleted is reset to false on every build, so saving an account built here marks it as
        // not deleted.
        account.setDeleted(false);
        if (StringUtils.hasLength(dto.getFname())) {
            account.setLastName(getLdapValue(dto.getFname()));
        }
        if (StringUtils.hasLength(dto.getSex())) {
            account.setGender(getLdapValue(dto.getSex()));
        }
        if (StringUtils.hasLength(dto.getLanguage())) {
            account.setLanguage(getLdapValue(dto.getLanguage()));
        }
        if (StringUtils.hasLength(dto.getLname())) {
            account.setFirstName(getLdapValue(dto.getLname()));
        }
        if (StringUtils.hasLength(dto.getMname())) {
            account.setMiddleName(getLdapValue(dto.getMname()));
        }

        // The account name is written only on update, from the DTO's user name trimmed by
        // getLdapValue, so an empty user name clears it to null.
        if (!isCreating) {
            account.setName(getLdapValue(dto.getUsername()));
        }

        if (StringUtils.hasLength(dto.getPostalCode())){
            account.setPostalCode(getLdapValue(dto.getPostalCode()));
        }

        if (StringUtils.hasLength(dto.getState())) {
            account.setState(getLdapValue(dto.getState()));
        }

        if (StringUtils.hasLength(dto.getTimezone())) {
            account.setTimeZone(getLdapValue(dto.getTimezone()));
        }
        return account;
    }
    /**
     * Returns true only when an organization with this name is found; a connection or lookup
     * failure also returns false, so the two cases cannot be told apart here.
     */
    public boolean firmAvailable(String firmName){
        try {
            LdapOrganizationManager organizationManager = getLdapOrganizationManager();
            if (organizationManager == null) {
                return false;
            }
            LdapOrganization ldapOrganization = organizationManager.findByName(firmName);
            return ldapOrganization != null;
        } catch (Throwable ex) {
            return false;
        }
    }
    /**
     *
     * @return list domain
     */
    public List<String> organization() {
        // Lists organization names that look like domains; a failure during the loop returns the
        // names gathered so far instead of throwing.
        List<String> names = new ArrayList<>();
        try {
            LdapOrganizationManager organizationManager = getLdapOrganizationManager();
            if (organizationManager == null) {
                logger.warn("LdapOrganizationManager connection fail.");
                return names;
            }
            List<LdapOrganization> elements = organizationManager.findAll();
            if (elements != null) {
                for (LdapOrganization ldapOrganization : elements) {
                    String name = ldapOrganization.getName();
                    // Keeps names with a dot after the first character, for example "example.org"
                    // is kept while ".local" and "people" are skipped; duplicates keep their first
                    // position, and a null name throws, which ends the loop in the catch below.
                    if (name.indexOf(".") > 0 && !"people".equalsIgnoreCase(name) && !"groups".equalsIgnoreCase(name) && !names.contains(name)) {
                        names.add(name);
                    }
                }
            }
        } catch (Throwable ex) {
            logger.warn("LdapOrganizationManager fail!", ex);
        }
        return names;
    }
    /**
     * Same filter as organization(), but maps each name to its description instead of returning a
     * list.
     */
    public Map<String, String> organizationEx() {
        Map<String, String> map = new HashMap<>();
        try {
            LdapOrganizationManager organizationManager = getLdapOrganizationManager();
            if (organizationManager == null) {
                logger.warn("LdapOrganizationManager connection fail.");
                return map;
            }
            List<LdapOrganization> elements = organizationManager.findAll();
            if (elements != null) {
                for (LdapOrganization ldapOrganization : elements) {
                    String name = ldapOrganization.getName();
                    // For a duplicate name the first description found is kept, because
                    // containsKey skips later entries.
                    if (name.indexOf(".") > 0 && !"people".equalsIgnoreCase(name) && !"groups".equalsIgnoreCase(name) && !map.containsKey(name)) {
                        map.put(name, ldapOrganization.getDescription());
                    }
                }
            }
        } catch (Throwable ex) {
            logger.warn("LdapOrganizationManager fail!", ex);
        }
        return map;
    }
    /**
     * Reads all users of one organization in pages of 100 into a map keyed by user name, so a
     * later user with the same name replaces an earlier one. A failure mid-way returns the users
     * read so far.
     */
    public Map<String, LdapUser> firmUsers(String domain){
        Map<String, LdapUser> map = new HashMap<>();
        try {
            LdapUserManager ldapUserManager = getLdapUserManager();
            if (ldapUserManager == null) {
                logger.warn("LdapUserManager connection fail.");
                return map;
            }
            // The loop continues while pages keep coming back non-empty and the start offset stays
            // below the size reported by the result.
            boolean doing = true;
            int start = 0;
            int limit = 100;

            while(doing) {
                // Empty token, group and keyword mean no filters, so each page holds the next
                // users of the organization.
                PageResult<LdapUser> pageResult = ldapUserManager.pagination(getLdapUserSearchBean("", domain, "", "", start, limit));
                doing = pageResult != null && !CollectionUtils.isEmpty(pageResult.getData());
                if (doing) {
                    logger.debug("The {} account is synchronizing..", pageResult.getData().size());
                   // The offset advances by the number of entries actually returned, not by the
                   // limit, so a short page moves it only as far as it read.
                   start += pageResult.getData().size();
                    if (pageResult != null && pageResult.getSize() > 0) {
                        for (LdapUser ldapUser : pageResult.getData()) {
                            map.put(ldapUser.getName(), ldapUser);
                        }
                    }
                    // For example, if getSize() reports 250, pages of 100, 100 and 50 move start
                    // to 100, 200 and 250, and the third page stops the loop because 250 <= 250.
                    if (pageResult.getSize() <= start) {
                        doing = false;
                    }
                }
            }
        } catch (Throwable ex) {
            logger.warn("Fail to connect to {}", domain, ex);
        }
        return map;
    }
    /**
     * Returns the existing organization unchanged if one is found by name, otherwise creates it
     * with the configured domain admin as manager. Every failure, including the null-manager
     * checks, comes out as a WebOSBOException.
     */
    public LdapOrgDTO firmCreate(String firmName, String description)  throws WebOSBOException {
        try {
            LotusLdapAccountManager lotusLdapAccountManager = this.getLotusLdapAccountManager();
            if (lotusLdapAccountManager == null) {
                logger.error("Couldn't connect to LotusLdapAccountManager");
                throw new WebOSBOException("Couldn't connect to LotusLdapAccountManager");
            } else {
                LdapOrganizationManager ldapOrganizationManager = this.getLdapOrganizationManager();
                if (ldapOrganizationManager == null) {
                    logger.error("Couldn't connect to LdapOrganizationManager");
                    throw new WebOSBOException("Couldn't connect to LdapOrganizationManager");
                } else {
                    // A failed lookup is logged and treated like a missing organization, so
                    // creation is attempted anyway.
                    LdapOrganization ldapOrganization = null;
                    try {
                        ldapOrganization = ldapOrganizationManager.findByName(firmName);
                        if (ldapOrganization != null) {
                            return new LdapOrgDTO(ldapOrganization);
                        }
                    } catch (Throwable ex) {
                        logger.debug("Load {} organization fail: {}", firmName, ex);
                    }

                    // The description defaults to the organization name when none is given.
                    ldapOrganization = new LdapOrganization();
                    ldapOrganization.setName(firmName);
                    if (StringUtils.hasLength(description)) {
                        ldapOrganization.setDescription(description);
                    } else {
                        ldapOrganization.setDescription(firmName);
                    }
                    // The manager list is set only when the configured domain admin resolves to a
                    // non-empty DN; otherwise the organization is added with no managers.
                    String adminAccountDn = lotusLdapAccountManager.getAccountDn(this.getConfigure().getDomainAdmin());
                    logger.debug("accountDN: {}", adminAccountDn);
                    if (StringUtils.hasLength(adminAccountDn)) {
                        List<String> items = new ArrayList<>();
                        items.add(adminAccountDn);
                        ldapOrganization.setManagers(items);
                    }
                    // The added object is also the one wrapped in the returned DTO, so the DTO
                    // reflects the values set here.
                    ldapOrganizationManager.add(ldapOrganization);
                    logger.debug("Organization {} created sucessfully!", ldapOrganization);
                    return new LdapOrgDTO(ldapOrganization);
                }
            }
        } catch (Throwable ex) {
            logger.error("error while create LDAP Organization data.", ex);
            throw new WebOSBOException("error while create LDAP Organization data.",ex);
        }
    }
    /**
     * Runs a paged user search built from the model; a missing manager or any error gives null and
     * not the declared exception, so callers must check for null.
     */
    public PageResult<LdapUser> search(LDAPAccountSearchModel searchModel)  throws WebOSBOException  {
        try {
            LdapUserSearchBean userSearchBean = getLdapUserSearchBean(searchModel.getToken(), searchModel.getDomain(), searchModel.getGroup(), searchModel.getKeyword(), searchModel.getStart(), searchModel.getLimit());
            LdapUserManager ldapUserManager = getLdapUserManager();
            if (ldapUserManager == null) {
                return null;
            }
            logger.debug("Search LdapUser from LDAP server.");
            return ldapUserManager.pagination(userSearchBean);
        } catch (Throwable ex) {
            logger.warn("error while search LdapUser data.", ex);
            return null;
        }
    }
    /**
     * Searches accounts under "ou=common", excluding deleted ones, and matches the keyword through
     * setValue; any failure returns null.
     */
    public PageResult<LdapAccount> searchAccount(String token, String keyword, int start, int limit)  throws WebOSBOException  {
        try {
            BasicLdapAccountSearchBean accountSearchBean = new BasicLdapAccountSearchBean(start, limit,token);
            // Domain is excluded here, unlike the user search, which always includes it.
            accountSearchBean.setContainDomain(false);
            accountSearchBean.setDeleted(false);
            accountSearchBean .setValue(keyword);
            LotusLdapAccountManager ldapAccountManager = getLotusLdapAccountManager();
            return ldapAccountManager.pagination(accountSearchBean);
        } catch (Throwable ex) {
            logger.warn("error while search LdapAccount data.", ex);
            return null;
        }
    }
    /**
     * Creates a mail account for the model's user name, which must be a full address because both
     * the domain and the mailbox path come from it. Returns null without changes if the account
     * already exists.
     */
    protected LdapMailAccount createEmail(String quota, String forwardAddress, boolean smtpAuth, boolean accountActive,  String password, BaseAccountDTO accountModel) throws WebOSBOException {
        try {
            LdapMailAccountManager ldapMailAccountManager = getLdapMailManager();
            if (ldapMailAccountManager == null) {
                logger.error("Couldn't connect to LdapMailAccountManager");
                throw new WebOSBOException("Couldn't connect to LdapMailAccountManager");
            }
            // A failed lookup is only logged; creation goes on, and a duplicate is then left for
            // the manager's add call to reject.
            LdapMailAccount emailAccount = null;
            try {
                emailAccount = ldapMailAccountManager.findByName(accountModel.getUsername());
                if (emailAccount != null) {
                    logger.debug("This email {} is existed", accountModel.getUsername());
                    return null;
                }
            } catch (Throwable ex) {
                logger.warn("Email {} load fail: {}", accountModel.getUsername(), ex);
            }
            // A user name without "@" gives an empty domain name, and that empty name is then
            // passed to the domain check.
            String domainName = getDomain(accountModel.getUsername());
            logger.debug("check and create email domain (if missing)");
            // Runs before the account is built; if the domain cannot be found or added this throws
            // and no account is created.
            createMailDomainIfMissing(domainName);
            emailAccount = new LdapMailAccount();
            emailAccount.setAccountActive(accountActive);
            if (StringUtils.hasLength(forwardAddress)) {
                emailAccount.setForwardAddress(forwardAddress);
                emailAccount.setForwardActive(true);
            } else {
                emailAccount.setForwardAddress("");
                emailAccount.setForwardActive(false);
            }

            emailAccount.setSmtpAuth(smtpAuth);
            emailAccount.setVdHome(getConfigure().getDomainHome());
            emailAccount.setMailBox(domainName + IoUtils.FILE_SEPARATOR + getPrefixUser(accountModel.getUsername()) + IoUtils.FILE_SEPARATOR);
            // An empty quota falls back to the configured domain maximum.
            emailAccount.setQuota(StringUtils.hasLength(quota) ? quota : this.getConfigure().getMaxQuota());
            emailAccount.setOtherTransport(getConfigure().getOtherTransport());
            emailAccount.setAmavisBypassSpamChecks(true);
            emailAccount.setAmavisBypassVirusChecks(true);
            emailAccount.setAmavisSpamKillLevel(getConfigure().getSpamKillLevel());
            emailAccount.setAmavisSpamTag2Level(getConfigure().getSpamTag2Level());
            emailAccount.setAmavisSpamTagLevel(getConfigure().getSpamTagLevel());
            emailAccount.setCreateDate(new Date());
            emailAccount.setLastChange(new Date());
            emailAccount.setEmail(accountModel.getUsername());
            // The secure ticket is computed from the trimmed password, which is null when the
            // password is empty, independently of the hashed password below.
            emailAccount.setSecureTicket(TrippleDesUtil.encrypt(getLdapValue(password)));
            emailAccount.setLastName(accountModel.getFname());
            emailAccount.setFullName(getFullname(accountModel.getFname(), accountModel.getMname(), accountModel.getLname()));
            emailAccount.setUserCode(accountModel.getCode());
            emailAccount.setUserName(accountModel.getUsername());
            // The password is hashed by passwordEncrypted and set only when non-empty; otherwise
            // it stays unset on the new account.
            if (StringUtils.hasLength(password)) {
                emailAccount.setPassword(passwordEncrypted(password));
            }

            ldapMailAccountManager.add(emailAccount);
            return emailAccount;
        } catch (Throwable ex) {
            logger.error("error while create Email Account data. {}", ex);
            throw new WebOSBOException("error while create Email Account data.", ex);
        }

    }
    /**
     * Same steps as createEmail, except the password is stored exactly as passed, so the caller
     * supplies it already in its stored form.
     */
    protected LdapMailAccount createEmailWithPwdEncrypt(String quota, String forwardAddress, boolean smtpAuth, boolean accountActive,  String password, BaseAccountDTO accountModel) throws WebOSBOException {
        try {
            LdapMailAccountManager ldapMailAccountManager = getLdapMailManager();
            if (ldapMailAccountManager == null) {
                logger.error("Couldn't connect to LdapMailAccountManager");
                throw new WebOSBOException("Couldn't connect to LdapMailAccountManager");
            }
            LdapMailAccount emailAccount = null;
            try {
                emailAccount = ldapMailAccountManager.findByName(accountModel.getUsername());
                if (emailAccount != null) {
                    logger.debug("This email {} is existed", accountModel.getUsername());
                    return null;
                }
            } catch (Throwable ex) {
                logger.warn("Email {} load fail: {}", accountModel.getUsername(), ex);
            }
            String domainName = getDomain(accountModel.getUsername());
            logger.debug("check and create email domain (if missing)");
            createMailDomainIfMissing(domainName);
            emailAccount = new LdapMailAccount();
            emailAccount.setAccountActive(accountActive);
            if (StringUtils.hasLength(forwardAddress)) {
                emailAccount.setForwardAddress(forwardAddress);
                emailAccount.setForwardActive(true);
            } else {
                emailAccount.setForwardAddress("");
                emailAccount.setForwardActive(false);
            }

            emailAccount.setSmtpAuth(smtpAuth);
            emailAccount.setVdHome(getConfigure().getDomainHome());
            emailAccount.setMailBox(domainName + IoUtils.FILE_SEPARATOR + getPrefixUser(accountModel.getUsername()) + IoUtils.FILE_SEPARATOR);
            emailAccount.setQuota(StringUtils.hasLength(quota) ? quota : this.getConfigure().getMaxQuota());
            emailAccount.setOtherTransport(getConfigure().getOtherTransport());
            emailAccount.setAmavisBypassSpamChecks(true);
            emailAccount.setAmavisBypassVirusChecks(true);
            emailAccount.setAmavisSpamKillLevel(getConfigure().getSpamKillLevel());
            emailAccount.setAmavisSpamTag2Level(getConfigure().getSpamTag2Level());
            emailAccount.setAmavisSpamTagLevel(getConfigure().getSpamTagLevel());
            emailAccount.setCreateDate(new Date());
            emailAccount.setLastChange(new Date());
            emailAccount.setEmail(accountModel.getUsername());
            emailAccount.setSecureTicket(TrippleDesUtil.encrypt(getLdapValue(password)));
            emailAccount.setLastName(accountModel.getFname());
            emailAccount.setFullName(getFullname(accountModel.getFname(), accountModel.getMname(), accountModel.getLname()));
            emailAccount.setUserCode(accountModel.getCode());
            emailAccount.setUserName(accountModel.getUsername());
            // Set even when null or empty, unlike createEmail, which skips an empty password.
            emailAccount.setPassword(password);

            ldapMailAccountManager.add(emailAccount);
            return emailAccount;
        } catch (Throwable ex) {
            logger.error("error while create Email Account data. {}", ex);
            throw new WebOSBOException("error while create Email Account data.", ex);
        }

    }
    /**
     * Returns null when the manager is missing, the account is not found or the lookup fails, so
     * callers treat every case as "no mail account".
     */
    protected LdapMailAccount loadEmailAccount(String email) {
        try {
            LdapMailAccountManager ldapMailAccountManager = getLdapMailManager();
            if (ldapMailAccountManager == null) {
                return null;
            }
            LdapMailAccount emailAccount = ldapMailAccountManager.findByName(email);
            if (emailAccount == null) {
                return null;
            }

            return emailAccount;
        } catch (Throwable ex) {
            logger.warn("email {} load fail. {}", email, ex);
            return null;
        }
    }
    /**
     * Updates the alias if it exists, otherwise makes sure its domain exists and creates it; any
     * failure is rethrown as WebOSBOException.
     */
    public void createEmailAlias(String department, String email, boolean smtpAuth, boolean accountActive,  String displayName, String password, List<String> newRoles) throws WebOSBOException {

        try {
            LdapMailAliasManager ldapMailAliasManager = getLdapMailAliasManager();
            if (ldapMailAliasManager == null) {
                logger.error("Couldn't connect to LdapMailAliasManager");
                throw new WebOSBOException("Couldn't connect to LdapMailAliasManager");
            }
            LdapMailAlias emailAlias = null;
            try {
                // For an existing alias only display name, mail drop, change date, active flag,
                // SMTP auth and department are updated; its password and email are left as they
                // are.
                emailAlias = ldapMailAliasManager.findByName(email);
                if (emailAlias != null) {
                    emailAlias.setFullName(displayName);
                    emailAlias.setMailDrop(newRoles);
                    emailAlias.setLastChange(new Date());
                    emailAlias.setAccountActive(accountActive);
                    emailAlias.setSmtpAuth(smtpAuth);
                    // The department list is replaced by a list holding just this one department,
                    // which may be null.
                    emailAlias.setDepartments(new ArrayList(CollectionUtils.asList(new String[]{department})));
                    ldapMailAliasManager.update(emailAlias);
                    logger.debug("This alias {} is existed.", email);
                    return;
                }
            } catch (Throwable ex) {
                logger.warn("Alias {} load fail: {}", email, ex);
            }
            // A lookup failure also ends up here, so creation is attempted and a duplicate is left
            // for add to reject.
            createMailDomainIfMissing(getDomain(email));
            emailAlias = new LdapMailAlias();
            emailAlias.setAccountActive(accountActive);
            emailAlias.setSmtpAuth(smtpAuth);
            emailAlias.setAmavisBypassSpamChecks(true);
            emailAlias.setAmavisBypassVirusChecks(true);
            emailAlias.setLastChange(new Date());
            emailAlias.setEmail(email);
            emailAlias.setDepartments(new ArrayList(CollectionUtils.asList(new String[]{department})));
            emailAlias.setLastName(displayName);
            emailAlias.setFullName(displayName);
            emailAlias.setMailDrop(newRoles);
            // The password is hashed and set only when non-empty, so an alias can be created
            // without a password.
            if (StringUtils.hasLength(password)) {
                emailAlias.setPassword(passwordEncrypted(password));
            }
            ldapMailAliasManager.add(emailAlias);

        } catch (Throwable ex) {
            logger.error("error while create alias. {}", ex);
            throw new WebOSBOException("error while create alias.", ex);
        }
    }
    /**
     * Returns true after deleteAlias finishes and never returns false; every failure is thrown as
     * WebOSBOException.
     */
    public boolean deleteEmailAlias(String email) throws WebOSBOException {

        try {
            LdapMailAliasManager ldapMailAliasManager = getLdapMailAliasManager();
            if (ldapMailAliasManager == null) {
                logger.error("Couldn't connect to LdapMailAliasManager");
                throw new WebOSBOException("Couldn't connect to LdapMailAliasManager");
            }else{
                // The alias is removed by its email address, and the result of the call is not
                // checked.
                ldapMailAliasManager.deleteAlias(email);
                return true;
            }
        } catch (Throwable ex) {
            logger.error("error while delete alias. {}", ex);
            throw new WebOSBOException("error while delete alias.", ex);
        }
    }
    /**
     * Returns whatever findByName gives, including null for a missing alias, while failures are
     * thrown as WebOSBOException.
     */
    public LdapMailAlias loadEmailAlias(String email) throws WebOSBOException {

        try {
            LdapMailAliasManager ldapMailAliasManager = getLdapMailAliasManager();
            if (ldapMailAliasManager == null) {
                logger.error("Couldn't connect to LdapMailAliasManager");
                throw new WebOSBOException("Couldn't connect to LdapMailAliasManager");
            }else{
                return ldapMailAliasManager.findByName(email);
            }
        } catch (Throwable ex) {
            logger.error("error while load alias. {}", ex);
            throw new WebOSBOException("error while load alias.", ex);
        }
    }

    /**
     * Lists mail domains as DTOs using the configured domain admin with administrator rights; any
     * failure returns null.
     */
    public BaseSearchDTO<LDAPDomainDTO> queryEmailDomain(boolean activeOnly) throws WebOSBOException {
        try {
            // The domain manager built here opens several connections, because it also builds the
            // organization, account and group managers.
            LdapMailDomainManager ldapDomainManager = getLdapDomainManager(getConfigure().getDomainAdmin(), true);
            if (ldapDomainManager == null) {
                return null;
            }
            BaseSearchDTO<LDAPDomainDTO> result = new BaseSearchDTO<>(new ArrayList(), 0 , null);
            List<LdapMailDomain> items = null;
            // activeOnly picks findActiveDomain instead of findAll; a null or empty list leaves
            // the result with no items.
            if (activeOnly) {
                items = ldapDomainManager.findActiveDomain();
            } else {
                items = ldapDomainManager.findAll();
            }
            if (!CollectionUtils.isEmpty(items)) {
                for (LdapMailDomain ldapMailDomain : items) {
                    result.getItems().add(new LDAPDomainDTO(ldapMailDomain));
                }
            }
            return result;

        } catch (Throwable ex) {
            logger.warn("error while query domain data.", ex);
            return null;
        }

    }

    /**
     * Runs a paged mail account search built by getMailSearchBean; a missing manager or any error
     * gives null.
     */
    public PageResult<LdapMailAccount> queryEmail(String token, String key, String domainName, String department, int offset, int limit )
            throws WebOSBOException {
        try {
            LdapMailAccountManager ldapMailManager = getLdapMailManager();
            if (ldapMailManager == null) {
                return null;
            }
            return ldapMailManager.pagination(getMailSearchBean(token, key, domainName, department, offset, limit));
        } catch (Throwable ex) {
            logger.warn("error while query domain data.", ex);
            return null;
        }
    }
    /**
     * Wraps a bare domain name in a DTO and delegates to the overload below, using a domain
     * manager built with the configured admin; every failure, including the missing-manager case,
     * is thrown as WebOSBOException.
     */
    protected final LDAPDomainDTO createMailDomainIfMissing(String domainName) throws WebOSBOException {
        LDAPDomainDTO domained = new LDAPDomainDTO();
        domained.setName(domainName);
        try {
            LdapMailDomainManager ldapDomainManager = getLdapDomainManager(getConfigure().getDomainAdmin(), true);
            if (ldapDomainManager == null) {
                throw new WebOSBOException("Email domain fail.");
            } else {
                logger.debug("createMailDomainIfMissing: {}", domainName);
                return createMailDomainIfMissing(ldapDomainManager, domained);
            }
        } catch (Throwable ex) {
            logger.error("Email domain fail.", ex);
            throw new WebOSBOException("Email domain fail.", ex);
        }
    }
    /**
     * Returns the existing domain when it is found with a non-empty domain name. Otherwise,
     * including when the lookup fails, it adds a new domain with limits from the configuration;
     * errors from addDomain are not caught here.
     */
    protected final LDAPDomainDTO createMailDomainIfMissing(LdapMailDomainManager ldapDomainManager, LDAPDomainDTO domainModel) {
        LdapMailDomain mailDomain = null;
        try {
            mailDomain = ldapDomainManager.findByName(domainModel.getName());
            // A found entry with an empty domain name counts as missing, so a new domain is added
            // for it.
            if (mailDomain != null && StringUtils.hasLength(mailDomain.getDomainName())) {
                return new LDAPDomainDTO(mailDomain);
            }
        } catch (Throwable ex) {
            logger.warn("createMailDomainIfMissing: {}", domainModel.getName());
        }

        // The domain entry comes from the DTO, so only its name set by the caller is carried over;
        // transport, active flag and limits are filled in from the configuration.
        mailDomain = domainModel.getLdapMailDomain();
        mailDomain.setPostfixTransport(getConfigure().getPostfixTransport());
        mailDomain.setAccountActive(true);
        mailDomain.setLastChange(new Date());
        mailDomain.setMaxAlias(getConfigure().getMaxAlias());
        mailDomain.setMaxMail(getConfigure().getMaxMail());
        mailDomain.setMaxQuota(getConfigure().getMaxQuota());
        // The configured domain admin becomes the only manager of the new domain and is given
        // account editing rights.
        LdapDomainAdministrator administrator = new LdapDomainAdministrator();
        administrator.setEditAccount(true);
        List<String> initAdmins = new ArrayList();
        initAdmins.add(getConfigure().getDomainAdmin());
        administrator.setManagers(initAdmins);
        // The domain is added together with its administrator entry in a single call.
        ldapDomainManager.addDomain(mailDomain, administrator);
        return new LDAPDomainDTO(mailDomain);
    }
    /**
     * Hashes a non-empty password with DigestUtils under the scheme named "SMD5"; null or "" is
     * returned unchanged, so callers check for empty before storing it.
     */
    protected String passwordEncrypted(String password) {
        if (StringUtils.hasLength(password)) {
            password = DigestUtils.getPassword("SMD5", password);
        }
        return password;
    }
}
