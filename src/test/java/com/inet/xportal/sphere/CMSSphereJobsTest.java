/*
 * Tests of the CMS services: firms and their members, sites and pages, theme and plugin packages
 * imported from zip uploads, template areas and plugin-to-area mapping, applications, tenant theme
 * services, and plugin message bundles. Before the class runs, the platform site is prepared and a
 * cms account is built from an INI section with the roles these services ask for, then logged in.
 * Tests that switch to an anonymous caller restore that login in a finally block. Services are
 * called through PlatformTestSupport.service, and refusal() is used where a service must refuse
 * with a message code. Uploads go through importPackage, which runs a data service bean on a
 * FileUploadAction. Fixtures are added directly through the BOs taken from the WebContext cache,
 * and the stored results are read back through them.
 */
package com.inet.xportal.sphere;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static com.inet.xportal.test.PlatformTestSupport.refusal;
import static org.junit.Assert.*;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSPluginDynamicBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSPluginMessageDeployHandler;
import com.inet.xportal.sphere.design.CMSLayoutParserImpl;
import com.inet.xportal.sphere.design.DesignParserContext;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSPluginArea;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.model.SchedulerModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.junit.BeforeClass;
import org.junit.Test;

/** The CMS jobs: 033 runtime and persistence, 031 tenant services and 032 design studio over them. */
public class CMSSphereJobsTest {

    /** The CMS account, with the roles the sphere services ask for, which the shared test settings do not have. */
    static void cmsAccount() {
        // The platform is set up before the account is built into it and logged in.
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        // A single account line gives the cms user's password and its list of roles.
        ini.load("[account]\ncms = pwd[cms-secret] smartcloud[sub_admin,firm_admin,firm_user,firm_designer,cms_design,community,billing]\n");
        // The account is built from the loaded account section, with null as the first argument.
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
        PlatformTestSupport.login("cms", "cms-secret");
    }

    @BeforeClass
    public static void setUp() {
        // Prepares the platform site; its organisation id is later compared with firm owners and
        // used to load the firm registration.
        AccountAdministrationTest.site();
        cmsAccount();
    }

    /**
     * Adds a site straight through the BO; the name doubles as theme name, and the status is
     * stored as the enum's name.
     */
    private static CMSSite site(String name, String category, StatusType status) {
        CMSSite site = new CMSSite();
        site.setName(name);
        site.setThemeName(name);
        site.setCategory(category);
        site.setStatus(status.name());
        WebContext.INSTANCE.cache().getBean(CMSSiteBO.class).add(site);
        return site;
    }

