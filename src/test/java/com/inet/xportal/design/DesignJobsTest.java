/*
 * Exercises the page designer's data services through PlatformTestSupport.service and checks what
 * they stored by reading it back through the business objects in the WebContext bean cache. Before
 * each test the platform is started, an account holding smartcloud_firm_designer is added and
 * logged in, and after each the session falls back to anonymous. The tests cover design pages,
 * page templates and page makers, elements, flutter pages and publishing a design page as a site
 * page. They also follow a marketplace import to its failure, check the form-script builder, and
 * check that the role guard refuses a non-designer.
 */
package com.inet.xportal.design;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.design.bo.BasicElementBO;
import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.bo.DesignTemplateBO;
import com.inet.xportal.design.bo.FlutterPageBO;
import com.inet.xportal.design.bo.HtmlElementBO;
import com.inet.xportal.design.deployer.impl.FlutterPageDeployHandler;
import com.inet.xportal.design.model.BasicElement;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.design.model.DesignTemplate;
import com.inet.xportal.design.model.FlutterPage;
import com.inet.xportal.design.model.HtmlElement;
import com.inet.xportal.design.utils.DesignPageUtil;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.PagePatternManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONSerializer;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The page designer's jobs: pages, page templates, page makers, elements, the cloud-form marketplace, flutter pages. */
public class DesignJobsTest {

