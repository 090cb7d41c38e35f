/*
 * Tests the cloud-management plugin's data services and business objects. Most tests call services
 * through PlatformTestSupport, either under the operator login of CloudParameterServicesTest or
 * anonymously. For the whole class, a local HTTP server answers the management's serviceprofile
 * path, and the cloud settings point at it; afterwards the setting is removed from both the store
 * and the cache. Every test ends anonymous. The public register helper registers a firm on a
 * yearly package of 120 and answers the unpaid payment; other tests reuse it.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.cloud.bo.CloudPairValueBO;
import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.cloud.dataservice.CloudParameterServicesTest;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.module.datacenter.bo.ApplicationClusterBO;
import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.data.PriceDTO;
import com.inet.xportal.module.web.data.VMMachine;
import com.inet.xportal.module.web.model.ServicePackage;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.module.web.bo.DataRightBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.IoTClientBO;
import com.inet.xportal.module.web.bo.PaymentTransactionBO;
import com.inet.xportal.module.web.bo.PluginAssetBO;
import com.inet.xportal.module.web.model.ApplicationCluster;
import com.inet.xportal.module.web.model.DataRight;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.module.web.model.PluginAsset;
import com.inet.xportal.nosql.web.bo.ConferenceSessionBO;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ConferenceSession;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.exception.WebOSBOException;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.maxmind.geoip.Location;

import net.sf.json.JSONObject;
import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Plugin data services of the cloud-management part: data rights, group calls, IoT devices, payment cancel. */
public class PluginDataServicesTest {

    /**
     * Created and started in management() and stopped in stop().
     */
    private static HttpServer management;

