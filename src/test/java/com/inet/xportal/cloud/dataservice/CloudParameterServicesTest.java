/*
 * Tests the cloud parameter services and checks that their updates reach the running
 * configuration. loginOperator, also used by the other service tests, builds the ops account from
 * Ini text through CloudAASService and signs it in. Tests store parameters through
 * cloudparameterupdate and read them back through the list and reference services,
 * CloudServiceConfigBO or ConfigureLoader. The tests that change management settings restore them
 * in finally blocks, so later tests see the starting values.
 */
package com.inet.xportal.cloud.dataservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.junit.After;
import org.junit.Test;

/** Cloud parameters: cloud/parameter/update|list|reference ($cloud_admin) and cloud/language/supported. */
public class CloudParameterServicesTest {

    /** An operator of the cloud, with the roles the cloud services ask for. */
    public static void loginOperator() {
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        // The account line gives ops the password ops-secret and six smartcloud roles, among them
        // cloud_admin, which the parameter services demand.
        ini.load("[account]\nops = pwd[ops-secret] smartcloud[cloud_admin,community,firm_user,firm_deployer,firm_sign,cloud_deployer]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
        // Signs in with the password the Ini line set.
        PlatformTestSupport.login("ops", "ops-secret");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void operatorUpdatesAParameterAndListsItByReference() {
        loginOperator();
        Map<String, Object> params = new HashMap<>();
        params.put("reference", "test-params");
        params.put("name", "static.maxage.test");
        params.put("value", " 120 ");
        PairValueModel saved = (PairValueModel) PlatformTestSupport.service("cloudparameterupdate", params);
        // The stored value is trimmed: " 120 " is saved as "120".
        assertEquals("120", saved.getValue());

        SearchDTO<?> listed = (SearchDTO<?>) PlatformTestSupport.service("cloudparameterlist",
                Collections.<String, Object>singletonMap("reference", "test-params"));
        // The reference test-params holds only this one parameter.
        assertEquals(1, listed.getTotal());
        assertEquals("static.maxage.test", ((PairValueModel) listed.getItems().get(0)).getName());
        // The reference service lists group names, and test-params is now among them.
        ListDTO<?> groups = (ListDTO<?>) PlatformTestSupport.service("cloudparameterreference", Collections.<String, Object>emptyMap());
        assertTrue(groups.getElements().contains("test-params"));

        // a second update of the same name changes the stored row, it adds none
        params.put("value", "240");
        PlatformTestSupport.service("cloudparameterupdate", params);
        CloudServiceConfigBO bo = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class);
        assertEquals(1, bo.query("test-params").getTotal());
        assertEquals("240", bo.query("test-params").getItems().get(0).getValue());
    }

    @Test
    public void parametersNeedTheCloudAdminRoleButLanguagesAreOpen() {
        // Signs in as admin, who is not given cloud_admin here, so the list service must refuse.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("cloudparameterlist", Collections.<String, Object>emptyMap());
            fail("listed without $cloud_admin");
        } catch (UnauthorizedException expected) {
        }
        PlatformTestSupport.anonymous();
        // The language list is open to anonymous subjects and maps a code to a name, e.g. "en" to
        // "English".
        Map<?, ?> languages = (Map<?, ?>) PlatformTestSupport.service("cloudlanguagesupported", Collections.<String, Object>emptyMap());
        assertEquals("English", languages.get("en"));
    }

    @Test
    public void updatedManagementSettingIsWhatTheRunningProgramReads() {
        loginOperator();
        CloudServiceConfigBO config = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class);
        // The value in force before any management setting is stored.
        assertEquals(604800, config.jsMaxAge());
        Map<String, Object> params = new HashMap<>();
        params.put("reference", CloudServiceConfigBO.CLOUD_MANAGEMENT_KEY);
        params.put("name", "static.maxage.js");
        try {
            // a new setting, then a change of it
            params.put("value", "100");
            PlatformTestSupport.service("cloudparameterupdate", params);
            // The getter reflects the stored setting at once; no reload step is called between the
            // update and the read.
            assertEquals(100, config.jsMaxAge());
            params.put("value", "200");
            PlatformTestSupport.service("cloudparameterupdate", params);
            assertEquals(200, config.jsMaxAge());
        } finally {
            // Writes the starting value back even when an assertion failed, so later tests read
            // 604800 again.
            params.put("value", "604800");
            PlatformTestSupport.service("cloudparameterupdate", params);
        }
        assertEquals(604800, config.jsMaxAge());
    }

    @Test
    public void filesMatrixWrittenWithSpacesAfterCommasIsApplied() {
        loginOperator();
        int[] before = ConfigureLoader.INSTANCE.ini().getFilesMatrix();
        Map<String, Object> params = new HashMap<>();
        params.put("reference", CloudServiceConfigBO.CLOUD_MANAGEMENT_KEY);
        params.put("name", "staticresource.matrix");
        try {
            // Spaces after the commas are allowed: "100, 200" is read as the two numbers 100 and
            // 200.
            params.put("value", "100, 200");
            PlatformTestSupport.service("cloudparameterupdate", params);
            // Re-applies the stored settings to the loader before the matrix is read.
            SiteProfileUtil.lotusProxy().systemConfigure();
            assertArrayEquals(new int[] {100, 200}, ConfigureLoader.INSTANCE.ini().getFilesMatrix());
        } finally {
            // Writes an empty value back and also puts the earlier matrix directly on the loader.
            params.put("value", "");
            PlatformTestSupport.service("cloudparameterupdate", params);
            ConfigureLoader.INSTANCE.ini().setFilesMatrix(before);
        }
    }
}
