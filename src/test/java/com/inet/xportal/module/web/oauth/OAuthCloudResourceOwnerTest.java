package com.inet.xportal.module.web.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.plugin.dataservice.PluginDataServicesTest;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.security.oauth.IdentityResourceOwner;
import com.inet.xportal.web.security.oauth2.impl.OAuthResourceOwner;
import com.inet.xportal.web.security.servlet.Request;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** OAuth2 REST gateway: the resource owner of a REST call is the contact of the firm whose keys it carries. */
public class OAuthCloudResourceOwnerTest {

    /** A REST call on the firm's address: the dispatch filter's wrapper gives it the firm's organisation. */
    private static Request rest(String prefix, String apikey, String seckey) {
        HttpServletRequest request = PlatformTestSupport.request(new WebRequestScope(), "/" + prefix + "/restapi/token", Collections.<String, Object>emptyMap());
        MockHttpServletRequest headers = (MockHttpServletRequest) ((HttpServletRequestWrapper) request).getRequest();
        headers.addHeader("apikey", apikey);
        headers.addHeader("seckey", seckey);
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
        assertEquals(firm.getUsername(), owner.search(rest(firm.getUriPrefix(), firm.getOrganId(), firm.getSecret()), null).get());
        assertFalse(owner.search(rest(firm.getUriPrefix(), firm.getOrganId(), "other"), null).isPresent());
    }
}
