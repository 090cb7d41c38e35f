package com.inet.xportal.common;

import static org.junit.Assert.assertEquals;

import com.inet.xportal.common.utils.GeoCodeUtils;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import org.junit.Test;

/**
 * The page-index contract as the program registers it (the CMS home-page service), and reverse geocoding, whose
 * host (the maps web service) can't be reached here: it runs up to the host and answers empty.
 */
public class CommonContractsTest {

    @Test
    public void registeredPageIndexServiceAnswersEmptyForAnUnknownFirm() {
        PlatformTestSupport.platform();
        ServicePageIndex index = (ServicePageIndex) WebContext.INSTANCE.cache().getBean("cmsprofilehomepage", DataServiceMarker.class);
        assertEquals("", index.pageIndex("acme", "no-such-prefix-t003", null));
    }

    @Test
    public void reverseGeocodingWithoutTheHostAnswersEmpty() throws Exception {
        assertEquals("", GeoCodeUtils.convertFromLatLong("21.0278,105.8342"));
    }
}