    @Before
    public void designer() {
        // The platform must be up before accounts are added to the account cache and the login is
        // made against it.
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("designer", "pw".toCharArray(), "smartcloud_firm_designer");
        PlatformTestSupport.login("designer", "pw");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    /**
     * Looks a business object up by type in the shared bean cache.
     */
    private static <T> T bean(Class<T> type) {
        return WebContext.INSTANCE.cache().getBean(type);
    }

    @Test
    public void pageIsCreatedLoadedAndItsNameKeptUniquePerDesigner() {
        // Request keys with a leading underscore become page attributes without it: "_layout" =
        // "wide" is read back below as attribute "layout".
        DesignPage page = (DesignPage) PlatformTestSupport.service("designpagecreate",
                params("name", "home", "design", "<div/>", "_layout", "wide"));
        // Pages are looked up by name and owner username, so the name has to be unique only within
        // one designer's pages.
        DesignPage stored = bean(DesignPageBO.class).loadByName("home", "designer");
        assertEquals(page.getUuid(), stored.getUuid());
        assertEquals("<div/>", stored.getDesign());
        assertEquals("wide", stored.getAttributes().get("layout"));
        assertEquals("home", ((DesignPage) PlatformTestSupport.service("designpageload", params("page", page.getUuid()))).getName());
        // A second create with the same name by the same designer must be refused with
        // WebOSBOException rather than stored.
        try {
            PlatformTestSupport.service("designpagecreate", params("name", "home"));
            fail("a second page of the same name was stored");
        } catch (WebOSBOException expected) {
        }
        // Loading with no page parameter must also end in WebOSBOException.
        try {
            PlatformTestSupport.service("designpageload", params());
            fail("a page was loaded without its id");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void pageTemplateAndPageMakerAreStoredApart() {
        // The request asks for pageMakeup = true, but the assertion below expects the stored
        // template not to be a page maker.
        DesignTemplate template = (DesignTemplate) PlatformTestSupport.service("designtemplatepagecreate",
                params("name", "plain", "content", "<body/>", "pageMakeup", "true"));
        DesignTemplate maker = (DesignTemplate) PlatformTestSupport.service("designtemplatepagemakercreate",
                params("name", "maker", "content", "<main/>"));
        DesignTemplateBO bo = bean(DesignTemplateBO.class);
        // the page template is the designer's own and never a page maker, whatever the request says
        assertFalse(bo.loadPage(template.getUuid(), "designer").isPageMakeup());
        // Reading through the load service must give the same content that was stored through the
        // create service.
        assertEquals("<body/>", ((DesignTemplate) PlatformTestSupport.service("designtemplatepageload",
                params("template", template.getUuid()))).getContent());
        // The page-maker service stores its template with pageMakeup set, though the request did
        // not ask for it.
        assertTrue(bo.loadPageMaker(maker.getUuid()).isPageMakeup());
        assertEquals("<main/>", ((DesignTemplate) PlatformTestSupport.service("designtemplatepagemakerload",
                params("template", maker.getUuid()))).getContent());
    }

    @Test
    public void basicAndHtmlElementsAreStored() {
        BasicElement basic = (BasicElement) PlatformTestSupport.service("designbasicelementcreate",
                params("name", "button", "group", "form", "content", "<button/>"));
        HtmlElement html = (HtmlElement) PlatformTestSupport.service("designhtmlelementcreate",
                params("name", "table", "group", "data", "content", "<table/>"));
        // Both element kinds are read back from their own business objects by the uuid the create
        // service returned.
        assertEquals("<button/>", bean(BasicElementBO.class).load(basic.getUuid()).getContent());
        assertEquals("table", bean(HtmlElementBO.class).load(html.getUuid()).getName());
    }

    @Test
    public void cloudFormImportIsFetchedFromTheMarketplace() {
        // the marketplace site is an outside host that can't be reached: the import is followed up to it
        for (String[] call : new String[][] { {}, { "application", "form-1" } }) {
            // An empty pair gives an empty parameter map, for the missing-application case; the
            // second gives application=form-1.
            Map<String, Object> params = params(call);
            AbstractBaseAction action = PlatformTestSupport.action(params);
            // The service is run directly with this action, rather than through the helper, so
            // that the violations it records can be read after it throws.
            DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem("clouddesignformimport");
            try {
                ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("clouddesignformimport", service.getClazz()))
                        .execution(action, service, params);
                fail("an import was made without its application from the marketplace");
            } catch (WebOSBOException expected) {
                // With no application the violation is APPLICATION_MISSED; with one, the
                // unreachable marketplace gives APPLICATION_NOT_FOUND.
                assertTrue(JSONSerializer.toJSON(action.getViolation()).toString()
                        .contains(call.length == 0 ? "APPLICATION_MISSED" : "APPLICATION_NOT_FOUND"));
            }
        }
    }

    @Test
    public void flutterPageIsServedByItsDeployHandler() {
        FlutterPage page = new FlutterPage();
        page.setApplication("app1");
        page.setName("start");
        page.setContent("Scaffold()");
        // add returns the uuid under which the page is stored; the deploy handler then finds it by
        // application and that uuid.
        String uuid = bean(FlutterPageBO.class).add(page);
        // The handler is fetched by its bean name from the same cache, so it reads the same store
        // the business object wrote to.
        FlutterPageDeployHandler handler = WebContext.INSTANCE.cache().getBean("FlutterPageDeployHandler", FlutterPageDeployHandler.class);
        assertEquals("Scaffold()", handler.load("app1", uuid).getContent());
        // a page saved again under its name keeps its uuid
        page.setContent("Column()");
        // Adding the same page again under the same name must give back the same uuid instead of
        // making a second record.
        assertEquals(uuid, bean(FlutterPageBO.class).add(page));
        assertNotNull(handler.load("app1", uuid));
    }

    @Test
    public void designPageIsPublishedAsASitePageAndServed() {
        // the publish makes the page through pagecreate, which asks for the site administrator too
        CloudAASService.INSTANCE.cache().addAccount("publisher", "pw".toCharArray(), "smartcloud_firm_designer,smartcloud_firm_admin");
        // Publishing needs both designer and site-administrator roles, so this test switches from
        // the default designer account.
        PlatformTestSupport.login("publisher", "pw");
        // "_uri" becomes the page's uri attribute, which the publish step uses as the site page's
        // address.
        DesignPage page = (DesignPage) PlatformTestSupport.service("designpagecreate",
                params("name", "t016page", "content", "<p>Published t016</p>", "_uri", "t016/published"));
        PageDTO published = (PageDTO) PlatformTestSupport.service("designpagepublish", params("page", page.getUuid()));
        assertEquals("t016/published", published.getUri());
        // the dispatcher finds it at its address on the site, and its compiled template holds the designed body
        PageDTO served = PagePatternManager.INSTANCE.pattern().matchPattern("/smartcloud/t016/published.iws");
        assertEquals(published.getUuid(), served.getUuid());
        // Rendering the served page through a plain action gives its compiled template, which must
        // contain the designed body.
        String html = PlatformTestSupport.action(params()).template(served);
        assertTrue(html, html.contains("<p>Published t016</p>"));
    }

    @Test
    public void formScriptTakesAMultiLineTextFunction() {
        DesignPage form = new DesignPage();
        // A txtfunc value is the event name, a colon, then the handler body on the following
        // lines, here change and one jQuery statement.
        form.setContent("<input name=\"note\" txtfunc=\"change:\njQuery('#label').text('done')\n\">");
        // zformMakeup returns several generated strings; index 2 is the script, where the field's
        // handler must be bound by its name.
        String script = DesignPageUtil.zformMakeup(form, new HashMap<String, String>(), "formreqdata", "editmode")[2];
        assertTrue(script, script.contains("$(\"#note\").change(function(){") && script.contains("jQuery('#label').text('done')"));
    }

    @Test
    public void designServicesRefuseOtherRoles() {
        // The platform admin lacks the designer role, so the service is refused by the Shiro role
        // check with UnauthorizedException rather than a business error.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("designpagecreate", params("name", "x"));
            fail("a user without the designer role created a page");
        } catch (UnauthorizedException expected) {
        }
    }
}
