/*
 * Runs the platform's LDAP directory services against an in-memory UnboundID server that is
 * started once for the class. directoryServer builds the directory tree and starts the platform.
 * It then rewrites the cached LDAP settings with the server's port, an admin user, that user's
 * password encrypted with the platform key, and pooling switched off; LdapProfileBackendTest
 * reuses it. Each test signs in as a firm user and is set back to anonymous afterwards. The tests
 * drive contacts, accounts, mail boxes, profile updates and spam policies, then read the directory
 * directly to check what was written.
 */
package com.inet.xportal.ldap.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.ldap.PageResult;
import com.inet.lotus.mail.contact.ldap.LdapGlobalContact;
import com.inet.lotus.mail.contact.ldap.LdapPersonalContact;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.ldap.web.bo.LDAPSyncAccountBO;
import com.inet.xportal.ldap.web.bo.LDAPSyncEmailBO;
import com.inet.xportal.ldap.web.bo.LdapFirmBO;
import com.inet.xportal.ldap.web.bo.SpamPolicyBO;
import com.inet.xportal.ldap.web.model.LDAPSyncEmail;
import com.inet.xportal.ldap.web.model.SpamPolicy;
import com.inet.xportal.ldap.web.core.LDAPConfigManager;
import com.inet.xportal.ldap.web.profile.LdapUserProfileService;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.util.TrippleDesUtil;
import com.unboundid.ldap.listener.Base64PasswordEncoderOutputFormatter;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.SearchScope;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LDAP directory jobs of 021/022 against an in-memory LDAP server (UnboundID) that the settings
 * (`cloud-management-ldap-config`) point at.
 */
public class LdapDirectoryTest {

    /**
     * Shared by every test of the class and shut down once after them. Entries written by one test
     * stay for the next, and each test here creates its accounts under a name of its own.
     */
    private static InMemoryDirectoryServer ldap;

    @BeforeClass
    public static void directory() throws Exception {
        ldap = directoryServer();
        // Puts the account that firmUser logs in with, holding the firm-user role, into the
        // platform's account cache.
        CloudAASService.INSTANCE.cache().addAccount("alice", "alice-secret".toCharArray(), "smartcloud_firm_user");
    }

    /** Starts the in-memory directory (base dc=example, its admin and organisational units), then the platform with its LDAP settings pointed there. */
    public static InMemoryDirectoryServer directoryServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example");
        // Without a schema the in-memory server takes entries of any object class and attribute,
        // such as the VirtualMailAccount mail boxes that mailbox() searches for.
        config.setSchema(null);
        // This is the password the directory accepts for its admin; the settings written below
        // give the user as admin and carry this same password, encrypted.
        config.addAdditionalBindCredentials("cn=admin,dc=example", "ldap-secret");
        // the directory checks the salted MD5 passwords the program stores
        config.setPasswordEncoders(null, new SaltedMessageDigestInMemoryPasswordEncoder("{SMD5}",
                Base64PasswordEncoderOutputFormatter.getInstance(), MessageDigest.getInstance("MD5"), 4, true, true));
        // Port 0 lets the server choose a free loopback port; getListenPort reports it when the
        // settings are written.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        // The base entry has to exist before the units are added beneath it.
        ldap.add("dn: dc=example", "objectClass: top", "objectClass: domain", "dc: example");
        // Accounts are later found by uid under ou=common, and personal contacts sit below
        // ou=contact.
        for (String ou : new String[] { "common", "mail", "org", "contact" }) {
            ldap.add("dn: ou=" + ou + ",dc=example", "objectClass: top", "objectClass: organizationalUnit", "ou: " + ou);
        }
        // The server listens before the platform starts, so its port is known when the settings
        // are filled in.
        ldap.startListening();