    /** The cloud management's REST API: a local server, named by the operator's management.cloud.site setting. */
    @BeforeClass
    public static void management() throws IOException {
        // Port 0 lets the system choose a free port. A backlog of 0 leaves the queue length to the
        // system default.
        management = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served. It answers status 200 with a JSON body whose plan is "basic",
        // which the subscription test reads back.
        management.createContext("/restapi/serviceprofile", exchange -> {
            byte[] out = "{\"plan\":\"basic\"}".getBytes("UTF-8");
            // The length sent in the header equals the byte count of the body written next.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        management.start();
        // the start has read the operator's file already: the setting goes through the program's cloud settings
        PlatformTestSupport.platform();
        // The management path is set only after the platform has started, with the port the server
        // chose.
        WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class).mngmPath("http://127.0.0.1:" + management.getAddress().getPort());
    }

    /** Drops the setting again (the shipped settings have none), so the site falls back to the platform's domain. */
    @AfterClass
    public static void stop() {
        management.stop(0);
        // The stored pair value and the cached item are both removed, so the management key is
        // gone from both places.
        WebContext.INSTANCE.cache().getBean("CloudPairValueBO", CloudPairValueBO.class).removeByName(CloudServiceConfigBO.CLOUD_MANAGEMENT_KEY, "management.cloud.site");
        PairValueManager.INSTANCE.reference().removeItem(CloudServiceConfigBO.CLOUD_MANAGEMENT_KEY);
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void dataRightsAreGrantedOnePerRightListedAndRevoked() {
        // The operator signs in as ops; that name comes back below as the conference creator and
        // in the data-right query.
        CloudParameterServicesTest.loginOperator();
        Map<String, Object> params = new HashMap<>();
        params.put("appname", "docs");
        params.put("group", "g1");
        params.put("member", "bob");
        // Two comma-separated rights become two records, which is why the list total is 2.
        params.put("right", "read,write");
        PlatformTestSupport.service("datarightsupdate", params);

        Map<String, Object> query = new HashMap<>();
        query.put("appname", "docs");
        query.put("group", "g1");
        SearchDTO<?> rights = (SearchDTO<?>) PlatformTestSupport.service("datarightslist", query);
        assertEquals(2, rights.getTotal());

        // One record is removed by its uuid; the other one is kept to check what remains.
        query.put("uuid", ((DataRight) rights.getItems().get(0)).getUuid());
        PlatformTestSupport.service("datarightsdelete", query);
        DataRight left = (DataRight) rights.getItems().get(1);
        // Queried through the business object with the remaining record's firm, the app, the
        // group, "ops" and true: one record, holding the other right.
        SearchDTO<DataRight> stored = WebContext.INSTANCE.cache().getBean(DataRightBO.class).query(left.getFirm(), "docs", "g1", "ops", true);
        assertEquals(1, stored.getTotal());
        assertEquals(left.getRight(), stored.getItems().get(0).getRight());

        // With the group removed, the same update is refused with WebOSBOException.
        params.remove("group");
        try {
            PlatformTestSupport.service("datarightsupdate", params);
            fail("a right without its group was stored");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void groupCallIsCreatedAndAMemberSentAgainLeavesIt() {
        CloudParameterServicesTest.loginOperator();
        Map<String, Object> params = new HashMap<>();
        params.put("subject", "Standup");
        params.put("members", "bob");
        // The creator is the signed-in operator. With the one listed member the conference has 2
        // members.
        ConferenceSession created = (ConferenceSession) PlatformTestSupport.service("conferencegroupcreate", params);
        assertEquals("ops", created.getCreator());
        ConferenceSessionBO bo = WebContext.INSTANCE.cache().getBean(ConferenceSessionBO.class);
        assertEquals(2, bo.loadByMember(created.getConferenceID(), "ops").getMembers().size());

        // Sending the same member again with the conference id takes that member out: 2 becomes 1,
        // and the subject stays.
        params.put("conferenceID", created.getConferenceID());
        PlatformTestSupport.service("conferencegroupcreate", params);
        ConferenceSession stored = bo.loadByMember(created.getConferenceID(), "ops");
        assertEquals("Standup", stored.getSubject());
        assertEquals(1, stored.getMembers().size());
    }

    /** Calls a service on a request whose session holds the location the portlet filter puts there. */
    private static Object located(String name, Map<String, Object> params) {
        AbstractBaseAction action = PlatformTestSupport.action(params);
        // An empty GeoIP Location is put into the session under "__location" before the service
        // runs.
        action.getHttpServletRequest().getSession(true).setAttribute("__location", new Location());
        // The service is looked up by name, its bean is fetched by that name and the class from
        // its descriptor, and execution gets a copy of the parameters.
        DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, service.getClazz());
        return marker.execution(action, service, new HashMap<String, Object>(params)).getData();
    }

    @Test
    public void iotSubscriberStoresTheDevicePositionAndGivesTheHost() {
        CloudParameterServicesTest.loginOperator();
        IoTClientBO bo = WebContext.INSTANCE.cache().getBean(IoTClientBO.class);
        IoTClient device = new IoTClient();
        device.setClientId("ops");
        device.setApikey("device-key");
        // The device is stored with client id ops, the operator's name, and the key that the
        // service call below sends.
        bo.add(device);
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", "device-key");
        params.put("latitude", "10.5");
        params.put("longitude", "106.25");
        // The answer carries port 8883, and the stored latitude is the string "10.5" turned into
        // the float 10.5.
        IoTClient answered = (IoTClient) located("iotsubscriber", params);
        assertEquals(Integer.valueOf(8883), answered.getVertxPort());
        assertEquals(Float.valueOf(10.5f), bo.loadByKey("ops", "device-key").getLatitude());

        // an unknown key answers an empty device
        params.put("apikey", "other-key");
        // An unknown key is answered with a device that has no uuid, not with an exception.
        assertNull(((IoTClient) located("iotsubscriber", params)).getUuid());
    }

    @Test
    public void cancellingAnUnpaidRegistrationDropsTransactionAndNewFirm() {
        PlatformTestSupport.platform();
        FirmInformationBO firmBO = WebContext.INSTANCE.cache().getBean(FirmInformationBO.class);
        FirmInformation firm = new FirmInformation();
        firm.setOrganId("organ-unpaid");
        firm.setOrgName("Unpaid Ltd");
        firm.setUriPrefix("unpaid");
        // NOTHING is the unpaid status that the registration tests also expect for a new firm.
        firm.setStatus("NOTHING");
        firmBO.add(firm);
        PaymentTransactionBO paymentBO = WebContext.INSTANCE.cache().getBean(PaymentTransactionBO.class);
        PaymentTransaction payment = new PaymentTransaction();
        payment.setTransactionId("tx-1");
        payment.setPayeerID("organ-unpaid");
        payment.setResponseText("PENDING");
        // add answers the id that the cancel service takes as transactionID.
        String id = paymentBO.add(payment);

        // The cancel is called without a login.
        PlatformTestSupport.anonymous();
        assertEquals("SUCCESS", PlatformTestSupport.service("firmpaymentcancel", Collections.<String, Object>singletonMap("transactionID", id)));
        assertNull(paymentBO.load(id));
        // Both the payment and the new firm are gone afterwards.
        assertNull(firmBO.loadByOrganId("organ-unpaid"));
    }

    @Test
    public void firmRegistrationUnderTheSitesOrganisationAnswersTheUnpaidPaymentOfTheNewFirm() throws Exception {
        // no management.cloud.organId is set: the site's organisation, named by its operator (siteprofileupdate), is the
        // management's, and its letters take the management's templates
        PlatformTestSupport.platform();
        // The organisation of the site loaded for the current context.
        String organId = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext().getOrganiId();
        assertEquals("Meeting invitation", ConfigureLoader.INSTANCE.ini().getServiceContext()
                .template("EmailMessageProvider", organId, "en", "CALENDAR-MEETING-LETTER").getSubject());
        // its record is the one the management lists it by, once
        assertEquals(1, WebContext.INSTANCE.cache().getBean(FirmInformationBO.class).firmCode(Collections.singletonList(organId)).size());
        // The template list is initiated through the management proxy for the provider code. Its
        // entries name no language, and the message is read back for "vi".
        FirmServiceUtil.proxyMngm().templateInitiation("zalo-provider", organId, "[{code:'ZALO-HELLO',subject:'Hi',message:'Hi there'}]");
        assertEquals("Hi there", ConfigureLoader.INSTANCE.ini().getServiceContext().template("zalo-provider", organId, "vi", "ZALO-HELLO").getMessage());

        // register answers the payment. The new firm stays at NOTHING, and the amount is the
        // package's yearly price of 120.
        PaymentTransaction payment = (PaymentTransaction) register("founder", "founder");
        assertEquals("NOTHING", WebContext.INSTANCE.cache().getBean(FirmInformationBO.class).loadByPrefix("founder").getStatus());
        assertEquals(120f, payment.getAmount(), 0f);
    }

    @Test
    public void firmRegistrationWithoutAPackageTakesTheApplicationDomainsPackage() {
        FirmServiceBO serviceBO = WebContext.INSTANCE.cache().getBean(FirmServiceBO.class);
        ServicePackage pack = new ServicePackage();
        pack.setName("domain-standard");
        // This package is tied to the application domain, and the registration below names no
        // package.
        pack.setDomain(WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class).getApplicationDomain());
        pack.setPrice(new PriceDTO());
        pack.getPrice().setYearly(90f);
        String packageID = serviceBO.getPackageBO().add(pack);
        PlatformTestSupport.anonymous();
        // With no servicePackageID, registration picks the application domain's package, so the
        // amount is its yearly 90.
        PaymentTransaction payment = (PaymentTransaction) PlatformTestSupport.service("cloudfirmpaymentregister", PlatformTestSupport.params(
                "username", "domainer", "email", "domainer@example.com", "orgName", "Domainer Ltd", "uriPrefix", "domainer"));
        FirmInformation firm = WebContext.INSTANCE.cache().getBean(FirmInformationBO.class).loadByPrefix("domainer");
        assertEquals("NOTHING", firm.getStatus());
        // The new firm's service record points at that domain package.
        assertEquals(packageID, serviceBO.loadByOrgId(firm.getOrganId()).getServicePackageID());
        assertEquals(90f, payment.getAmount(), 0f);
    }

    /**
     * Registers a new user's firm with the management (cloudfirmpaymentregister), on a yearly package of 120 of its
     * catalogue (which no service of the tree makes); the payment stays unpaid. Gives the service's answer.
     */
    public static Object register(String prefix, String username) {
        // A package with no domain, so it is only used when named by its id.
        ServicePackage pack = new ServicePackage();
        pack.setName("standard");
        pack.setPrice(new PriceDTO());
        pack.getPrice().setYearly(120f);
        String packageID = WebContext.INSTANCE.cache().getBean(FirmServiceBO.class).getPackageBO().add(pack);
        // Registration is called without a login.
        PlatformTestSupport.anonymous();
        // params takes names and values alternately.
        return PlatformTestSupport.service("cloudfirmpaymentregister", PlatformTestSupport.params("username", username,
                "email", username + "@example.com", "orgName", prefix + " Ltd", "uriPrefix", prefix, "servicePackageID", packageID));
    }

    @Test
    public void applicationIndexGivesTheHomeOfARunningApplicationServer() {
        PlatformTestSupport.platform();
        ApplicationClusterBO bo = WebContext.INSTANCE.cache().getBean(ApplicationClusterBO.class);
        ApplicationCluster crm = new ApplicationCluster();
        crm.setAlias("crm");
        crm.setStatus("RUNNING");
        crm.setHomeIndex("https://crm.example");
        bo.add(crm);
        ApplicationCluster stopped = new ApplicationCluster();
        stopped.setAlias("erp");
        stopped.setStatus("STOPPED");
        stopped.setHomeIndex("https://erp.example");
        bo.add(stopped);
        // The running cluster answers its home index; the stopped one answers an empty string.
        assertEquals("https://crm.example", PlatformTestSupport.service("cloudapplicationindex", Collections.<String, Object>singletonMap("alias", "crm")));
        assertEquals("", PlatformTestSupport.service("cloudapplicationindex", Collections.<String, Object>singletonMap("alias", "erp")));
    }

    @Test
    public void autoUpdateLeavesTheClusterWhenTheMachineAtTheTargetIsNotFlagged() {
        PlatformTestSupport.platform();
        ApplicationClusterBO bo = WebContext.INSTANCE.cache().getBean(ApplicationClusterBO.class);
        ApplicationCluster hr = new ApplicationCluster();
        hr.setAlias("hr");
        hr.setStatus("RUNNING");
        VMMachine idle = new VMMachine();
        idle.setTcpIP("10.0.0.1");
        VMMachine flagged = new VMMachine();
        flagged.setTcpIP("10.0.0.2");
        flagged.setAutoUpdate(true);
        hr.setVmmachines(Arrays.asList(idle, flagged));
        bo.add(hr);
        // the flag on the other machine does not count for the target
        assertNull(bo.autoUpdate("hr", "10.0.0.1"));
        List<VMMachine> machines = bo.loadByName("hr").getVmmachines();
        assertEquals("STOPPED", machines.get(0).getStatus());
        assertEquals("STOPPED", machines.get(1).getStatus());
        assertTrue(machines.get(1).isAutoUpdate());
    }

    @Test
    public void subscriptionServicesNeedTheDeployerRoleAndTheManagementSite() {
        // admin lacks the $firm_deployer role, so the service throws UnauthorizedException.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("pluginmarketplaceprofile", Collections.<String, Object>emptyMap());
            fail("answered without $firm_deployer");
        } catch (UnauthorizedException expected) {
        }
        // the cloud management's REST API gets the site's firm profile
        CloudParameterServicesTest.loginOperator();
        // The answer is the JSON from the local server's serviceprofile path, with plan "basic".
        JSONObject profile = (JSONObject) PlatformTestSupport.service("pluginmarketplaceprofile", Collections.<String, Object>emptyMap());
        assertEquals("basic", profile.getString("plan"));
    }

    @Test
    public void jmsQueuesAreCreatedOnlyForTheCloudDeployer() {
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            // Without $cloud_deployer the service throws UnauthorizedException.
            PlatformTestSupport.service("cloudjmscreate", Collections.<String, Object>emptyMap());
            fail("answered without $cloud_deployer");
        } catch (UnauthorizedException expected) {
        }
        // the application has no message-driven bean, so no queue is asked of the server's management
        CloudParameterServicesTest.loginOperator();
        assertEquals("SUCCESS", PlatformTestSupport.service("cloudjmscreate", Collections.<String, Object>emptyMap()));
    }

