/*
 * Exercises the denied-application services through PlatformTestSupport as a firm administrator.
 * Updating a denial for an application name already stored replaces its account list instead of
 * adding a second entry, and the stored record is read back through ApplicationDeniedBO under the
 * firm prefix. An update without accounts is refused.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.bo.ApplicationDeniedBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ApplicationDeniedModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Applications denied to accounts. */
public class ApplicationLauncherTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deniedApplicationIsStoredAndReplaced() {
        AccountAdministrationTest.firmAdmin();
        PlatformTestSupport.service("appdeniedupdate", params("name", "mail", "account", "u1,u2"));
        // Second update of the same name, now with only u3; the list it answers must still hold
        // exactly one mail entry, so the update replaces rather than appends.
        SearchDTO<ApplicationDeniedModel> listed = (SearchDTO<ApplicationDeniedModel>) PlatformTestSupport.service("appdeniedupdate",
                params("name", "mail", "account", "u3"));
        assertEquals(1, listed.getItems().stream().filter(app -> "mail".equals(app.getName())).count());
        String firm = PlatformTestSupport.action(params()).getFirmPrefix();
        // The record is keyed by the firm prefix of the current action; the accounts read back are
        // u3 alone, not u1, u2 and u3 together.
        assertEquals(Arrays.asList("u3"), WebContext.INSTANCE.cache().getBean(ApplicationDeniedBO.class).loadByName(firm, "mail").getAccounts());
        assertTrue(((SearchDTO<ApplicationDeniedModel>) PlatformTestSupport.service("appdeniedlist", params())).getItems().stream()
                .anyMatch(app -> "mail".equals(app.getName())));
    }

    @Test(expected = WebOSBOException.class)
    public void accountIsRequired() {
        AccountAdministrationTest.firmAdmin();
        // No account parameter, so the service throws WebOSBOException, which the expected
        // attribute counts as a pass.
        PlatformTestSupport.service("appdeniedupdate", params("name", "mail"));
    }
}
