package com.inet.xportal.module.web.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.plugin.dataservice.PluginDataServicesTest;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.security.oauth.IdentityResourceOwner;
import com.inet.xportal.web.security.oauth2.impl.OAuthResourceOwner;
import com.inet.xportal.web.security.servlet.Request;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** OAuth2 REST gateway: the resource owner of a REST call is the contact of the firm whose keys it carries. */
public class OAuthCloudResourceOwnerTest {

    private static Request rest(String apikey, String seckey) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/xportal/smartcloud/restapi/token");
        request.setAttribute("__request_orgid", apikey);
        request.addHeader("apikey", apikey);
        request.addHeader("seckey", seckey);
        return new Request(request, new MockHttpServletResponse());
    }

    @Test
    public void firmKeysGiveTheFirmsContactAndAWrongSecretGivesNone() {
        PlatformTestSupport.platform();
        // a firm registered with the management by its contact gets its keys there
        PluginDataServicesTest.register("restfirm", "boss");
        FirmInformation firm = WebContext.INSTANCE.cache().getBean(FirmInformationBO.class).loadByPrefix("restfirm");

        // the REST OAuth endpoints take the resource owner from the "oauth-resourse-owner" override
        IdentityResourceOwner owner = OverrideFactory.INSTANCE.service(OAuthResourceOwner.class, OAuthResourceOwner.OAUTH_RESOURSE_OWNER);
        assertEquals(firm.getUsername(), owner.search(rest(firm.getOrganId(), firm.getSecret()), null).get());
        assertFalse(owner.search(rest(firm.getOrganId(), "other"), null).isPresent());
    }
}