        PlatformTestSupport.platform();
        WebContext.INSTANCE.cache().getBean(LDAPConfigManager.class).getServer();
        // getCipher answers an array: element 0 is the Cipher and element 1 the SecretKey, both
        // built from the platform's configured encryption key.
        Object[] cipher = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
        @SuppressWarnings("unchecked")
        Map<String, String> settings = (Map<String, String>) PairValueManager.INSTANCE.reference().getItem("cloud-management-ldap-config");
        // Host and port of the in-memory server, as host:port.
        settings.put("ldap.server", "127.0.0.1:" + ldap.getListenPort());
        settings.put("ldap.user", "admin");
        settings.put("ldap.password", TrippleDesUtil.encrypt((Cipher) cipher[0], (SecretKey) cipher[1], "ldap-secret"));
        settings.put("ldap.pool", "false");
        return ldap;
    }

    @AfterClass
    public static void shutdown() {
        // true also closes client connections that are still open.
        ldap.shutDown(true);
    }

    @Before
    public void firmUser() {
        // Every test runs as the account registered in directory(); logout sets the session back
        // to anonymous.
        PlatformTestSupport.login("alice", "alice-secret");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    /**
     * Builds the name and mail parameters of the address-book services. A null mail is stored as
     * is, which is how the delete call passes it.
     */
    private static Map<String, Object> contact(String name, String mail) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("mail", mail);
        return params;
    }

    @Test
    public void personalContactIsCreatedUpdatedListedAndDeleted() throws Exception {
        LdapPersonalContact created = (LdapPersonalContact) PlatformTestSupport.service("addressbookcreate", contact("Bob Tran", "bob@example.com"));
        assertEquals("Bob Tran", created.getFullName());
        // The contact's DN is cn plus the DN of the first entry one level below ou=contact. So the
        // contact is expected inside a container under that unit, not directly under it.
        Entry stored = ldap.getEntry("cn=Bob Tran," + ldap.search("ou=contact,dc=example", SearchScope.ONE, "(objectClass=*)").getSearchEntries().get(0).getDN());
        assertEquals("bob@example.com", stored.getAttributeValue("mail"));

        // The update finds the contact by name; only the mail is changed.
        PlatformTestSupport.service("addressbookupdate", contact("Bob Tran", "bob@tran.vn"));
        Map<String, Object> search = new HashMap<>();
        // With personal set, the list answers LdapPersonalContact items. Without it, as in the
        // account test, it answers LdapGlobalContact items.
        search.put("personal", true);
        search.put("keyword", "Bob");
        PageResult<?> page = (PageResult<?>) PlatformTestSupport.service("addressbooklist", search);
        assertEquals("bob@tran.vn", ((LdapPersonalContact) page.getData().get(0)).getEmail());

        // Delete needs only the name. The service answers "SUCCESS" and the stored entry
        // disappears.
        assertEquals("SUCCESS", PlatformTestSupport.service("addressbookdelete", contact("Bob Tran", null)));
        assertNull(ldap.getEntry(stored.getDN()));
        // Once the only match is gone, the list answers the string "EMPTY" instead of a
        // PageResult, so the result is compared without a cast.
        assertEquals("EMPTY", PlatformTestSupport.service("addressbooklist", search));
    }

    @Test
    public void accountWithMailIsCreatedAuthenticatedAndFoundInTheGlobalBook() throws Exception {
        BaseUserModel user = new BaseUserModel();
        user.setUsername("carol@example.com");
        user.setFullname("Carol Le");
        user.setFname("Le");
        user.setLname("Carol");
        user.setEmail("carol@example.com");
        // the profile provider creates the owner's firm on demand, then the account and its mail box;
        // its callers (UserCreateAbstraction) pass the mail quota, then the password
        LdapUserProfileService profiles = new LdapUserProfileService();
        assertNotNull(profiles.createAccount(user, null, "example.com", "", "carol-pw", true));
        assertTrue(profiles.existsAccount("carol@example.com"));
        LdapFirmBO firms = WebContext.INSTANCE.cache().getBean(LdapFirmBO.class);

        // the account's password is checked by a bind of the account; no quota given: the settings' maximum
        assertTrue(ldap.search("ou=common,dc=example", SearchScope.SUB, "(uid=carol@example.com)").getEntryCount() > 0);
        // The same account is checked with its own password (true) and with another (false).
        assertTrue(firms.matchedByUsername("carol@example.com", "carol-pw"));
        assertFalse(firms.matchedByUsername("carol@example.com", "wrong"));
        assertEquals("100", mailbox("carol@example.com").getAttributeValue("quota"));
        // the new account is mirrored into the management store
        LDAPSyncAccountBO mirror = WebContext.INSTANCE.cache().getBean(LDAPSyncAccountBO.class);
        // The mirror is searched by the username with 0, 0 as the remaining arguments, and its
        // first item is the new account.
        assertEquals("carol@example.com", mirror.search("carol@example.com", 0, 0).getItems().get(0).getUsername());

        Map<String, Object> search = new HashMap<>();
        search.put("keyword", "carol");
        PageResult<?> page = (PageResult<?>) PlatformTestSupport.service("addressbooklist", search);
        // The global book finds the account with a keyword that is only part of its name.
        assertEquals("carol@example.com", ((LdapGlobalContact) page.getData().get(0)).getEmail());
    }

    @Test
    public void profileChangesAreMirroredToTheManagementStore() throws Exception {
        BaseUserModel user = new BaseUserModel();
        user.setUsername("dan@example.com");
        user.setFname("Vo");
        user.setLname("Dan");
        LdapUserProfileService profiles = new LdapUserProfileService();
        // Here a quota of 500 is passed, and the mail box's quota attribute carries exactly that.
        profiles.createAccount(user, null, "example.com", "500", "dan-pw", true);
        assertEquals("500", mailbox("dan@example.com").getAttributeValue("quota"));

        // The same model is changed and passed back, so only lname differs from what was created.
        user.setLname("Daniel");
        assertNotNull(profiles.updateProfile("alice", "example.com", "dan@example.com", user, null));
        // lname is stored as the account's givenName; fname becomes sn, as the mail-box test
        // shows.
        assertEquals("Daniel", ldap.search("ou=common,dc=example", SearchScope.SUB, "(uid=dan@example.com)").getSearchEntries().get(0).getAttributeValue("givenName"));
        // The mail box's cn is fname, a space, then the new lname: "Vo" + " " + "Daniel".
        assertEquals("Vo Daniel", mailbox("dan@example.com").getAttributeValue("cn"));
        SearchDTO<BaseUserDTO> accounts = WebContext.INSTANCE.cache().getBean(LDAPSyncAccountBO.class).search("dan@example.com", 0, 0);
        // Exactly one mirrored record after the update, so the change did not add a second one.
        assertEquals(1, accounts.getTotal());
        assertEquals("Daniel", accounts.getItems().get(0).getLname());
        // The mail mirror is searched by domain and address, and carries the same full name as the
        // mail box.
        LDAPSyncEmail email = WebContext.INSTANCE.cache().getBean(LDAPSyncEmailBO.class)
                .searchEmail("example.com", "dan@example.com", 0, 0, null).getItems().get(0);
        assertEquals("Vo Daniel", email.getFullname());
    }

    /** The mail box of a new account carries the account's family name (fname) as its sn, as the account entry does. */
    @Test
    public void mailBoxOfANewAccountCarriesItsFamilyName() throws Exception {
        BaseUserModel user = new BaseUserModel();
        user.setUsername("erin@example.com");
        user.setFname("Pham");
        user.setLname("Erin");
        new LdapUserProfileService().createAccount(user, null, "example.com", "", "erin-pw", true);
        assertEquals("Pham", mailbox("erin@example.com").getAttributeValue("sn"));
    }

    /** The quota of an account's mail box is changed, and the account is answered. */
    @Test
    public void mailBoxQuotaIsUpdatedAndTheAccountAnswered() throws Exception {
        BaseUserModel user = new BaseUserModel();
        user.setUsername("gia@example.com");
        user.setFname("Do");
        user.setLname("Gia");
        new LdapUserProfileService().createAccount(user, null, "example.com", "", "gia-pw", true);
        // The account starts at the default quota of 100. The update answers non-null and the
        // attribute then reads 300.
        assertNotNull(WebContext.INSTANCE.cache().getBean(LdapFirmBO.class).quotaEmailUpdate("gia@example.com", "300"));
        assertEquals("300", mailbox("gia@example.com").getAttributeValue("quota"));
    }

    private static Entry mailbox(String address) throws Exception {
        // Takes the first VirtualMailAccount anywhere under the base whose mail equals the
        // address. get(0) throws when there is none, which fails the calling test.
        return ldap.search("dc=example", SearchScope.SUB, "(&(objectClass=VirtualMailAccount)(mail=" + address + "))").getSearchEntries().get(0);
    }

    @Test
    public void accountWithoutFirmDomainIsRefused() {
        try {
            // An empty model with an empty domain is answered with WebOSBOException.
            WebContext.INSTANCE.cache().getBean(LdapFirmBO.class).createAccount(new BaseUserModel(), "", "", "pw", false);
            fail("an account without its firm's domain was created");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void spamPolicyIsKeptInTheManagementStore() {
        // This business object is looked up by its bean name as well as its class.
        SpamPolicyBO policies = WebContext.INSTANCE.cache().getBean("SpamPolicyBO", SpamPolicyBO.class);
        SpamPolicy policy = new SpamPolicy();
        policy.setSubject("cheap pills");
        policy.setReportUsercode("alice");
        // add answers the key that load takes. A freshly stored policy reads back with its subject
        // and as not applied.
        SpamPolicy stored = policies.load(policies.add(policy));
        assertEquals("cheap pills", stored.getSubject());
        assertFalse(stored.isApplied());
    }

    @Test
    public void contactWithoutNameIsRefused() {
        try {
            // An empty contact name is refused with WebOSBOException.
            PlatformTestSupport.service("addressbookcreate", contact("", "x@example.com"));
            fail("a contact without name was stored");
        } catch (WebOSBOException expected) {
        }
    }
}
