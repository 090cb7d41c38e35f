/*
 * Drives the pair-value and redirect-map services as a firm administrator and checks each result
 * against the business object's own stored view. It also checks that an account without the
 * firm-admin role is refused. The @After hook returns the session to anonymous after every test.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.HashMap;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.Test;

/** Site configuration: pair values and redirect maps kept by a firm administrator. */
public class SiteConfigurationTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pairValueCreatedIsListedUnderItsReference() {
        AccountAdministrationTest.firmAdmin();
        // The created model's UUID links the service answer, the list filtered by reference and
        // the row PairValueBO.query returns; the name and value are checked on the stored row.
        PairValueModel created = (PairValueModel) PlatformTestSupport.service("pvaluecreate",
                params("name", "t004-key", "value", "v1", "reference", "t004ref"));

        SearchDTO<PairValueModel> listed = (SearchDTO<PairValueModel>) PlatformTestSupport.service("pvaluelist", params("ref", "t004ref"));
        assertEquals(1, listed.getItems().size());
        assertEquals(created.getUuid(), listed.getItems().get(0).getUuid());
        PairValueModel stored = WebContext.INSTANCE.cache().getBean(PairValueBO.class).query("t004ref").getItems().get(0);
        assertEquals("t004-key", stored.getName());
        assertEquals("v1", stored.getValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void redirectWithTargetIsStoredAndOneWithoutIsRefused() {
        AccountAdministrationTest.firmAdmin();
        PlatformTestSupport.service("redirectmapupdate", params("frompath", "/t004/old", "topath", "/t004/new"));
        // The list may hold other redirect maps, so the loop looks for this exact pair instead of
        // checking the size.
        SearchDTO<RedirectMapModel> listed = (SearchDTO<RedirectMapModel>) PlatformTestSupport.service("redirectmaplist", params());
        boolean found = false;
        for (RedirectMapModel item : listed.getItems()) {
            found |= "/t004/old".equals(item.getFrompath()) && "/t004/new".equals(item.getTopath());
        }
        assertTrue(found);
        // loadByPath resolves the source path within the current web context and must give the
        // stored target.
        assertEquals("/t004/new", WebContext.INSTANCE.cache().getBean(RedirectMapBO.class)
                .loadByPath("/t004/old", WebContext.INSTANCE.cache().getWebContext()).getTopath());
        try {
            // An update with no topath must throw WebOSBOException; fail() covers the case where
            // it returns normally.
            PlatformTestSupport.service("redirectmapupdate", params("frompath", "/t004/other"));
            fail();
        } catch (WebOSBOException expected) {
        }
    }

    @Test(expected = UnauthorizedException.class)
    public void userWithoutFirmAdminRoleIsRefused() {
        // The admin account logs in but lacks the firm-admin role, so the list service must throw
        // the UnauthorizedException the annotation expects.
        PlatformTestSupport.login("admin", "admin-secret");
        PlatformTestSupport.service("pvaluelist", new HashMap<String, Object>());
    }
}
