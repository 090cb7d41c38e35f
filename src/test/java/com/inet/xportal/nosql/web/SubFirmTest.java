package com.inet.xportal.nosql.web;

import static com.inet.xportal.nosql.web.AccountAdministrationTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import org.junit.After;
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
        SubFirmProfile stored = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).loadByOrganId("t004-org");
        assertEquals(created.getUuid(), stored.getUuid());
        assertEquals("acme", stored.getPrefix());
        assertNotNull(stored.getProfileID());

        SearchDTO<SubFirmProfile> listed = (SearchDTO<SubFirmProfile>) PlatformTestSupport.service("firmtasksubfirmlist", params());
        assertTrue(listed.getItems().stream().anyMatch(firm -> created.getUuid().equals(firm.getUuid())));

        // the organisation id is required and unique
        for (String organId : new String[] { "", "t004-org" }) {
            try {
                PlatformTestSupport.service("firmtasksubfirmcreate", params("organiId", organId, "prefix", "other"));
                fail(organId);
            } catch (WebOSBOException expected) {
            }
        }
    }
}
