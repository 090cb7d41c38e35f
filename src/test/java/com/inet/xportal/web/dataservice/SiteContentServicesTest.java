/*
 * Tests for the site content data services (widgets, menus, message bundles, themes, less files,
 * scripts and pages), for page authority and for the application launcher, all run against the
 * deployed default site. Each test first calls siteAdmin to log in as a site administrator, then
 * drives services through siteService. siteService finds the service bean by name and runs it with
 * an action bound to a page under /xsite/, so the service works on that page's site. Results are
 * checked against the manager caches, the business objects and the files on disk. The static
 * deployed flag means the account is built only once per JVM, and the @After hook drops the login
 * so every test starts anonymous.
 */
package com.inet.xportal.web.dataservice;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ApplicationManager;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.MenuManager;
import com.inet.xportal.web.cache.MessageResourceManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.data.LessItemDTO;
import com.inet.xportal.web.data.MenuDTO;
import com.inet.xportal.web.data.BasePageDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.FileDeployer;
import com.inet.xportal.web.deployer.impl.DefaultSiteDeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.nosql.web.bo.JavaScriptBO;
import com.inet.xportal.nosql.web.bo.ResourceMessageBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.JavaScriptModel;

import net.sf.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.junit.After;
import org.junit.Test;

/** Site content services (pages, widgets, menus, message bundles, themes, scripts), page authority and the application launcher, over the deployed default site. */
public class SiteContentServicesTest {

    /**
     * Set once the siteadmin account has been built, so later calls skip rebuilding it; it is read
     * and written only inside the synchronized siteAdmin, which serialises concurrent callers.
     */
    private static boolean deployed;

    /** A site administrator account of the [account] kind, on the site the start deployed. */
    static synchronized void siteAdmin() {
        // Runs on every call, before the deployed check, so the platform is prepared even when the
        // account already exists.
        PlatformTestSupport.platform();
        if (!deployed) {
            Ini ini = new Ini();
            // One account entry: user siteadmin with the password later used for login, plus role
            // sets under smartcloud and under xsite; the xsite set carries firm_admin, which the
            // content services require, as the last test of this class shows for a user without
            // it.
            ini.load("[account]\nsiteadmin = pwd[site-secret] smartcloud[firm_admin,firm_user,admin,community] xsite[firm_admin,firm_user,community]");
            CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
            deployed = true;
        }
        // Logs in on every call, not just the first, because the @After hook returns the subject
        // to anonymous after each test.
        PlatformTestSupport.login("siteadmin", "site-secret");
    }

