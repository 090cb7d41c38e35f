package com.inet.xportal.module.web.plugin.restriction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.bo.FirmAccountBO;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.model.ServicePackage;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.license.RestrictionFactory;

import java.util.Collections;

import org.junit.Test;

/** Licence/quota restrictions: ACCOUNT-LIMITATION holds a firm to the users its service package allows. */
public class AccountRestrictionServiceTest {

    private static boolean restricted() {
        AbstractBaseAction action = PlatformTestSupport.action(Collections.<String, Object>emptyMap());
        action.getHttpServletRequest().setAttribute("__request_orgid", "organ-limit");
        return RestrictionFactory.INSTANCE.restriction(new String[] { "ACCOUNT-LIMITATION" }, action);
    }

    @Test
    public void firmIsRestrictedOnceItHasAsManyAccountsAsItsPackageAllows() {
        PlatformTestSupport.platform();
        FirmServiceBO serviceBO = WebContext.INSTANCE.cache().getBean(FirmServiceBO.class);
        ServicePackage pack = new ServicePackage();
        pack.setMaxUser(1);
        FirmService service = new FirmService();
        service.setOrganId("organ-limit");
        service.setServicePackageID(serviceBO.getPackageBO().add(pack));
        serviceBO.add(service);
        assertFalse(restricted());

        FirmAccount account = new FirmAccount();
        account.setOrganId("organ-limit");
        account.setUsername("first@organ-limit");
        WebContext.INSTANCE.cache().getBean(FirmAccountBO.class).add(account);
        assertTrue(restricted());
    }
}
