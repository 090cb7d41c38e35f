package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.converge.dataservice.ConvergeMainDataservice;
import com.inet.xportal.nosql.web.data.ConvergeDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** SSO hand-off, converge across cluster applications and the user's OAuth keys. */
public class DiscoveryConvergeTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void ssoRedirectNeedsThePage() {
        AccountAdministrationTest.firmAdmin();
        String target = (String) PlatformTestSupport.service("ssodiscoveryredirect", params("url", "http://localhost/xportal/a"));
        assertTrue(target, target.endsWith("http://localhost/xportal/a"));
        try {
            PlatformTestSupport.service("ssodiscoveryredirect", params());
            throw new AssertionError();
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void convergeWithoutPeerApplicationsAnswersEmpty() {
        AccountAdministrationTest.firmAdmin();
        AccountAdministrationTest.site();
        // the peer application nodes are outside hosts; with none registered the fan-out gathers nothing
        ConvergeDTO result = (ConvergeDTO) PlatformTestSupport.service("convergesearch", params("service", "x"));
        assertEquals(0, result.getTotal());
        assertTrue(result.getItems().isEmpty());
    }

    @Test
    public void convergeRequestsOfTwoOrganizationsOnOneServiceTypeKeepTheirOwnOrganization() {
        AccountAdministrationTest.firmAdmin();
        SiteDataModel site = AccountAdministrationTest.site();
        // the services a converge request fans out to (converge/search), for the organization it was made for
        class Converge extends ConvergeMainDataservice {
            List<ConvergeService> services(String organId) {
                return serviceBuilder(site, organId, "t004admin", params("converge", "searchAccount"));
            }
        }
        // a second request, for another organization, builds its services while the first one's tasks still run
        List<ConvergeService> first = new Converge().services("t004-first");
        new Converge().services("t004-second");
        assertFalse(first.isEmpty());
        for (ConvergeService service : first) {
            assertEquals("t004-first", service.getOrganId());
        }
    }

    @Test
    public void oauthKeysNeedThePassword() {
        AccountAdministrationTest.firmAdmin();
        // the keys themselves come from the key service of the management host; a wrong password never reaches it
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("cloudoauthapplication", params("password", "wrong"))).getTotal());
    }
}