    @Test
    public void firmStoredAndVerifiedByPrefix() {
        CMSFirmBO firmBO = WebContext.INSTANCE.cache().getBean(CMSFirmBO.class);
        CMSFirm firm = new CMSFirm();
        firm.setPrefix("acmecms");
        firm.setOwner("org1");
        firm.setEnabled(true);
        // add returns the firm's id, which the prefix lookup must give back.
        String id = firmBO.add(firm, "u1", "User One");

        CMSFirm found = (CMSFirm) PlatformTestSupport.service("cmsdesignprefixverify", params("prefix", "acmecms"));
        assertEquals(id, found.getUuid());
        assertEquals("org1", found.getOwner());
        // the firm's first member is its author, activated as the firm is
        assertTrue(WebContext.INSTANCE.cache().getBean(CMSMemberBO.class).loadMember("acmecms", "u1").isActivated());
        // one firm a prefix
        assertEquals(id, firmBO.add(firm, "u2", "User Two"));
        // An unknown prefix gives a firm object whose uuid is null, not a null result.
        assertNull(((CMSFirm) PlatformTestSupport.service("cmsdesignprefixverify", params("prefix", "nosuch"))).getUuid());
        // With no prefix parameter at all, the service refuses with PREFIX_MISSED.
        assertEquals("PREFIX_MISSED", refusal("cmsdesignprefixverify", params()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void publishedSitesServedByCategory() {
        // Two sites share the category, but only the published one may be served.
        site("blue", "news", StatusType.PUBLISHED);
        site("draft", "news", StatusType.UNPUBLISHED);
        // These public services are called anonymously; the finally block logs the cms account
        // back in, so later tests run logged in whatever these asserts do.
        PlatformTestSupport.anonymous();
        try {
            SearchDTO<CMSSite> scope = (SearchDTO<CMSSite>) PlatformTestSupport.service("cmsdesignthemescope", params("type", "news"));
            assertEquals(1, scope.getItems().size());
            assertEquals("blue", scope.getItems().get(0).getName());
            SearchDTO<CMSSite> published = (SearchDTO<CMSSite>) PlatformTestSupport.service("cmsdesignsitepublished", params("category", "news"));
            assertEquals("blue", published.getItems().get(0).getName());
        } finally {
            cmsAccount();
        }
    }

    @Test
    public void firmCreatedOnPublishedSite() {
        site("corp", "biz", StatusType.PUBLISHED);
        // The name parameter names the published site the firm is created on.
        CMSFirm firm = (CMSFirm) PlatformTestSupport.service("cmsdesignfirmcreate", params("prefix", "corpfirm", "name", "corp"));
        CMSFirm stored = WebContext.INSTANCE.cache().getBean(CMSFirmBO.class).loadByPrefix("corpfirm");
        assertEquals(firm.getUuid(), stored.getUuid());
        assertTrue(stored.isEnabled());
        // the firm is owned by the organisation of the platform's site
        assertEquals(AccountAdministrationTest.site().getOrganiId(), stored.getOwner());
        // The firm's first application takes its theme from that site.
        assertEquals("corp", stored.getApplication().get(0).getTheme());
        // The three refusals cover a missing site name, an unknown site, and a prefix already used
        // by the firm created above.
        assertEquals("SITE_NAME_MISSED", refusal("cmsdesignfirmcreate", params("prefix", "x2")));
        assertEquals("SITE_NOT_FOUND", refusal("cmsdesignfirmcreate", params("prefix", "x2", "name", "nosuchsite")));
        assertEquals("CMS_PREFIX_DUPLICATED", refusal("cmsdesignfirmcreate", params("prefix", "corpfirm", "name", "corp")));
        PlatformTestSupport.anonymous();
        try {
            // An anonymous caller is stopped by authorisation with UnauthorizedException, not by a
            // refusal code.
            PlatformTestSupport.service("cmsdesignfirmcreate", params("prefix", "p3", "name", "corp"));
            fail("anonymous created a firm");
        } catch (UnauthorizedException expected) {
        } finally {
            cmsAccount();
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void firmMembersListedForItsOwner() {
        site("team", "biz", StatusType.PUBLISHED);
        CMSFirm firm = (CMSFirm) PlatformTestSupport.service("cmsdesignfirmcreate", params("prefix", "teamfirm", "name", "team"));
        // A new firm lists one member, its owner.
        SearchDTO<CMSMember> members = (SearchDTO<CMSMember>) PlatformTestSupport.service("cmsfirmmemberlist", params("prefix", "teamfirm"));
        assertEquals(1, members.getItems().size());
        assertEquals(firm.getOwner(), members.getItems().get(0).getMember());
        // a prefix the caller's organisation does not own is not found
        assertEquals("FIRM_PREFIX_NOT_FOUND", refusal("cmsfirmmemberlist", params("prefix", "acmecms")));
        // a member is added waiting, then activated with roles, then dropped
        PlatformTestSupport.service("cmsfirmmemberupdate", params("prefix", "teamfirm", "members", "[{usercode:'ann',fullname:'Ann'}]"));
        CMSMemberBO memberBO = WebContext.INSTANCE.cache().getBean(CMSMemberBO.class);
        assertFalse(memberBO.loadMember("teamfirm", "ann").isActivated());
        // activated true with a comma list of roles activates the member, keeping the roles in the
        // given order.
        PlatformTestSupport.service("cmsfirmmemberupdate", params("prefix", "teamfirm", "members", "[{usercode:'ann',activated:'true',roles:'editor,author'}]"));
        assertEquals(Arrays.asList("editor", "author"), memberBO.loadMember("teamfirm", "ann").getRoles());
        assertTrue(memberBO.contextEnabled("teamfirm", "ann"));
        // A third update naming only the usercode leaves no member record.
        PlatformTestSupport.service("cmsfirmmemberupdate", params("prefix", "teamfirm", "members", "[{usercode:'ann'}]"));
        assertNull(memberBO.loadMember("teamfirm", "ann"));
    }

    /**
     * Adds a membership directly through the BO, either waiting or activated.
     */
    private static CMSMember member(String prefix, String user, boolean activated) {
        CMSMember member = new CMSMember();
        member.setPrefix(prefix);
        member.setMember(user);
        member.setActivated(activated);
        WebContext.INSTANCE.cache().getBean(CMSMemberBO.class).add(member);
        return member;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void communityMemberSeesOwnFirmsAndWaitingMemberships() {
        CMSFirmBO firmBO = WebContext.INSTANCE.cache().getBean(CMSFirmBO.class);
        CMSFirm own = new CMSFirm();
        own.setPrefix("ownfirm");
        own.setOwner("cms");
        own.setEnabled(true);
        // The cms user owns this firm and is its author, so it is an activated member there.
        firmBO.add(own, "cms", "Cms");
        // guest waits in the caller's own firm, which gives the waiting count of 1.
        member("ownfirm", "guest", false);
        // a firm whose only member, the caller, still waits
        member("otherfirm", "cms", false);
        CMSFirm other = new CMSFirm();
        other.setPrefix("otherfirm");
        other.setOwner("org9");
        other.setEnabled(true);
        firmBO.add(other, "org9", "Org Nine");

        // Only the firm owned by the caller is listed, with its count of waiting members.
        SearchDTO<CMSFirm> mine = (SearchDTO<CMSFirm>) PlatformTestSupport.service("cmsfirmprofilemylist", params());
        assertEquals(1, mine.getItems().size());
        assertEquals("ownfirm", mine.getItems().get(0).getPrefix());
        assertEquals(1, mine.getItems().get(0).getWaitingNo());
        // The standby list holds the memberships where the caller itself waits, here only
        // otherfirm.
        SearchDTO<CMSMember> waiting = (SearchDTO<CMSMember>) PlatformTestSupport.service("cmsfirmprofilestandby", params());
        assertEquals(1, waiting.getItems().size());
        assertEquals("otherfirm", waiting.getItems().get(0).getPrefix());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void dynamicAssetTypesRegisteredAtStart() {
        Set<String> types = (Set<String>) PlatformTestSupport.service("cmsdynassettypes", params());
        // containsAll allows other registered types; on failure the message shows the whole set.
        assertTrue(types.toString(), types.containsAll(Arrays.asList("newCMS", "imgCMS", "menuCMS")));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void siteDesignedThenPublished() {
        // The site is created through the design service, with its name also used as the theme
        // name.
        CMSSite site = (CMSSite) PlatformTestSupport.service("cmsdesignsitecreate", params("name", "studio", "themeName", "studio"));
        // layout true marks the page as designed from the given designHTML.
        CMSPage page = (CMSPage) PlatformTestSupport.service("cmsdesignpagecreate",
                params("site", site.getUuid(), "page", "home", "title", "Home", "layout", "true", "designHTML", "<div>Hello</div>"));
        SearchDTO<CMSPage> pages = (SearchDTO<CMSPage>) PlatformTestSupport.service("cmsdesignpagelist", params("site", site.getUuid()));
        assertEquals(page.getUuid(), pages.getItems().get(0).getUuid());
        // The creator recorded is the logged-in cms user.
        assertEquals("cms", pages.getItems().get(0).getCreator());

        // Publishing compiles each page; the compiled HTML must keep the design text and have a
        // publish time above zero.
        PlatformTestSupport.service("cmsdesignsitepublish", params("site", site.getUuid()));
        CMSSiteBO siteBO = WebContext.INSTANCE.cache().getBean(CMSSiteBO.class);
        assertEquals(StatusType.PUBLISHED.name(), siteBO.load(site.getUuid()).getStatus());
        CMSPage compiled = WebContext.INSTANCE.cache().getBean(CMSPageBO.class).loadBySite(site.getUuid(), page.getUuid());
        assertTrue(compiled.getCompiledHTML(), compiled.getCompiledHTML().contains("Hello"));
        assertTrue(compiled.getPublishedTime() > 0);
        // a published site takes no more page changes
        assertEquals("SITE_PUBLISHED", refusal("cmsdesignpagecreate", params("site", site.getUuid(), "page", "other")));
        // the public home page service names the site's index, or the default one
        assertEquals("page/index", PlatformTestSupport.service("cmsprofilehomepage", params("theme", "studio")));
    }

    @Test
    public void publishSchedulerCreatesAndPublishesItsSite() {
        CloudSchedulerBO schedulers = WebContext.INSTANCE.cache().getBean(CloudSchedulerBO.class);
        // The scheduler is looked up by its registered name.
        SchedulerModel model = schedulers.loadByName("SitePublishScheduler");
        // registered at start, with no site named yet
        assertEquals("---", model.getParameter().getString("themeName"));
        // The parameter names are used exactly as the scheduler reads them.
        model.getParameter().put("themeName", "cronsite");
        model.getParameter().put("mainPathSuported", "false");
        // The changed parameters are stored before the run, since the run is started by bean name
        // through the system service.
        schedulers.update(model.getUuid(), model);
        PlatformTestSupport.service("systemschedulerrun", params("beanName", "SitePublishScheduler"));
        // Running the scheduler both creates the site named cronsite and publishes it.
        assertEquals(StatusType.PUBLISHED.name(), WebContext.INSTANCE.cache().getBean(CMSSiteBO.class).loadByName("cronsite").getStatus());
    }

    /**
     * Adds an unpublished package of the given type; the id returned by add is set on the object
     * so tests can refer to it.
     */
    private static CMSPackage pkg(String name, PackageType type) {
        CMSPackage pkg = new CMSPackage();
        pkg.setName(name);
        pkg.setType(type.name());
        pkg.setStatus(StatusType.UNPUBLISHED.name());
        pkg.setUuid(WebContext.INSTANCE.cache().getBean(CMSPackageBO.class).add(pkg));
        return pkg;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void themePackagesListedApartFromPlugins() {
        pkg("theme1", PackageType.THEME);
        pkg("plugin0", PackageType.PLUGIN);
        // Other tests add packages too, so only membership of the two names is checked, not the
        // list size.
        SearchDTO<CMSPackage> themes = (SearchDTO<CMSPackage>) PlatformTestSupport.service("cmsdesignthemelist", params());
        List<String> names = new ArrayList<String>();
        for (CMSPackage theme : themes.getItems()) {
            names.add(theme.getName());
        }
        assertTrue(names.toString(), names.contains("theme1") && !names.contains("plugin0"));
    }

    /**
     * Writes one zip entry holding the UTF-8 bytes of the given text.
     */
    private static void entry(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.closeEntry();
    }

    private static Object importTheme(File zip, String fileName) {
        return importPackage("cmsdesignthemeimport", zip, fileName);
    }

    /**
     * Returns the service's data on success or, when it throws WebOSBOException, the first
     * violation's message, so callers get either a package or a refusal code.
     */
    private static Object importPackage(String service, File zip, String fileName) {
        FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params()));
        // With a null zip no file is attached, which is how the missing-file refusal is reached.
        if (zip != null) {
            // The zip is attached as the upload field "file" under the given file name.
            upload.builderFileAsUpload(zip, "file", fileName);
        }
        DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem(service);
        try {
            return ((DataServiceMarker) WebContext.INSTANCE.cache().getBean(service, dataService.getClazz()))
                    .execution(upload, dataService, params()).getData();
        } catch (WebOSBOException refused) {
            return upload.getViolation().get(0).getMessage();
        }
    }

    @Test
    public void themeImportedFromUploadedZip() throws Exception {
        File zip = File.createTempFile("theme", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // package.profile names the publisher, the version and the theme's index page.
            entry(out, "package.profile", "{publisher:'acme',version:'1.0',index:'/page/home.html'}");
            entry(out, "page/home.html", "<div>Ocean</div>");
            entry(out, "css/site.css", "body{color:blue}");
        }
        CMSPackage theme = (CMSPackage) importTheme(zip, "ocean.zip");
        // The package takes its name from the upload name without .zip: ocean.zip gives ocean.
        CMSPackage stored = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class).loadByName("ocean");
        assertEquals(theme.getUuid(), stored.getUuid());
        assertEquals(PackageType.THEME.name(), stored.getType());
        assertEquals("acme", stored.getPublisher());
        // The index /page/home.html becomes ocean/page/home: the package name, then the path
        // without its extension.
        assertEquals("ocean/page/home", stored.getHomeIndex());
        assertTrue(WebContext.INSTANCE.cache().getBean(CMSTemplateBO.class).exists("ocean", "ocean/page/home"));
        // Non-page files go to the binary store under the package name, so css/site.css becomes
        // /ocean/css/site.css.
        assertEquals("/ocean/css/site.css", WebContext.INSTANCE.cache().getBean(CMSBinaryBO.class).queryByPlugin(stored.getUuid(), "theme").getItems().get(0).getFile());

        // A zip with no package.profile is refused with THEME_BAD_FORMAT.
        File bad = File.createTempFile("theme", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bad))) {
            entry(out, "page/home.html", "<div/>");
        }
        assertEquals("THEME_BAD_FORMAT", importTheme(bad, "bad.zip"));
        assertEquals("THEME_FILE_MISSED", importTheme(null, null));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pluginPackageListedAndActivated() {
        CMSPackage plugin = pkg("plugin1", PackageType.PLUGIN);
        // The keyword search must find the plugin by its name.
        SearchDTO<CMSPackage> plugins = (SearchDTO<CMSPackage>) PlatformTestSupport.service("cmsdesignpluginlist", params("keyword", "plugin1"));
        assertEquals(plugin.getUuid(), plugins.getItems().get(0).getUuid());
        // Activation publishes the plugin package.
        PlatformTestSupport.service("cmsdesignpluginactivated", params("plugin", plugin.getUuid()));
        assertEquals(StatusType.PUBLISHED.name(), WebContext.INSTANCE.cache().getBean(CMSPackageBO.class).loadPlugin(plugin.getUuid()).getStatus());
        assertEquals("PLUGIN_ID_MISSED", refusal("cmsdesignpluginactivated", params()));
        assertEquals("PLUGIN_NOT_FOUND", refusal("cmsdesignpluginactivated", params("plugin", "nosuch")));
    }

    /** Imports a theme whose home page (under its root tag) declares the given areas. */
    private static void themeWithAreas(String name, String... areas) throws Exception {
        // Builds a home page whose #xhtml() root holds the text and one #cmsArea block per area,
        // each closed by #end; the final #end closes the root. Areas masthead and footer give the
        // root text, then #cmsArea("masthead" "TOP")<p>masthead</p>#end, the same for footer, then
        // #end.
        StringBuilder html = new StringBuilder("#xhtml()<b>Text of " + name + "</b>");
        for (String area : areas) {
            html.append("#cmsArea(\"").append(area).append("\" \"TOP\")<p>").append(area).append("</p>#end");
        }
        File zip = File.createTempFile("theme", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            entry(out, "package.profile", "{publisher:'acme',version:'1.0',index:'/page/home.html'}");
            entry(out, "page/home.html", html.append("#end").toString());
        }
        // Imported as name.zip, so the package and its templates carry the given name.
        importTheme(zip, name + ".zip");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void templateAreasFoundOnImportAndUpdate() throws Exception {
        themeWithAreas("areatheme", "masthead", "footer");
        // The theme has one template, its home page, taken as the first item.
        SearchDTO<CMSTemplate> templates = (SearchDTO<CMSTemplate>) PlatformTestSupport.service("cmsdesigntemplatetheme", params("theme", "areatheme"));
        CMSTemplate home = templates.getItems().get(0);
        assertTrue(home.getAreas().toString(), home.getAreas().containsAll(Arrays.asList("masthead", "footer")));
        // The plugin area list gathers areas across templates, so it contains this theme's areas
        // among any others.
        assertTrue(((ListDTO<String>) PlatformTestSupport.service("cmsdesignpluginareas", params())).getElements().containsAll(Arrays.asList("masthead", "footer")));
        CMSSite site = (CMSSite) PlatformTestSupport.service("cmsdesignsitecreate", params("name", "areasite", "themeName", "areatheme"));
        // A site on the theme lists the theme's areas.
        assertTrue(((ListDTO<String>) PlatformTestSupport.service("cmsdesignsiteareas", params("site", site.getUuid()))).getElements().containsAll(Arrays.asList("masthead", "footer")));
        // the designer's edit is parsed again for its areas
        PlatformTestSupport.service("cmsdesigntemplateupdate", params("template", home.getUuid(), "content", "#xhtml()<i>New</i>#cmsArea(\"aside\" \"TOP\")x#end#end"));
        assertEquals(Arrays.asList("aside"), WebContext.INSTANCE.cache().getBean(CMSTemplateBO.class).load(home.getUuid()).getAreas());
        // a design render keeps the page's own text, and the cloud tags for the page's engine
        String rendered = new CMSLayoutParserImpl().parser("<b>Plain</b>#cmsInitiate()x#end#xhtml()<i>Body</i>#end", null, null, null);
        assertTrue(rendered, rendered.contains("<b>Plain</b>#cmsInitiate()x#end") && rendered.contains("<i>Body</i>"));
    }

    @Test
    public void areaGivenOnlyItsNameIsDrawnInItsOwnDivInTheDesignView() {
        StringWriter out = new StringWriter();
        // The design view writes into the given writer; the area is given only its name.
        new CMSLayoutParserImpl().parser(new DesignParserContext("areapage"), out, "#xhtml()#cmsArea(\"main\")<p>Main</p>#end#end");
        String html = out.toString();
        // With no place given, the area's div carries TOP as its cmsplace.
        assertTrue(html, html.contains("<div id=\"main\" cmsplace=\"TOP\" itemscope=\"area\">"));
        // Splitting at opening and at closing div tags must give equal piece counts, so an
        // unclosed or extra div fails the check.
        assertEquals(html, html.split("<div").length, html.split("</div>").length);
    }

    /** A page the designer makes on a site set up before its theme came lists the areas of its template in the site's theme. */
    @SuppressWarnings("unchecked")
    @Test
    public void designerPageListsTheAreasOfItsTemplateInTheSitesTheme() throws Exception {
        // The site names its theme before that theme has been imported.
        CMSSite site = (CMSSite) PlatformTestSupport.service("cmsdesignsitecreate", params("themeName", "leaftheme"));
        themeWithAreas("leaftheme", "leafside");
        // The page is named by its template path in the theme, the theme's home page.
        CMSPage page = (CMSPage) PlatformTestSupport.service("cmsdesignpagecreate", params("site", site.getUuid(), "page", "leaftheme/page/home"));
        ListDTO<String> areas = (ListDTO<String>) PlatformTestSupport.service("cmsdesignpagearealist", params("site", site.getUuid(), "page", page.getUuid()));
        // The page lists exactly the areas of that template.
        assertEquals(Arrays.asList("leafside"), areas.getElements());
    }

    @Test
    public void siteSwitchedToAnotherThemeOpensOnThatThemesHomePage() throws Exception {
        // Both themes are imported with no areas; only their home pages matter here.
        themeWithAreas("tidetheme");
        themeWithAreas("dunetheme");
        CMSSite site = (CMSSite) PlatformTestSupport.service("cmsdesignsitecreate", params("themeName", "tidetheme"));
        // Switching the theme also moves the site's index to the new theme's home page,
        // dunetheme/page/home.
        PlatformTestSupport.service("cmsdesignsiteupdate", params("site", site.getUuid(), "themeName", "dunetheme"));
        CMSSite switched = WebContext.INSTANCE.cache().getBean(CMSSiteBO.class).load(site.getUuid());
        assertEquals("dunetheme", switched.getThemeName());
        assertEquals("dunetheme/page/home", switched.getIndex());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void designerMapsPublishedPluginToTemplateArea() throws Exception {
        themeWithAreas("maptheme", "sidebar");
        CMSPackage plugin = pkg("mapplugin", PackageType.PLUGIN);
        CMSPackage draft = pkg("draftplugin", PackageType.PLUGIN);
        // Only this plugin is activated; draftplugin stays unpublished.
        PlatformTestSupport.service("cmsdesignpluginactivated", params("plugin", plugin.getUuid()));
        // Each parameter maps an area name to a plugin name; the result lists the mapped plugins.
        SearchDTO<CMSPackage> mapped = (SearchDTO<CMSPackage>) PlatformTestSupport.service("cmsdesignpluginareamap", params("sidebar", "mapplugin"));
        assertEquals("mapplugin", mapped.getItems().get(0).getName());
        assertTrue(((ListDTO<String>) PlatformTestSupport.service("cmsdesignpackageareas", params())).getElements().contains("sidebar"));
        assertEquals("mapplugin", ((SearchDTO<CMSPackage>) PlatformTestSupport.service("cmsdesignpluginmaplist", params())).getItems().get(0).getName());
        // an unpublished plugin takes no area, and the area's old plugin is cleared
        PlatformTestSupport.service("cmsdesignpluginareamap", params("sidebar", "draftplugin"));
        CMSPackageBO packageBO = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class);
        assertFalse(packageBO.loadPlugin(plugin.getUuid()).getAreas().contains("sidebar"));
        assertFalse(packageBO.loadPlugin(draft.getUuid()).getAreas().contains("sidebar"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void publishedSiteRecordsItsThemeAreasForTheFirms() throws Exception {
        themeWithAreas("pubtheme", "pubtop", "pubfoot");
        for (String name : new String[] { "topplugin", "footplugin" }) {
            File zip = File.createTempFile("plugin", ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                // Each plugin's index page is its widget's home.
                entry(out, "package.profile", "{publisher:'acme',version:'1.0',index:'/widget/home.html'}");
                entry(out, "widget/home.html", "<div>" + name + "</div>");
            }
            CMSPackage plugin = (CMSPackage) importPackage("cmsdesignpluginimport", zip, name + ".zip");
            // Plugins are activated after import so they can be mapped to areas.
            PlatformTestSupport.service("cmsdesignpluginactivated", params("plugin", plugin.getUuid()));
        }
        // Maps the theme's two areas to the two plugins in one call.
        PlatformTestSupport.service("cmsdesignpluginareamap", params("pubtop", "topplugin", "pubfoot", "footplugin"));
        try {
            // the site's page is the theme's, with its two areas
            CMSSite site = (CMSSite) PlatformTestSupport.service("cmsdesignsitecreate", params("themeName", "pubtheme"));
            PlatformTestSupport.service("cmsdesignsitepublish", params("site", site.getUuid()));
            // The site's first page is read back with its compiled HTML.
            String compiled = WebContext.INSTANCE.cache().getBean(CMSPageBO.class).query(site.getUuid(), true).getItems().get(0).getCompiledHTML();
            // each area holds its plugin's home widget, in a div of its own
            assertTrue(compiled, compiled.contains("#widget(\"/topplugin/widget/home\")") && compiled.contains("#widget(\"/footplugin/widget/home\")"));
            assertEquals(compiled, compiled.split("<div").length, compiled.split("</div>").length);
            // a firm on the site lists the theme's two areas, and is given a plugin record for each
            PlatformTestSupport.service("cmsdesignfirmcreate", params("prefix", "pubfirm", "name", "pubtheme"));
            // The firm lists the two areas of the theme its site uses.
            SearchDTO<CMSPluginArea> areas = (SearchDTO<CMSPluginArea>) PlatformTestSupport.service("cmsdesignthemeareas", params("prefix", "pubfirm"));
            assertEquals(2, areas.getItems().size());
            // The firm has one plugin record for each of the two areas.
            assertEquals(2, WebContext.INSTANCE.cache().getBean(CMSPluginDynamicBO.class).query("pubfirm", "pubtheme", "").getItems().size());
        } finally {
            // Runs even when an assertion fails, calling the mapping service again with no area
            // pairs.
            PlatformTestSupport.service("cmsdesignpluginareamap", params());
        }
    }

    @Test
    public void applicationActivatedAndRemoved() {
        CMSApplication app = new CMSApplication();
        app.setApplication("crm");
        // The application starts in DESIGN status.
        app.setStatus(StatusType.DESIGN.name());
        CMSApplicationBO appBO = WebContext.INSTANCE.cache().getBean(CMSApplicationBO.class);
        appBO.add(app);
        PlatformTestSupport.service("cmsapplicationactivate", params("application", "crm"));
        // Activation is recorded in the changed field, not in the status.
        assertEquals(StatusType.PUBLISHED.name(), appBO.loadByName("crm").getChanged());
        // a pending change is seen by the verify
        assertEquals("YES", PlatformTestSupport.service("cmsapplicationverify", params()));
        // Removing sets the changed field to UNPUBLISHED, and an unknown name is refused.
        PlatformTestSupport.service("cmsapplicationremove", params("application", "crm"));
        assertEquals(StatusType.UNPUBLISHED.name(), appBO.loadByName("crm").getChanged());
        assertEquals("APPLICATION_NOT_FOUND", refusal("cmsapplicationactivate", params("application", "nosuch")));
        // an upload is what creates an application
        try {
            // Without an uploaded file, creation fails with a runtime exception.
            PlatformTestSupport.service("cmsapplicationcreate", params());
            fail("created without a file");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void tenantThemeServicesNeedAnApprovedOrganisation() {
        // the caller's organisation has no approved (paid) registration: a record other classes stored for it (a new
        // one reads as approved) is unpaid for the while
        FirmInformationBO firms = WebContext.INSTANCE.cache().getBean(FirmInformationBO.class);
        // The organisation's registration is looked up by the platform site's organisation id.
        FirmInformation organ = firms.loadByOrganId(AccountAdministrationTest.site().getOrganiId());
        // The old status is kept so the finally block can restore it.
        String status = organ == null ? null : organ.getStatus();
        if (organ != null) {
            // NOTHING is set as the status, making the registration unpaid for the length of the
            // test.
            organ.setStatus("NOTHING");
            firms.update(organ);
        }
        try {
            assertEquals("ORGANIZATION_UNREGISTERED", refusal("cmsfirmthemelist", params("prefix", "corpfirm", "theme", "corp")));
            assertEquals("ORGANIZATION_UNREGISTERED", refusal("cmsplugindynamicsearch", params("prefix", "corpfirm", "theme", "corp")));
            // a theme/plugin purchase stops at the same unpaid registration
            assertEquals("ORGANIZATION_UNREGISTERED", refusal("cmsfirmassetpool", params("prefix", "corpfirm", "assetID", "a1")));
        } finally {
            // The record is restored even when an assertion fails, so other tests see the original
            // status.
            if (organ != null) {
                organ.setStatus(status);
                firms.update(organ);
            }
        }
    }

    @Test
    public void pluginMessagesDeployedFromBinaryStore() throws Exception {
        CMSPackage plugin = pkg("msgplugin", PackageType.PLUGIN);
        CMSBinaryBO binaryBO = WebContext.INSTANCE.cache().getBean(CMSBinaryBO.class);
        // A one-line properties bundle is stored as the plugin's message file.
        byte[] bundle = "title=Hello\n".getBytes("UTF-8");
        FileInfoModel info = binaryBO.getFileModel(bundle.length, "text/plain", "messages_en.properties");
        info.setFile("messages_en.properties");
        // The folder is the plugin's uuid, which ties the stored file to the plugin.
        info.setFolder(plugin.getUuid());
        info.setFieldname(".properties");
        // add returns the binary id that keys the deployed messages.
        String id = binaryBO.add(bundle, info);
        Map<String, String[]> messages = WebContext.INSTANCE.cache().getBean(CMSPluginMessageDeployHandler.class)
                .query(PlatformTestSupport.servletContext(), "", plugin.getUuid(), true);
        // The first value kept for the file's id is the plugin's name.
        assertEquals("msgplugin", messages.get(id)[0]);
    }
}
