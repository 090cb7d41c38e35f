/*
 * Records the site's share domain and firm domain and creates an account. It then restarts the
 * platform over the same store with PlatformTestSupport.start, and checks that both domains are
 * unchanged and that a new account still gets the same domain suffix.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import org.junit.Test;

/** A restart over the same store keeps the site as its operator left it (runs in a JVM of its own: it starts twice). */
public class SiteRestartTest {

    @Test
    public void restartKeepsTheSiteShareDomainFirmDomainAndAccountNames() {
        String shareDomain = AccountAdministrationTest.site().getShareDomain();
        String firmDomain = WebContext.INSTANCE.cache().getFirmDomain();
        AccountAdministrationTest.firmAdmin();
        assertEquals("ann@smartcloud.example",
                ((BaseUserModel) PlatformTestSupport.service("ldapfirmacctcreate", params("username", "ann"))).getUsername());

        PlatformTestSupport.start();

        assertEquals(shareDomain, AccountAdministrationTest.site().getShareDomain());
        assertEquals(firmDomain, WebContext.INSTANCE.cache().getFirmDomain());
        AccountAdministrationTest.firmAdmin();
        // The same suffix after the restart shows the firm domain was read back from the store,
        // not chosen anew.
        assertEquals("bob@smartcloud.example",
                ((BaseUserModel) PlatformTestSupport.service("ldapfirmacctcreate", params("username", "bob"))).getUsername());
    }
}