    /** Calls a service on the page the dispatch finds for its uri (request attribute "__pageid"), which gives the action its site. */
    public static Object siteService(String name, String uri, Map<String, Object> params) {
        // The action built from params carries the request; the page set on it next is how the
        // service learns which site it works on.
        AbstractBaseAction action = PlatformTestSupport.action(params);
        // The uri is resolved under the site prefix, for example "system/widget/create" becomes
        // "/xsite/system/widget/create".
        action.getHttpServletRequest().setAttribute("__pageid", PageManager.INSTANCE.getPageByURI("/xsite/" + uri));
        DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem(name);
        // The bean is looked up by the service name together with the class registered for it in
        // the data-service cache, so name and class must match a registered service.
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dataService.getClazz());
        // The service gets a fresh HashMap copy of the parameters, so a caller's map, such as the
        // find map reused in the widget test, reaches each call unchanged; a null service result
        // is answered as null rather than dereferenced.
        WebDataService result = marker.execution(action, dataService, new HashMap<String, Object>(params));
        return result == null ? null : result.getData();
    }

    @After
    public void logout() {
        // Returns to an anonymous subject so a login from one test never leaks into the next.
        PlatformTestSupport.anonymous();
    }

    @Test
    public void createFindAndRemoveWidget() {
        siteAdmin();
        TileDTO created = (TileDTO) siteService("widgetcreate", "system/widget/create",
                params("name", "t037widget", "template", "<div>hello</div>"));
        // the name is stored with a leading "/" in the default module of the current site
        assertEquals("/t037widget", created.getName());
        assertEquals("_##", created.getModule());
        assertEquals(WebContext.INSTANCE.cache().getSiteID(), created.getSite());
        // The widget cache is keyed by uuid and holds the slash-prefixed name.
        assertEquals("/t037widget", WidgetManager.INSTANCE.cache().getItem(created.getUuid()).getName());
        Map<String, Object> find = params("widget", "/t037widget");
        assertEquals(created.getUuid(), ((TileDTO) siteService("widgetfindbyname", "system/widget/list", find)).getUuid());

        IdentityDTO removed = (IdentityDTO) siteService("widgetremove", "system/widget/remove", params("id", created.getUuid()));
        assertEquals(created.getUuid(), removed.getUuid());
        assertFalse(WidgetManager.INSTANCE.cache().contains(created.getUuid()));
        // After removal the lookup by name still answers a TileDTO, with an empty uuid rather than
        // null, so the cast and getUuid do not throw.
        assertEquals("", ((TileDTO) siteService("widgetfindbyname", "system/widget/list", find)).getUuid());
    }

    @Test
    public void removedWidgetWithAnIdentifierIsNoLongerFound() {
        siteAdmin();
        // The template opens with an #identifier directive, which is what sends this widget to the
        // distributed cache.
        siteService("widgetcreate", "system/widget/create", params("name", "t037idwidget", "template", "#identifier(\"t037id\")<div>hello</div>"));
        // a widget with an identifier is kept in the distributed cache only
        String uuid = WidgetManager.INSTANCE.cache(true).getByName(WebContext.INSTANCE.cache().getSiteID(), "/t037idwidget").getUuid();
        siteService("widgetremove", "system/widget/remove", params("id", uuid));
        // Removal is looked up by name again, through the service, to show the distributed entry
        // is gone too.
        assertEquals("", ((TileDTO) siteService("widgetfindbyname", "system/widget/list", params("widget", "/t037idwidget"))).getUuid());
    }

    @Test
    public void widgetWhoseTemplateDoesNotCompileIsRefused() {
        siteAdmin();
        try {
            // An unclosed #if directive cannot compile, so creation must throw instead of storing
            // the widget.
            siteService("widgetcreate", "system/widget/create", params("name", "t037broken", "template", "#if("));
            fail("a widget whose template does not compile was answered as created");
        } catch (WebOSBOException expected) {
            // Compile failures are reported with a message starting "ERROR:".
            assertTrue(expected.getMessage().startsWith("ERROR:"));
        }
    }

    @Test
    public void createListAndRemoveMenu() {
        siteAdmin();
        MenuDTO created = (MenuDTO) siteService("menucreate", "system/menu/create",
                params("name", "t037menu", "template", "<menu><item><label>Home</label></item></menu>"));
        assertEquals(WebContext.INSTANCE.cache().getSiteID(), created.getSite());
        assertTrue(MenuManager.INSTANCE.cache().contains(created.getUuid()));
        // The list is called with no filter and must hold exactly one menu, so the site may hold
        // no other menu at this point.
        ListDTO<?> list = (ListDTO<?>) siteService("menulist", "system/menu/list", params());
        assertEquals(1, list.getElements().size());
        assertEquals(created.getUuid(), ((MenuDTO) list.getElements().get(0)).getUuid());

        IdentityDTO removed = (IdentityDTO) siteService("menuremove", "system/menu/remove", params("id", created.getUuid()));
        assertEquals(created.getUuid(), removed.getUuid());
        assertFalse(MenuManager.INSTANCE.cache().contains(created.getUuid()));
    }

    @Test
    public void menuAndThemeKeepTheLeadingSlashOfTheirNameWhenUpdated() {
        siteAdmin();
        MenuDTO menu = (MenuDTO) siteService("menucreate", "system/menu/create",
                params("name", "t037topnav", "template", "<menu><item><label>Home</label></item></menu>"));
        // The update passes the bare name "t037topnav"; the result still carries the
        // slash-prefixed form.
        MenuDTO updated = (MenuDTO) siteService("menuupdate", "system/menu/update",
                params("uuid", menu.getUuid(), "name", "t037topnav", "template", "<menu><item><label>Start</label></item></menu>"));
        assertEquals("/t037topnav", updated.getName());
        siteService("menuremove", "system/menu/remove", params("id", menu.getUuid()));

        CSSItemDTO theme = (CSSItemDTO) siteService("themecreate", "system/theme/create", params("name", "t037upd.css", "template", "body{color:red}"));
        // Same check for a theme: the update sends "t037upd.css" and the result keeps
        // "/t037upd.css".
        CSSItemDTO changed = (CSSItemDTO) siteService("themeupdate", "system/theme/update",
                params("uuid", theme.getUuid(), "name", "t037upd.css", "template", "body{color:blue}"));
        assertEquals("/t037upd.css", changed.getName());
        siteService("themeremove", "system/theme/remove", params("id", theme.getUuid()));
    }

    @Test
    public void menuWhoseItemsShareOneNameKeepsThemUnderThatName() throws Exception {
        siteAdmin();
        MenuDTO created = (MenuDTO) siteService("menucreate", "system/menu/create",
                params("name", "t037list", "template", "<menu><item>A</item><item>B</item></menu>"));
        // The parsed menu object is read from the cache entry, not from the service answer.
        Object menu = MenuManager.INSTANCE.cache().getItem(created.getUuid()).getMenu();
        // Two item elements under one name must come back as a two-element list ["A", "B"] under
        // the property "item", not as the last value alone.
        assertEquals(Arrays.asList("A", "B"), PropertyUtils.getProperty(menu, "item"));
        siteService("menuremove", "system/menu/remove", params("id", created.getUuid()));
    }

    @Test
    public void createListAndRemoveMessageBundle() {
        siteAdmin();
        TWPDataModel created = (TWPDataModel) siteService("resmsgcreate", "system/message/create",
                params("name", "t037messages", "template", "t037.hello=Hello"));
        assertEquals("_##", created.getModule());
        TWPDataModel stored = MessageResourceManager.INSTANCE.cache().getItem(created.getUuid());
        // A message bundle gets a ".properties" suffix and no leading slash, unlike widgets, menus
        // and themes.
        assertEquals("t037messages.properties", stored.getName());
        ListDTO<?> list = (ListDTO<?>) siteService("resmsglist", "system/message/list", params());
        assertTrue(list.getElements().contains(stored));

        IdentityDTO removed = (IdentityDTO) siteService("resmsgremove", "system/message/remove", params("id", created.getUuid()));
        assertEquals(created.getUuid(), removed.getUuid());
        assertFalse(MessageResourceManager.INSTANCE.cache().contains(created.getUuid()));
    }

    @Test
    public void scriptLoadNeedsAName() {
        siteAdmin();
        try {
            // Only the module is given; without "name" the load is rejected before any lookup.
            siteService("javascriptload", "system/javascript/load", params("module", "_##"));
            fail("a script was loaded without a name");
        } catch (WebOSBOException expected) {
            assertEquals("Bad Request!", expected.getMessage());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void createListAndRemoveThemeAndLess() {
        siteAdmin();
        CSSItemDTO theme = (CSSItemDTO) siteService("themecreate", "system/theme/create",
                params("name", "t037theme.css", "template", "body{color:red}"));
        assertEquals("/t037theme.css", theme.getName());
        assertEquals(WebContext.INSTANCE.cache().getSiteID(), theme.getSite());
        // The theme is looked up in the cache obtained with cache(false).
        assertTrue(CSSManager.INSTANCE.cache(false).contains(theme.getUuid()));
        // the site's database theme handler answers the list
        SearchDTO<TWPDataModel> themes = (SearchDTO<TWPDataModel>) siteService("themelist", "system/theme/list", params());
        // Exactly one theme is expected, so no other theme may exist on the site here.
        assertEquals(1, themes.getItems().size());
        assertEquals(theme.getUuid(), themes.getItems().get(0).getUuid());
        siteService("themeremove", "system/theme/remove", params("id", theme.getUuid()));
        assertFalse(CSSManager.INSTANCE.cache(false).contains(theme.getUuid()));

        // The less file is created with a bare name and is listed with a leading slash, as the
        // next lines check.
        LessItemDTO created = (LessItemDTO) siteService("lesscreate", "system/less/create", params("name", "t037.less", "template", "@c: red; body{color:@c}"));
        ListDTO<?> less = (ListDTO<?>) siteService("lesslist", "system/less/list", params());
        assertEquals(1, less.getElements().size());
        LessItemDTO stored = (LessItemDTO) less.getElements().get(0);
        assertEquals("/t037.less", stored.getName());
        assertEquals(created.getUuid(), stored.getUuid());
        // The update sends the name already slash-prefixed; the uuid must stay the same.
        LessItemDTO updated = (LessItemDTO) siteService("lessupdate", "system/less/update",
                params("uuid", created.getUuid(), "name", "/t037.less", "template", "body{color:blue}"));
        assertEquals(created.getUuid(), updated.getUuid());
    }

    @Test
    public void removedThemeIsNoLongerServed() {
        siteAdmin();
        CSSItemDTO theme = (CSSItemDTO) siteService("themecreate", "system/theme/create", params("name", "t037old.css", "template", "body{color:red}"));
        siteService("themeremove", "system/theme/remove", params("id", theme.getUuid()));
        // After removal, the manager's own getItem answers null for the uuid.
        assertNull(CSSManager.INSTANCE.getItem(theme.getUuid()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void createUpdateListAndRemovePage() {
        siteAdmin();
        PageDTO created = (PageDTO) siteService("pagecreate", "system/page/create",
                params("name", "t037page", "template", "#xhtml({\"uri\":\"t037/page\",\"type\":\"T037_SERVICE\"})<p>t037</p>#end"));
        assertEquals("t037/page", created.getUri());
        assertEquals(WebContext.INSTANCE.cache().getSiteID(), created.getSite());
        assertEquals(created.getUri(), PageManager.INSTANCE.getItem(created.getUuid()).getUri());
        // the site's database page handler lists the stored page
        SearchDTO<TWPDataModel> pages = (SearchDTO<TWPDataModel>) siteService("pagelist", "system/page/list", params());
        assertTrue(pages.getItems().stream().anyMatch(page -> created.getUuid().equals(page.getUuid())
                && WebContext.INSTANCE.cache().getSiteID().equals(page.getSite())));
        // pageservicetype is called through PlatformTestSupport.service, without a page; with no
        // "service" parameter it lists the known type names.
        assertTrue(((ListDTO<?>) PlatformTestSupport.service("pageservicetype", params())).getElements().contains("T037_SERVICE"));
        // With "service" set, it lists the pages of that type instead; only the page just created
        // has it.
        ListDTO<?> typed = (ListDTO<?>) PlatformTestSupport.service("pageservicetype", params("service", "T037_SERVICE"));
        assertEquals(1, typed.getElements().size());
        assertEquals(created.getUri(), ((BasePageDTO) typed.getElements().get(0)).getUri());
        // an update keeps the uri the page was created with
        PageDTO updated = (PageDTO) siteService("pageupdate", "system/page/update", params("uuid", created.getUuid(),
                "name", "t037page", "template", "#xhtml({\"uri\":\"t037/other\"})<p>t037 again</p>#end"));
        assertEquals(created.getUuid(), updated.getUuid());
        assertEquals("t037/page", updated.getUri());

        // Page removal takes its id under "uuid", whereas widget, menu, theme and bundle removal
        // take "id".
        siteService("pageremove", "system/page/remove", params("uuid", created.getUuid()));
        assertEquals(null, PageManager.INSTANCE.getItem(created.getUuid()));
    }

    @Test
    public void pageWithACacheExpiryIsStoredAsATemplateThatLoads() throws Exception {
        siteAdmin();
        PageDTO created = (PageDTO) siteService("pagecreate", "system/page/create",
                params("name", "t037cached", "template", "#xhtml({\"uri\":\"t037/cached\",\"expired\":60})<p>t037 cached</p>#end"));
        try {
            // the page is wrapped in a cache block, closed after the page, so the stored template parses
            String source = PlatformTestSupport.action(params()).template(PageManager.INSTANCE.getItem(created.getUuid()));
            // The source is passed as the assertion message so a failure shows what was stored.
            assertTrue(source, source.contains("#cache(") && source.trim().endsWith("#end"));
        } finally {
            // The page is removed in finally so a failed assertion does not leave it on the site.
            siteService("pageremove", "system/page/remove", params("uuid", created.getUuid()));
        }
    }

    @Test
    public void pageMenuWithAWidgetPlacesTheWidget() throws Exception {
        siteAdmin();
        // The widget must exist before the page, since the page's menu refers to it by name.
        TileDTO widget = (TileDTO) siteService("widgetcreate", "system/widget/create", params("name", "t037menuwidget", "template", "<div>t037 menu</div>"));
        PageDTO created = null;
        try {
            created = (PageDTO) siteService("pagecreate", "system/page/create", params("name", "t037menu", "template",
                    "#xhtml({\"uri\":\"t037/menu\"})#menu(\"t037nav\",\"/t037/menu\",\"/t037menuwidget\")<p>t037 menu page</p>#end"));
            // a page whose menu names a widget compiles
            assertNotNull(created);
            // In the stored source the widget is referenced by uuid through a #tiles call, as
            // checked next.
            String source = PlatformTestSupport.action(params()).template(PageManager.INSTANCE.getItem(created.getUuid()));
            assertTrue(source, source.contains("#tiles(\"" + widget.getUuid() + "\")"));
        } finally {
            // created stays null if page creation threw; then only the widget is removed.
            if (created != null) {
                siteService("pageremove", "system/page/remove", params("uuid", created.getUuid()));
            }
            siteService("widgetremove", "system/widget/remove", params("id", widget.getUuid()));
        }
    }

    @Test
    public void createListLoadAndRemoveScript() {
        siteAdmin();
        siteService("javascriptcreate", "system/javascript/create", params("name", "t037.js", "template", "var t037 = 1;"));
        // The list is filtered by the default module "_##" and must count exactly this one script.
        SearchDTO<?> list = (SearchDTO<?>) siteService("javascriptlist", "system/javascript/list", params("module", "_##"));
        assertEquals(1, list.getTotal());
        JavaScriptModel stored = (JavaScriptModel) list.getItems().get(0);
        // Scripts keep the file name as given, without a leading slash.
        assertEquals("t037.js", stored.getFile());
        // Loading by name answers a JSON object whose "template" holds the script source.
        JSONObject loaded = (JSONObject) siteService("javascriptload", "system/javascript/load", params("name", "t037.js"));
        assertEquals("var t037 = 1;", loaded.getString("template"));

        // Script removal takes the uuid under "uuid"; afterwards the same module list counts zero.
        siteService("javascriptremove", "system/javascript/remove", params("uuid", stored.getUuid()));
        assertEquals(0, ((SearchDTO<?>) siteService("javascriptlist", "system/javascript/list", params("module", "_##"))).getTotal());
    }

    @Test
    public void pageAuthorityHoldsOnlyThePagesTheUserMayOpen() {
        siteAdmin();
        Map<?, ?> granted = (Map<?, ?>) siteService("pageauthverify", "system/pageauth/verify",
                params("pages", "/xsite/system/page/list.iws,/xsite/t037/none.iws"));
        // The answer is a map keyed by the page paths that were granted.
        assertTrue(granted.containsKey("/xsite/system/page/list.iws"));
        // a page the site does not have is not granted
        assertFalse(granted.containsKey("/xsite/t037/none.iws"));
    }

    @Test
    public void applicationLauncherListsApplicationsWhoseHomepageTheUserMayOpen() {
        siteAdmin();
        ApplicationDTO open = new ApplicationDTO();
        open.setName("t037app");
        // "system/page/list" is a page of the site that the administrator may open; "t037/none" is
        // not.
        open.setHomepage("system/page/list");
        ApplicationDTO missing = new ApplicationDTO();
        missing.setName("t037none");
        missing.setHomepage("t037/none");
        // Both applications are put straight into the application cache, bypassing any service.
        ApplicationManager.INSTANCE.application().setItem("t037app", open);
        ApplicationManager.INSTANCE.application().setItem("t037none", missing);
        try {
            ListDTO<?> apps = (ListDTO<?>) siteService("applicationlist", "system/application/list", params());
            // Only the application whose homepage resolves is listed, so the count of one also
            // requires that no other registered application passes.
            assertEquals(1, apps.getElements().size());
            assertEquals("t037app", ((ApplicationDTO) apps.getElements().get(0)).getName());
        } finally {
            // Both entries are removed in finally so the shared application cache is restored even
            // on failure.
            ApplicationManager.INSTANCE.application().removeItem("t037app");
            ApplicationManager.INSTANCE.application().removeItem("t037none");
        }
    }

    @Test
    public void siteContentServicesNeedTheSiteAdministrator() {
        // The admin account logs in without the siteAdmin roles; services are called with empty
        // parameters and without a page.
        PlatformTestSupport.login("admin", "admin-secret");
        for (String service : new String[] { "widgetcreate", "menucreate", "resmsgcreate", "javascriptcreate" }) {
            try {
                // The authorization check must fire before parameter handling, since the empty map
                // would otherwise fail differently.
                PlatformTestSupport.service(service, params());
                fail(service + " answered a user without firm_admin");
            } catch (UnauthorizedException expected) {
            }
        }
    }

    @Test
    public void updatedScriptIsStoredAndLoaded() {
        siteAdmin();
        IdentityDTO created = (IdentityDTO) siteService("javascriptcreate", "system/javascript/create", params("name", "t037u.js", "template", "var u = 1;"));
        IdentityDTO updated = (IdentityDTO) siteService("javascriptupdate", "system/javascript/update",
                params("uuid", created.getUuid(), "name", "t037u.js", "template", "var u = 2;"));
        assertEquals(created.getUuid(), updated.getUuid());
        assertEquals("var u = 2;", ((JSONObject) siteService("javascriptload", "system/javascript/load", params("name", "t037u.js"))).getString("template"));
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // getLast writes the latest stored content of the script into the stream, showing the
        // update reached storage and not only the cache.
        WebContext.INSTANCE.cache().getBean(JavaScriptBO.class).getLast(created.getUuid(), stored);
        // toString uses the platform default charset, which is enough for this ASCII content.
        assertEquals("var u = 2;", stored.toString());
        siteService("javascriptremove", "system/javascript/remove", params("uuid", created.getUuid()));
    }

    @Test
    public void messageBundleKeepsItsText() throws Exception {
        siteAdmin();
        TWPDataModel created = (TWPDataModel) siteService("resmsgcreate", "system/message/create", params("name", "t037text", "template", "t037.text=Hello"));
        ResourceMessageBO messages = WebContext.INSTANCE.cache().getBean(ResourceMessageBO.class);
        // The stored template is trimmed before comparing, since it may carry surrounding
        // whitespace.
        assertEquals("t037.text=Hello", messages.load(created.getUuid()).getTemplate().trim());
        siteService("resmsgupdate", "system/message/update", params("uuid", created.getUuid(), "name", "t037text", "template", "t037.text=Hi"));
        assertEquals("t037.text=Hi", messages.load(created.getUuid()).getTemplate().trim());
        // the site's message bundle holds the new text
        assertTrue(new String(Files.readAllBytes(Paths.get(ScriptBundleManager.INSTANCE.resourcePath(), "icloudplatform-message.properties")), "UTF-8").contains("t037.text=Hi"));
    }

    @Test
    public void removedLessIsNeitherListedNorOnDisk() {
        siteAdmin();
        LessItemDTO created = (LessItemDTO) siteService("lesscreate", "system/less/create", params("name", "t037gone.less", "template", "body{color:red}"));
        // The less file's location is the site's less directory from lessFullPath (with null
        // second and third arguments) joined with its web file name.
        File file = new File(FileDeployer.lessFullPath(created.getSite(), null, null), created.getWebfile());
        assertTrue(file.isFile());
        siteService("lessremove", "system/less/remove", params("id", created.getUuid()));
        assertFalse(file.exists());
        ListDTO<?> less = (ListDTO<?>) siteService("lesslist", "system/less/list", params());
        // An empty list may answer null elements, so null is treated as an empty list before
        // checking that the removed uuid is absent.
        for (Object item : less.getElements() == null ? new ArrayList<>() : less.getElements()) {
            assertFalse(created.getUuid().equals(((LessItemDTO) item).getUuid()));
        }
    }
}
