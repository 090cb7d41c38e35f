/*
 * Tests the plugin's directory, signature, campaign and push-registration services. Each test sets
 * up its own records: it logs in through the shared helpers, stores records with business beans
 * taken from the WebContext cache, and then calls a service by name through PlatformTestSupport.
 * It then checks the returned SearchDTO, ListDTO, JSONObject or String array. The site's
 * organisation id from AccountAdministrationTest.site() ties the stored records to the firm the
 * services look at. Every test ends logged out.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.cloud.dataservice.CloudParameterServicesTest;
import com.inet.xportal.module.datacenter.bo.ClientCampaignBO;
import com.inet.xportal.module.datacenter.bo.ProgramCampaignBO;
import com.inet.xportal.module.web.bo.FirmSignatureBO;
import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.module.web.bo.InstallationBO;
import com.inet.xportal.module.web.model.ClientCampaign;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmSignature;
import com.inet.xportal.module.web.model.ProgramCampaign;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ListDTO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

/** Organization directory, firm signatures, campaigns and push registration of the plugin services. */
public class PluginDirectoryServicesTest {

    /**
     * Runs after every test and puts the session back to anonymous, so an operator or firm-admin
     * login from one test never carries into the next.
     */
    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void organizationSearchFindsAFirmByKeywordThroughTheManagementFacade() {
        // the site's organisation, named by its operator (siteprofileupdate)
        String organId = AccountAdministrationTest.site().getOrganiId();
        // The keyword is the only parameter. The test expects exactly one firm to match it, and
        // that firm must be the site's own organisation.
        SearchDTO<?> found = (SearchDTO<?>) PlatformTestSupport.service("pluginorganizationsearch",
                Collections.<String, Object>singletonMap("keyword", "Smart cloud"));
        assertEquals(1, found.getTotal());
        assertEquals(organId, ((FirmInformation) found.getItems().get(0)).getOrganId());
    }

    @Test
    public void firmSignaturesAreListedForTheSignerOfTheFirm() {
        String organId = AccountAdministrationTest.site().getOrganiId();
        // The operator is logged in only after site() has read the organisation id, so the
        // signature and the service call below both run under that login.
        CloudParameterServicesTest.loginOperator();
        FirmSignature sign = new FirmSignature();
        sign.setOrganId(organId);
        sign.setName("director");
        // The signature is stored straight through the bean rather than through a service. Only
        // the first listed item is checked afterwards.
        WebContext.INSTANCE.cache().getBean(FirmSignatureBO.class).add(sign);
        SearchDTO<?> signs = (SearchDTO<?>) PlatformTestSupport.service("pluginfirmsignature", Collections.<String, Object>emptyMap());
        assertEquals("director", ((FirmSignature) signs.getItems().get(0)).getName());
        // a $firm_sign holder without a personal signature may sign for the organization only
        ListDTO<?> types = (ListDTO<?>) PlatformTestSupport.service("usersignaturetypes", Collections.<String, Object>emptyMap());
        // The expected list has exactly one element, so any signature type besides ORGANIZATION
        // fails the test.
        assertEquals(Collections.singletonList("ORGANIZATION"), types.getElements());
    }

    @Test
    public void memberTreeOfTheSitesOrganisationHoldsItsDepartmentsAndMembers() {
        // Both helpers are called for their side effects: the platform and site are set up and the
        // firm administrator is logged in. The returned site model is discarded.
        AccountAdministrationTest.site();
        AccountAdministrationTest.firmAdmin();
        JSONObject tree = (JSONObject) PlatformTestSupport.service("pluginmembertree", Collections.<String, Object>emptyMap());
        // Only the presence of both keys is checked, not what they hold.
        assertTrue(tree.containsKey("departments") && tree.containsKey("members"));
        // The result is not asserted, so this call only has to finish without throwing.
        PlatformTestSupport.service("pluginorganizationlevels", Collections.<String, Object>emptyMap());
    }

    @Test
    public void campaignListsTheClientFirmsOfTheFirmsPrograms() {
        String organId = AccountAdministrationTest.site().getOrganiId();
        CloudParameterServicesTest.loginOperator();
        ProgramCampaign program = new ProgramCampaign();
        program.setOrganId(organId);
        program.setCode("SPRING");
        WebContext.INSTANCE.cache().getBean(ProgramCampaignBO.class).add(program);
        ClientCampaign client = new ClientCampaign();
        // the site's organisation is a client of its own program
        client.setOrganId(organId);
        // The client record carries the same code as the program, SPRING. That shared code is what
        // links it to the program, so the campaign list can return exactly one firm, named "Smart
        // cloud".
        client.setCode("SPRING");
        WebContext.INSTANCE.cache().getBean(ClientCampaignBO.class).add(client);
        SearchDTO<?> clients = (SearchDTO<?>) PlatformTestSupport.service("plugincampaignlist", Collections.<String, Object>emptyMap());
        assertEquals(1, clients.getTotal());
        assertEquals("Smart cloud", ((FirmInformation) clients.getItems().get(0)).getOrgName());
    }

    @Test
    public void mobileDeviceIsRegisteredUnderItsVariantAndGetsTheEventBus() {
        CloudParameterServicesTest.loginOperator();
        Variant variant = new Variant();
        variant.setType("ANDROID");
        variant.setVariantID("variant-android");
        // one variant a type: where another class stored the ANDROID one first, that one is the device's
        GenericVariantBO variants = WebContext.INSTANCE.cache().getBean(GenericVariantBO.class);
        // add returns the key that load takes. The id is read back from the loaded variant instead
        // of using "variant-android", because the stored ANDROID variant may be a different one.
        String variantID = variants.load(variants.add(variant)).getVariantID();
        Map<String, Object> params = new HashMap<>();
        params.put("deviceType", "ANDROID");
        params.put("deviceToken", "token-1");
        String[] answer = (String[]) PlatformTestSupport.service("unifiedpushacctregister", params);
        // The first element of the answer must end in "/eventbus". The registered token is then
        // expected to be the only one queried for the variant under "ops".
        assertTrue(answer[0].endsWith("/eventbus"));
        assertEquals(Collections.singletonList("token-1"),
                WebContext.INSTANCE.cache().getBean(InstallationBO.class).queryVariants(variantID, "ops"));
    }
}
