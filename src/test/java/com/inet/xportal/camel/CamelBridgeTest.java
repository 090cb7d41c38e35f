package com.inet.xportal.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.camel.bo.CamelUtilBO;
import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.camel.restapi.CamelSyncService;
import com.inet.xportal.camel.scanner.impl.CamelTransferScannerImpl;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 011 jobs. The document-exchange bridge is an outside HTTP host that cannot be had here: the outbound jobs are
 * tested up to the call to it.
 */
public class CamelBridgeTest {

    private static SiteDataModel site;

    private static FirmProfileModel firm;

    @BeforeClass
    public static void firm() throws Exception {
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("bridge", "bridge-secret".toCharArray(), "smartcloud_bridge");
        SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        site = siteBO.loadByContext();
        if (site == null) {
            site = new SiteDataModel();
            site.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
            site.setPrefix(WebContext.INSTANCE.cache().getWebContext());
            site.setName("Test organisation");
            site.setOrganiId("organ-test");
            siteBO.add(site);
            site = siteBO.loadByContext();
        }
        if (site.getCloudDomain() == null) {
            site.setCloudDomain("cloud.example.test");
            siteBO.update(site.getUuid(), site);
        }
        FirmProfileBO profileBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
        firm = new FirmProfileModel();
        firm.setFirmContext(site.getFirmContext());
        firm.setCloudDomain(site.getCloudDomain());
        firm.setOrganiId(site.getOrganiId());
        firm.setName(site.getName());
        profileBO.add(firm);
        firm = profileBO.loadByDomain(site.getFirmContext(), site.getCloudDomain());
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void bridgeRegistrationCallbackStoresTheBridgeKeysOnTheFirm() throws Exception {
        CamelSyncService sync = PlatformTestSupport.managed(CamelSyncService.class);
        FirmRegister register = new FirmRegister();
        register.setOrganId(site.getOrganiId());
        register.setUuid("bridge-profile-1");
        register.setApiKey("api-1");
        register.setSecret("secret-1");
        assertEquals("SUCCESS", sync.sync(register));
        FirmProfileModel stored = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class).loadByDomain(site.getFirmContext(), site.getCloudDomain());
        assertEquals("api-1", stored.getCamelAPIKey());
        assertEquals("bridge-profile-1", stored.getProfileID());
        assertEquals("bridge-profile-1", WebContext.INSTANCE.cache().getBean(SiteBO.class).load(site.getUuid()).getProfileID());

        // the bridge reads the organisation's profile back by its id
        FirmProfileDTO profile = sync.load(site.getOrganiId());
        assertEquals(site.getFirmContext(), profile.getPrefix());
        assertEquals(null, sync.load("unknown-organ").getPrefix());
    }

    @Test
    public void packageCallsAddressTheBridgeWithTheFirmKeysAndFallBackWhenOffline() throws Exception {
        CamelUtilBO camel = WebContext.INSTANCE.cache().getBean(CamelUtilBO.class);
        FirmProfileModel keyed = new FirmProfileModel();
        keyed.setCamelAPIKey("api-2");
        keyed.setSecretkey("secret-2");
        Map<String, String> headers = new HashMap<>();
        assertEquals("http://camel.example/camel/restapi/transfer/package/submit", camel.camelServicePath(keyed, headers, "package/submit"));
        assertEquals("api-2", headers.get("_apikey"));
        assertEquals("secret-2", headers.get("_seckey"));
        // the bridge is not reachable: calls answer their empty result without contacting it
        assertTrue(!camel.online());
        assertTrue(camel.checkStatus("package-1").isEmpty());
    }

    @Test
    public void transferEndpointsAreFoundFromTheirAnnotation() {
        CamelTransferScannerImpl scanner = new CamelTransferScannerImpl();
        scanner.analysis("com.inet.xportal.framecore.restapi.CamelDataExchangeService");
        scanner.analysis(CamelSyncService.class.getName());
        assertEquals(1, scanner.getEndpoints().size());
        assertTrue(scanner.getEndpoints().get("EXPWAY-FRAME-FACTORY").endsWith("/expway"));
    }

    @Test
    public void endpointRegistrationRunsUpToTheBridgeAndNeedsTheBridgeRole() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("camelendpointregister", new HashMap<String, Object>());
            fail("registered without the bridge role");
        } catch (UnauthorizedException expected) {
        }
        PlatformTestSupport.login("bridge", "bridge-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("serverUrl", "http://127.0.0.1:8080");
        AbstractBaseAction action = siteAction(params);
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("camelendpointregister");
        try {
            ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("camelendpointregister", dto.getClazz())).execution(action, dto, params);
            fail("registered with an unreachable bridge");
        } catch (WebOSBOException expected) {
            assertEquals("PROFILE_UNREGISTERED", action.getViolation().get(action.getViolation().size() - 1).getMessage());
        }
    }

    /** A request whose site the site filter has resolved to the platform's organisation. */
    private static AbstractBaseAction siteAction(Map<String, Object> params) {
        final MockHttpServletRequest request = (MockHttpServletRequest) PlatformTestSupport.action(params).getHttpServletRequest();
        WebRequestScope scope = new WebRequestScope();
        scope.setHttpRequest(request);
        scope.setSitePrefix(WebContext.INSTANCE.cache().getSitePrefix());
        scope.setFirmPrefix(WebContext.INSTANCE.cache().getSitePrefix());
        return new AbstractBaseAction(scope, params, request, new MockHttpServletResponse()) {
            {
                siteDTO = new SiteDTO(site.getUuid(), "smartcloud", "/xportal");
            }
        };
    }
}
