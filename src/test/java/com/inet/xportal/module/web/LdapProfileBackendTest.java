/*
 * Sets LdapNoSQLProfileService as the platform's profile handler, over the same in-memory
 * directory that LdapDirectoryTest starts. The tests check where accounts end up. An account
 * created with a password is written to the directory, and that password then guards the reset of
 * its API key. An account created without a password is kept only in the platform's store. After
 * the class, the handler setting is cleared and the directory is shut down.
 */
package com.inet.xportal.module.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.cloud.dataservice.CloudOAuthServicesTest;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.common.profile.SimpleUserProfile;
import com.inet.xportal.ldap.web.profile.LdapNoSQLProfileService;
import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.ldap.web.LdapDirectoryTest;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.HashMap;
import java.util.Map;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The LDAP user-profile backend named as the site's profile handler, over an in-memory LDAP server (UnboundID). */
public class LdapProfileBackendTest {

    /**
     * Started once in directory() and shut down in shutdown() after all tests.
     */
    private static InMemoryDirectoryServer ldap;

    @BeforeClass
    public static void directory() throws Exception {
        ldap = LdapDirectoryTest.directoryServer();
        // The handler is set by class name; ConfigureLoader's getHdlUserProfile then answers it in
        // the tests.
        CloudOAuthServicesTest.profileHandler(LdapNoSQLProfileService.class.getName());
    }

    @AfterClass
    public static void shutdown() throws Exception {
        // null clears the handler setting again before the directory stops.
        CloudOAuthServicesTest.profileHandler(null);
        ldap.shutDown(true);
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    private static BaseUserModel user(String username) {
        BaseUserModel user = new BaseUserModel();
        user.setUsername(username);
        user.setFullname("Dave Ng");
        user.setFname("Ng");
        user.setLname("Dave");
        user.setEmail(username);
        return user;
    }

    @Test
    public void passwordOfADirectoryAccountIsCheckedByTheDirectory() throws Exception {
        // The handler set in directory() is fetched from the configuration rather than created
        // here.
        SimpleUserProfile profiles = ConfigureLoader.INSTANCE.ini().getHdlUserProfile();
        // an account with a password goes to the directory (arguments as the account services pass them: quota, then password)
        profiles.createAccount(user("dave@example.com"), null, "example.com", "", "dave-pw", false);
        assertTrue(ldap.search("ou=common,dc=example", SearchScope.SUB, "(uid=dave@example.com)").getEntryCount() > 0);

        // The account is also put into the platform's account cache, so the login below succeeds
        // with the same password.
        CloudAASService.INSTANCE.cache().addAccount("dave@example.com", "dave-pw".toCharArray(), "smartcloud_firm_user");
        PlatformTestSupport.login("dave@example.com", "dave-pw");
        // signing in gave the user a key pair on the site's client application; resetting it needs the password
        SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
        ClientApplicationBO apps = WebContext.INSTANCE.cache().getBean(ClientApplicationBO.class);
        // The key pair belongs to the site's client application, identified by the site's firm
        // context and cloud domain.
        String old = apps.loadApiKey("dave@example.com", site.getFirmContext(), site.getCloudDomain()).getApikey();
        Map<String, Object> params = new HashMap<>();
        params.put("password", "wrong");
        PlatformTestSupport.service("cloudoauthkeyreset", params);
        // A wrong password leaves the key as it was, and the service does not throw.
        assertEquals(old, apps.loadApiKey("dave@example.com", site.getFirmContext(), site.getCloudDomain()).getApikey());
        params.put("password", "dave-pw");
        PlatformTestSupport.service("cloudoauthkeyreset", params);
        // With the account's own password the reset issues a different key.
        assertNotEquals(old, apps.loadApiKey("dave@example.com", site.getFirmContext(), site.getCloudDomain()).getApikey());
    }

    @Test
    public void accountWithoutPasswordIsKeptInTheStoreNotTheDirectory() throws Exception {
        SimpleUserProfile profiles = ConfigureLoader.INSTANCE.ini().getHdlUserProfile();
        // A null password makes the handler keep the account in its store.
        profiles.createAccount(user("eve@example.com"), null, "example.com", "", null, false);
        assertTrue(profiles.existsAccount("eve@example.com"));
        assertEquals("eve@example.com", profiles.findByName("eve@example.com").getEmail());
        // A subtree search for the uid under ou=common finds no entry.
        assertEquals(0, ldap.search("ou=common,dc=example", SearchScope.SUB, "(uid=eve@example.com)").getEntryCount());
    }
}
