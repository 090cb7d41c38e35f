package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.account.DefaultUserProfileImpl;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDelegate;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.StreamUtils;

/** Account administration; also holds the firm administrator login the other 004 tests use. */
public class AccountAdministrationTest {

    /** Logs in an account holding the roles the 004 services name, added as the [account] section adds one. */
    static void firmAdmin() {
        PlatformTestSupport.platform();
        String site = PlatformTestSupport.action(params()).getSitePrefix();
        StringBuilder roles = new StringBuilder();
        for (String role : new String[] { "admin", "community", "firm_admin", "firm_user", "sub_admin", "subfirm_dss",
                "firm_dssdata", "analysis_admin" }) {
            roles.append(roles.length() == 0 ? "" : ",").append(site).append('_').append(role);
        }
        CloudAASService.INSTANCE.cache().addAccount("t004admin", "t004-secret".toCharArray(), roles.toString());
        PlatformTestSupport.login("t004admin", "t004-secret");
    }

    /** The platform's own site record (the one the web context names), stored once. */
    static SiteDataModel site() {
        SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        SiteDataModel site = siteBO.loadByContext();
        if (site == null) {
            site = new SiteDataModel();
            site.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
            site.setPrefix(PlatformTestSupport.action(params()).getFirmPrefix());
            site.setCloudDomain("t004.example");
            site.setOrganiId("t004-main-org");
            site.setUuid(siteBO.add(site));
        }
        return site;
    }

    @AfterClass
    public static void plainSettings() {
        PlatformTestSupport.settings("[main]");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void accountCreatedIsFoundAndItsOwnerSetsItsLanguage() {
        firmAdmin();
        site();
        BaseUserModel created = (BaseUserModel) PlatformTestSupport.service("ldapfirmacctcreate",
                params("username", "jdoe", "email", "jdoe@example.com"));
        // the account name is completed with the site's domain
        assertEquals("jdoe@t004.example", created.getUsername());
        assertEquals("jdoe@example.com", ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName("jdoe@t004.example").getEmail());
        SearchDTO<Object> found = (SearchDTO<Object>) PlatformTestSupport.service("globalaccountsearch", params("keyword", "jdoe"));
        assertEquals(1, found.getTotal());

        // role delegation: to a member of the firm it is stored, to anyone else not
        PlatformTestSupport.service("useruserdelegationupdate", params("delegator", "nobody@t004.example"));
        PlatformTestSupport.service("useruserdelegationupdate", params("delegator", "jdoe@t004.example"));
        SearchDTO<AccountDelegate> delegations = (SearchDTO<AccountDelegate>) PlatformTestSupport.service("useruserdelegationlist", params());
        assertEquals(1, delegations.getTotal());
        assertEquals("jdoe@t004.example", delegations.getItems().get(0).getDelegator());

        // self-service: the new user sets its own language
        CloudAASService.INSTANCE.cache().addAccount("jdoe@t004.example", "pw".toCharArray(),
                PlatformTestSupport.action(params()).getSitePrefix() + "_community");
        PlatformTestSupport.login("jdoe@t004.example", "pw");
        assertEquals("en", PlatformTestSupport.service("userprofilelanguageupdate", params("intl", "en")));
        assertEquals("en", ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName("jdoe@t004.example").getLanguage());
    }

    @Test
    public void usernameIsRequiredAndUnknownUserCannotSetLanguage() {
        firmAdmin();
        try {
            PlatformTestSupport.service("ldapfirmacctcreate", params("email", "x@example.com"));
            fail();
        } catch (WebOSBOException expected) {
        }
        try {
            // the logged-in administrator has no profile in the account store
            PlatformTestSupport.service("userprofilelanguageupdate", params("intl", "en"));
            fail();
        } catch (WebOSBOException expected) {
        }
    }
}