    @Test
    public void visitorSignsUpAndIsRegisteredToTheCollaborationFirm() {
        PlatformTestSupport.platform();
        // The collaboration firm, whose prefix comes from the service context, is registered
        // before the visitor signs up.
        register(ConfigureLoader.INSTANCE.serviceContext().collaborataion(), "collaborator");
        Map<String, Object> params = new HashMap<>();
        params.put("username", "newbie");
        params.put("email", "newbie@example.com");
        // communityregister answers the new user, and the profile handler then finds that user's
        // email by username.
        BaseUserModel user = (BaseUserModel) PlatformTestSupport.service("communityregister", params);
        assertEquals("newbie@example.com", ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName(user.getUsername()).getEmail());
    }

    @Test
    public void aFirmsPluginLeavesTheSharedCloudManagementEntryAsItIs() {
        PluginAssetBO assets = WebContext.INSTANCE.cache().getBean(PluginAssetBO.class);
        // A shared entry with empty values for the three middle arguments, and a second entry with
        // the same plugin id for a buying firm.
        assets.add("CLOUD-MNGM", "", "", "", "plugin-shared", "Shared plugin");
        assets.add("firm-buyer", "shop", "dark", "header", "plugin-shared", "Bought plugin");
        // Looked up with the empty values, the shared entry keeps its own name and theme after the
        // firm's add.
        PluginAsset shared = assets.loadByPlugin("", "", "plugin-shared");
        assertEquals("Shared plugin", shared.getPluginName());
        assertEquals("_##", shared.getTheme());
        // The buying firm's query with its three values lists the plugin id.
        assertEquals(Collections.singletonList("plugin-shared"), assets.query("firm-buyer", "shop", "dark", "header"));
    }
}
