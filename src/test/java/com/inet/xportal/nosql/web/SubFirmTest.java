/*
 * Tests the sub-firm services. The firm administrator creates, lists and updates a profile, and
 * the organisation id must be given and unique. A sub-firm administrator then creates and lists
 * members through the sub-firm's own address. onSubFirm builds the action itself so that the page
 * sits under the sub-firm's prefix, which is what lets the sub-firm's roles apply. The @After hook
 * logs out after every test.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.security.AccountStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sub-firm (tenant) profiles created and listed by the firm administrator. */
public class SubFirmTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void subFirmCreatedOnceIsListed() {
        AccountAdministrationTest.firmAdmin();
        SubFirmProfile created = (SubFirmProfile) PlatformTestSupport.service("firmtasksubfirmcreate",
                params("organiId", "t004-org", "name", "Acme", "prefix", "acme"));
        // loadByOrganId finds the profile by the organisation id given at creation, and the create
        // must have set a profile ID although the test passed none.
        SubFirmProfile stored = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).loadByOrganId("t004-org");
        assertEquals(created.getUuid(), stored.getUuid());
        assertEquals("acme", stored.getPrefix());
        assertNotNull(stored.getProfileID());

        SearchDTO<SubFirmProfile> listed = (SearchDTO<SubFirmProfile>) PlatformTestSupport.service("firmtasksubfirmlist", params());
        assertTrue(listed.getItems().stream().anyMatch(firm -> created.getUuid().equals(firm.getUuid())));

        // an update keeps the organisation id and prefix it is not given
        AccountAdministrationTest.site();
        PlatformTestSupport.service("firmtasksubfirmupdate", params("firmID", created.getUuid(), "name", "Acme Ltd"));
        stored = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).load(created.getUuid());
        assertEquals("Acme Ltd", stored.getName());
        assertEquals("t004-org", stored.getOrganiId());
        assertEquals("acme", stored.getPrefix());

        // the organisation id is required and unique
        for (String organId : new String[] { "", "t004-org" }) {
            try {
                PlatformTestSupport.service("firmtasksubfirmcreate", params("organiId", organId, "prefix", "other"));
                fail(organId);
            } catch (WebOSBOException expected) {
            }
        }
    }

    /** Calls a service as a request on the sub-firm's own address does: the service's page under the sub-firm's prefix. */
    private static Object onSubFirm(String prefix, String name, Map<String, Object> params) {
        // Looks up the service's registration and its bean by name, then runs it on an action
        // whose page is /prefix/page, as a request on the sub-firm's address would be; the
        // parameters are copied into a new map for the execution.
        DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, service.getClazz());
        // The service class must carry XPortalPageRequest, because its uri is the page placed
        // after the prefix.
        String page = service.getClazz().getAnnotation(XPortalPageRequest.class).uri();
        return marker.execution(PlatformTestSupport.action("/" + prefix + "/" + page, params), service,
                new HashMap<String, Object>(params)).getData();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void subFirmAdministratorCreatesAndListsItsMembers() {
        AccountAdministrationTest.firmAdmin();
        AccountAdministrationTest.site();
        PlatformTestSupport.service("firmtasksubfirmcreate", params("organiId", "t004-beta", "name", "Beta", "prefix", "beta"));
        // the sub-firm's administrator, an account of the store, is a member of the sub-firm with its sub_admin role, as
        // the sub-firm's contact is made one: on the sub-firm's address the sub-firm's roles count (service.multitenant)
        PlatformTestSupport.service("ldapfirmacctcreate", params("username", "t004beta", "email", "t004beta@example.com"));
        // The member record binds the store account to firm context beta with role sub_admin and
        // an activated status; calls on /beta find their role through it.
        AccountDataModel member = new AccountDataModel();
        member.setUsername("t004beta@smartcloud.example");
        member.setFirmContext("beta");
        member.setRoles("sub_admin");
        member.setStatus(AccountStatus.ACTIVATED.name());
        WebContext.INSTANCE.cache().getBean(AccountBO.class).add(member);
        // The login switches the subject to the member, so the next calls run with its roles and
        // not the firm administrator's.
        PlatformTestSupport.login(member.getUsername(), "unchecked");

        BaseUserModel created = (BaseUserModel) onSubFirm("beta", "subfirmaccountcreate", params("username", "kim", "email", "kim@example.com"));
        // The e-mail is read back from the configured user-profile handler by the returned
        // username, which shows the account reached the profile store.
        assertEquals("kim@example.com", ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName(created.getUsername()).getEmail());
        SearchDTO<AccountDataModel> listed = (SearchDTO<AccountDataModel>) onSubFirm("beta", "subfirmaccountlist", params());
        assertTrue(listed.getItems().stream().anyMatch(account -> created.getUsername().equals(account.getUsername())));

        // someone who is no member of the sub-firm holds no role on its address
        try {
            // The user has no member record for gamma, so the same service on that prefix must
            // throw UnauthorizedException.
            onSubFirm("gamma", "subfirmaccountlist", params());
            fail();
        } catch (UnauthorizedException expected) {
        }
    }
}
