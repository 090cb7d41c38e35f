package com.inet.xportal.itask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.ReportOutput;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.nosql.web.data.FileDTO;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The firm task/request jobs, for a firm user who is also workflow administrator. */
public class FirmTaskJobsTest {

    @Before
    public void worker() {
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("worker", "pw".toCharArray(), "smartcloud_firm_user,smartcloud_workflow_admin");
        PlatformTestSupport.login("worker", "pw");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    private static Map<String, Object> params(String... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static <T> T bean(Class<T> type) {
        return WebContext.INSTANCE.cache().getBean(type);
    }

    private static TaskRequest request(String subject) {
        TaskRequest request = new TaskRequest();
        request.setSubject(subject);
        request.setRequestor("worker");
        request.setName("Permits");
        request.setStatus("CREATED");
        request.setUuid(bean(TaskRequestBO.class).add(request));
        return request;
    }

    private static String siteID;

    /** Calls a service on a page of a site the test stores, as the page request of that site's firm does. */
    private static Object onSite(String name, Map<String, Object> params) {
        if (siteID == null) {
            SiteDataModel site = new SiteDataModel();
            site.setName("Town office");
            site.setOrganiId("organ-1");
            site.setFirmContext("town");
            siteID = bean(SiteBO.class).add(site);
            SiteManager.INSTANCE.cache().setItem(siteID, new SiteDTO(siteID, "smartcloud", "/town"));
        }
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        AbstractBaseAction action = new AbstractBaseAction(new PageDTO(siteID, "page", "/task", false), plain.getWebScope(), params,
                plain.getHttpServletRequest(), plain.getHttpServletResponse());
        DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, service.getClazz());
        return marker.execution(action, service, new HashMap<String, Object>(params)).getData();
    }

    @Test
    public void ownRequestsAreListedForTheirRequestor() {
        request("Building permit");
        SearchDTO<?> mine = (SearchDTO<?>) PlatformTestSupport.service("firmtaskprocessmyrequest", params());
        assertEquals("Building permit", ((TaskRequest) mine.getItems().get(0)).getSubject());
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("firmtaskprocessmyrequest", params());
            fail("requests were listed to a user without the firm_user role");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void workflowHistoryOfARequestIsListed() {
        TaskRequest request = request("Water connection");
        TaskHistory step = new TaskHistory();
        step.setRequestID(request.getUuid());
        step.setTaskName("Review");
        bean(TaskHistoryBO.class).add(step);
        SearchDTO<?> history = (SearchDTO<?>) PlatformTestSupport.service("firmtaskprocesshistory", params("request", request.getUuid()));
        assertEquals("Review", ((TaskHistory) history.getItems().get(0)).getTaskName());
        try {
            PlatformTestSupport.service("firmtaskprocesshistory", params());
            fail("a history was listed without its request");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void commentIsAddedToTheRequest() {
        TaskRequest request = request("Tree removal");
        TaskNote note = (TaskNote) PlatformTestSupport.service("firmtaskcommentcreate", params("task", request.getUuid(), "note", "Call me"));
        assertEquals("worker", note.getSenderCode());
        TaskRequest stored = bean(TaskRequestBO.class).load(request.getUuid());
        assertEquals("Call me", stored.getComments().get(0).getNote());
        try {
            PlatformTestSupport.service("firmtaskcommentcreate", params("task", "5f0000000000000000000000", "note", "x"));
            fail("a comment was taken for an unknown request");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void scannedPagesAreStoredAsAPdfInTheFolder() {
        FileDTO file = (FileDTO) PlatformTestSupport.service("firmtaskscannerupload", params("folder", "scan-1"));
        assertTrue(file.getFile().endsWith(".pdf"));
        assertEquals("scan-1", bean(TaskBinaryBO.class).load(file.getUuid()).getFolder());
    }

    @Test
    public void warehouseSealsARequest() {
        TaskRequest request = request("Archive me");
        TaskRequest sealed = (TaskRequest) PlatformTestSupport.service("requestdatawarehouseseal", params("request", request.getUuid()));
        assertTrue(sealed.isSealed());
        assertTrue(bean(TaskRequestBO.class).load(request.getUuid()).isSealed());
        try {
            PlatformTestSupport.service("requestdatawarehouseload", params("request", "5f0000000000000000000000"));
            fail("an unknown request was loaded");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void requesterReportIsRendered() {
        ReportOutput report = (ReportOutput) PlatformTestSupport.service("firmtaskreportrequester", params("requester", "worker"));
        assertEquals("text/html", report.getMimetype());
        // the test's requests are in it, grouped by their process
        assertTrue(report.getContent().contains("Permits"));
    }

    @Test
    public void actorIsMappedInTheSitesZone() {
        ActorMapModel map = (ActorMapModel) onSite("firmtaskactormapcreate", params("actor", "reviewer", "username", "ann"));
        ActorMapModel stored = bean(ActorMapBO.class).load(map.getUuid());
        assertEquals("organ-1", stored.getZone());
        assertEquals("town", stored.getContext());
        assertEquals("ann", stored.getUsername());
        try {
            onSite("firmtaskactormapcreate", params("actor", "reviewer"));
            fail("an actor was mapped without a user");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void pluginServicesAreRegisteredByType() {
        ListDTO<?> plugins = (ListDTO<?>) PlatformTestSupport.service("firmtaskpluginsvctype", params());
        assertTrue(String.valueOf(net.sf.json.JSONSerializer.toJSON(plugins.getElements())).contains("\"beanName\":\"firmtaskprocessload\""));
    }
}
