/*
 * Checks the ACCOUNT-LIMITATION restriction against a sub-firm whose service package allows one
 * user. The test creates the sub-firm as firm administrator and then logs out. It stores a package
 * and a FirmService linking organ-limit to it. It then asks restricted() before and after one
 * account is added for that organisation.
 */
package com.inet.xportal.module.web.plugin.restriction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.bo.FirmAccountBO;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.model.ServicePackage;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.license.RestrictionFactory;

import java.util.Collections;

import org.junit.Test;

/** Licence/quota restrictions: ACCOUNT-LIMITATION holds a firm to the users its service package allows. */
public class AccountRestrictionServiceTest {

    /** An account creation on the sub-firm's address: the dispatch filter's wrapper gives it the sub-firm's organisation. */
    private static boolean restricted() {
        // The action is only built for the sub-firm's create path, not run. It becomes the context
        // in which RestrictionFactory evaluates the single key. The result is true when the action
        // is blocked.
        AbstractBaseAction action = PlatformTestSupport.action("/limit/subfirm/account/create", Collections.<String, Object>emptyMap());
        return RestrictionFactory.INSTANCE.restriction(new String[] { "ACCOUNT-LIMITATION" }, action);
    }

    @Test
    public void firmIsRestrictedOnceItHasAsManyAccountsAsItsPackageAllows() {
        AccountAdministrationTest.firmAdmin();
        // The organisation id organ-limit must match the one given to the FirmService and the
        // FirmAccount below, or the package would not apply to the accounts counted.
        PlatformTestSupport.service("firmtasksubfirmcreate", PlatformTestSupport.params("organiId", "organ-limit", "name", "Limit", "prefix", "limit"));
        PlatformTestSupport.anonymous();
        FirmServiceBO serviceBO = WebContext.INSTANCE.cache().getBean(FirmServiceBO.class);
        ServicePackage pack = new ServicePackage();
        pack.setMaxUser(1);
        FirmService service = new FirmService();
        service.setOrganId("organ-limit");
        // The key returned by adding the package is what links the service record to the one-user
        // limit.
        service.setServicePackageID(serviceBO.getPackageBO().add(pack));
        serviceBO.add(service);
        // With zero accounts against a maximum of one, creation is still allowed.
        assertFalse(restricted());

        FirmAccount account = new FirmAccount();
        account.setOrganId("organ-limit");
        account.setUsername("first@organ-limit");
        WebContext.INSTANCE.cache().getBean(FirmAccountBO.class).add(account);
        // A single account already meets maxUser 1, so the firm is restricted once its count
        // reaches the maximum, not only when it goes past it.
        assertTrue(restricted());
    }
}
