/*
 * Creates a denied address and a deny profile as firm administrator and checks them through
 * DeniedAddressBO and the list services. It then switches the denied-matched setting and checks
 * that the WAF factory on this node picks it up. The @After hook logs out after each test.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.bo.DeniedAddressBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DeniedAddress;
import com.inet.xportal.nosql.web.model.DeniedProfile;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.waf.WAFFactory;

import org.junit.After;
import org.junit.Test;

/** WAF deny list of addresses. */
public class WAFDenyListTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deniedAddressIsStored() {
        AccountAdministrationTest.firmAdmin();
        DeniedAddress created = (DeniedAddress) PlatformTestSupport.service("wafdeniedaddresscreate", params("address", "10.9.8.7"));
        // The check uses the firm context stored on the created record, so it passes only if the
        // create recorded one that the business object can match.
        assertTrue(WebContext.INSTANCE.cache().getBean(DeniedAddressBO.class).deniedAddress(created.getFirmContext(), "10.9.8.7"));
        // the list reads the firm context the create stored
        SearchDTO<DeniedAddress> listed = (SearchDTO<DeniedAddress>) PlatformTestSupport.service("wafdeniedaddresslist", params());
        assertTrue(listed.getItems().stream().anyMatch(address -> created.getUuid().equals(address.getUuid())));
        // a profile is one per brief in its firm context, beside the DDOS profiles the start makes for the site
        DeniedProfile profile = (DeniedProfile) PlatformTestSupport.service("wafprofilecreate", params("name", "AGENT", "brief", "t004 agents", "_level", "1"));
        // The profile list filtered by AGENT must have this profile first.
        assertEquals(profile.getUuid(), ((SearchDTO<DeniedProfile>) PlatformTestSupport.service("wafprofilelist", params("name", "AGENT"))).getItems().get(0).getUuid());
    }

    @Test
    public void deniedMatchedSettingAppliesOnTheServingNode() {
        AccountAdministrationTest.firmAdmin();
        // The finally switches the setting off again, so the shared WAFFactory instance does not
        // carry it into later tests.
        try {
            PlatformTestSupport.service("wafdeniedmatched", params("denied", "true"));
            assertTrue(WAFFactory.INSTANCE.factory().getDeniedMatched());
        } finally {
            PlatformTestSupport.service("wafdeniedmatched", params("denied", "false"));
        }
    }
}
