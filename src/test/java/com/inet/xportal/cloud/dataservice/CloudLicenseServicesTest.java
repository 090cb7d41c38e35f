/*
 * Tests licence restrictions and the licence profile list. The first test edits the
 * AccountLoginRestrict row that start-up made for the platform's own firm and caps concurrent
 * logins at one. It then drives RestrictionFactory with AUTHENTICATION and SESSION-CLOSED events,
 * reading the stored counter back after each, and finally writes the old maximum back. The second
 * test stores a quota row directly, lists it as the operator by keyword, and asks for a quotation
 * as an anonymous subject.
 */
package com.inet.xportal.cloud.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.cloud.bo.ServiceRestrictBO;
import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.cloud.model.ServiceRestrict;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.license.RestrictionFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Licence restrictions (restrict-action beans) and cloud/license/profilelist, cloud/client/quotation. */
public class CloudLicenseServicesTest {

    /**
     * Runs after every test so each one starts anonymous.
     */
    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void concurrentLoginsAreCountedUpToTheLicenceMaximum() {
        PlatformTestSupport.platform();
        ServiceRestrictBO bo = WebContext.INSTANCE.cache().getBean(ServiceRestrictBO.class);
        String firm = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class).getFirmContext();
        // the start-up made the row of the platform's own firm
        ServiceRestrict restrict = bo.loadByAttribute(firm, "AccountLoginRestrict");
        // Keeps the configured maximum for restoring at the end; the limit becomes 1 with a
        // counter of 0, so exactly one login fits.
        int max = restrict.getLicense().getInt("concurrentMax");
        restrict.getLicense().element("concurrentMax", 1).element("concurrent", 0);
        bo.update(restrict.getUuid(), restrict);
        AbstractBaseAction action = PlatformTestSupport.action(Collections.<String, Object>emptyMap());
        // False means the login is not restricted: the first login passes and the stored counter
        // goes from 0 to 1.
        assertFalse(RestrictionFactory.INSTANCE.restriction(new String[] { "AUTHENTICATION" }, action));
        assertEquals(1, bo.loadByAttribute(firm, "AccountLoginRestrict").getLicense().getInt("concurrent"));
        // a second login would pass the maximum
        assertTrue(RestrictionFactory.INSTANCE.restriction(new String[] { "AUTHENTICATION" }, action));
        assertEquals(1, bo.loadByAttribute(firm, "AccountLoginRestrict").getLicense().getInt("concurrent"));
        // a closed session frees its place
        assertFalse(RestrictionFactory.INSTANCE.restriction(new String[] { "SESSION-CLOSED" }, action));
        restrict = bo.loadByAttribute(firm, "AccountLoginRestrict");
        assertEquals(0, restrict.getLicense().getInt("concurrent"));
        // Only the maximum is written back; the counter stays at the 0 just checked.
        restrict.getLicense().element("concurrentMax", max);
        bo.update(restrict.getUuid(), restrict);
    }

    @Test
    public void adminListsLicenceProfilesByFirmAndQuotationWithoutSiteIsUnknown() {
        PlatformTestSupport.platform();
        ServiceRestrictBO bo = WebContext.INSTANCE.cache().getBean(ServiceRestrictBO.class);
        ServiceRestrict restrict = new ServiceRestrict();
        restrict.setFirmID("profile-firm");
        restrict.setAttribute("QuotaRestrictionService");
        // Stored under the key quota, which the profile list below reports as currentValue 7.
        restrict.getLicense().element("quota", 7L);
        bo.add(restrict);
        CloudParameterServicesTest.loginOperator();
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", "profile-firm");
        // The keyword profile-firm matches just the one row added above.
        SearchDTO<?> profiles = (SearchDTO<?>) PlatformTestSupport.service("cloudlicenseprofilelist", params);
        assertEquals(1, profiles.getItems().size());
        // a key no licence names is shown as the current value
        assertEquals(7L, ((ServiceRestrict) profiles.getItems().get(0)).getLicense().getLong("currentValue"));

        PlatformTestSupport.anonymous();
        // An anonymous subject with no site gets -1 as its quotation.
        assertEquals(-1, PlatformTestSupport.service("cloudclientquotation", Collections.<String, Object>emptyMap()));
    }
}
