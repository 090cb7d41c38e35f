/*
 * Deploys a site by keeping its record in a NoSQL store through SiteBO, and it plugs a
 * NoSQL-backed handler in for each kind of content. The query method loads the stored site, or
 * first creates one from a deployed profile if the store is empty. It then registers a SiteDTO
 * with SiteManager, keeps the site's org domain in step with the firm domain, and caches the
 * site's profile JSON and schema. The update method reads keys that carry a "[0]" or "[1]" tag to
 * tell stored records apart from records still to be created. Module archives are fetched before
 * content is built, and message resources are deployed afterwards.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.marketplace.MarketplaceService;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ScriptDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultSiteDeployHandler;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class NoSQLSiteDeployHandler extends DefaultSiteDeployHandler {

    /**
     * Schema text per site uuid, filled by query and read through getSchema.
     */
    private Map<String, String> schemas = new HashMap<String, String>();

    public NoSQLSiteDeployHandler() {
        super();

        // The constructor replaces every content handler of the base class with its NoSQL version
        // before any deploy step runs.
        this.setFontHandler(new NoSQLFontDeployHandler());
        this.setLessHandler(new NoSQLLessDeployHandler());
        this.setMessageHandler(new NoSQLMessageDeployHandler());
        this.setPageHandler(new NoSQLPageDeployHandler());
        this.setPageLinkHandler(new NoSQLPageLinkHandler());
        this.setProfileHandler(new NoSQLModuleDeployHandler());
        this.setResourceHandler(new NoSQLResourceDeployHandler());
        this.setScriptHandler(new NoSQLJavaScriptDeployHandler());
        this.setTemplateHandler(new NoSQLTemplateDeployHandler());
        this.setThemeHandler(new NoSQLThemeDeployHandler());
        this.setUIScriptHandler(new NoSQLUIScriptHandler());
        this.setWidgetExHandler(new NoSQLWidgetExHandler());
        this.setWidgetHandler(new NoSQLWidgetDeployHandler());
        SiteProfileUtil.lotusProxy().systemConfigure();
    }

    /**
     * SiteBO is looked up lazily, on first use, instead of at construction.
     */
    private SiteBO stBO = null;
    private SiteBO getSiteBO() {
        if (stBO == null) {
            stBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        }
        return stBO;
    }

    @Override
    public SiteDataModel load(String prefix, String site) {
        // Only the site argument is passed on; the prefix is ignored.
        return getSiteBO().load(site);
    }

    public Map<String, String[]> query(ServletContext context, String prefix, String xprefix, boolean getContent) {
        // An empty or null xprefix falls back to "smartcloud"; that value is used below only as
        // the profile key when a first site is created.
        if (!StringUtils.hasLength(xprefix)) {
            xprefix = "smartcloud";
        }

        // When the store holds no site yet, one is created from the profile stored under xprefix,
        // with empty scripts and themes, so the load below finds a record.
        if (getSiteBO().count() <= 0){
            addLoad(xprefix, "", "");
        }

        logger.debug("Query site from database..");
        // An empty query loads a single site; the handler works with one site per store.
        SiteDataModel site = getSiteBO().load(new QueryImpl<JSONDB>());

        Map<String, String[]> itemMap = new HashMap<String, String[]>();

        SiteProfileUtil.webContextUpdate(site);

        SiteDTO siteItem = new SiteDTO(site.getUuid(), site.getPrefix(), WebContext.INSTANCE.cache().getWebContext(), site.getName());
        // Themes and scripts are comma-separated strings: for example, scripts "a.js,b.js" adds
        // two ScriptDTO entries.
        if (StringUtils.hasLength(site.getThemes())){
            siteItem.getThemes().addAll(CollectionUtils.asList(site.getThemes().split(",")));
        }
        if (StringUtils.hasLength(site.getScripts())){
            for (String ss : site.getScripts().split(",")){
                siteItem.getScripts().add(new ScriptDTO(ss));
            }
        }

        siteItem.setSchema(site.getSchema());
        // The DTO is cached under its own key, and the theme and template handlers later look it
        // up by site.
        SiteManager.INSTANCE.cache().setItem(siteItem.getKey(), siteItem);
        // The stored org domain is rewritten and saved only when it differs from the firm domain
        // of the current web context, which also covers a null on one side.
        if (!java.util.Objects.equals(WebContext.INSTANCE.cache().getFirmDomain(), site.getOrgDomain())){
            site.setOrgDomain(WebContext.INSTANCE.cache().getFirmDomain());
            getSiteBO().update(site.getUuid(), site);
        }

        if (site.profile() != null){
            // The profile is kept as JSON text under the site prefix, which addLoad reads when it
            // builds a site record.
            JSONObject jobj = JSONUtil.getJSONObject(site.profile());
            getProfiles().put(site.getPrefix(), jobj.toString());
        }

        if (StringUtils.hasLength(site.getSchema())){
            schemas.put(site.getUuid(), site.getSchema());
        }

        if (getContent){
            // Both branches put the same entry: the uuid maps to the prefix, scripts and themes.
            itemMap.put(site.getUuid(), new String[]{site.getPrefix(), site.getScripts(), site.getThemes()});
        }else{
            itemMap.put(site.getUuid(), new String[]{site.getPrefix(), site.getScripts(), site.getThemes()});
        }

        return itemMap;
    }

    @Override
    public void updateSchema(String prefix, String schema) {
        // Nothing is changed, neither the store nor the base class, when no site matches the
        // current context.
        SiteDataModel site = getSiteBO().loadByContext();
        if (site != null){
            site.setSchema(schema);
            getSiteBO().update(site.getUuid(), site);
            super.updateSchema(prefix, schema);
        }
    }

    protected String getSchema(String key) {
        // Returns null for a uuid that query has not cached.
        return schemas.containsKey(key) ? schemas.get(key) : null;
    }

    protected String[] update(ServletContext context, String uuid, String key, String filePath, String script, String theme) {
        if (StringUtils.hasLength(uuid)){
            // A "[0]" key is an existing record: its three-character tag is removed and the theme
            // is returned unchanged, for example "[0]abc" gives {"abc", theme}.
            if (uuid.startsWith("[0]")) {
                return new String[]{uuid.substring(3), theme};
            }
            if (uuid.startsWith("[1]")) {
                logger.debug("Site profile create to database..");
                // A "[1]" key has no record yet: a site is created from filePath, script and
                // theme, and the new uuid and themes replace the inputs.
                SiteDataModel site = addLoad(filePath, script, theme);
                uuid = site.getUuid();
                theme = site.getThemes();
            }
            // Strips the three-character tag from any key still tagged "[".
            if (uuid.startsWith("[")){
                uuid = uuid.substring(3);
            }
        }

        return new String[]{uuid, theme};
    }

    private SiteDataModel addLoad(String filePath, String script, String theme) {
        SiteDataModel site = null;
        // A deployed profile for this prefix gives the starting field values; without one an empty
        // model is used.
        if (getProfiles() != null && getProfiles().containsKey(filePath)) {
            logger.debug("Profile data {}", getProfiles().get(filePath));
            site = JSONUtils.toObject(getProfiles().get(filePath), SiteDataModel.class);
        } else {
            site = new SiteDataModel();
        }
        // The arguments always overwrite the profile's themes, scripts and prefix.
        site.setThemes(theme);
        site.setScripts(script);
        site.setPrefix(filePath);
        return getSiteBO().addLoad(site);
    }
    

    @Override
    protected void remove(String site, String prefix, String filePath, String script) {
        // load takes its site from the second argument, so the check is made against prefix, and
        // the record is deleted by prefix only when one exists; the base removal always runs.
        if (load(site, prefix) != null) {
            getSiteBO().remove(prefix);
        }
        super.remove(site, prefix, filePath, script);
    }

    protected final MarketplaceService marketplace() {
        return OverrideFactory.INSTANCE.service(MarketplaceService.class, "marketplace-service");
    }

    protected void beforeContentBuilt(ServletContext context, SiteDTO site){
        // download module archives that are not present locally
        if (!CollectionUtils.isEmpty(ConfigureLoader.INSTANCE.ini().getModules())) {
            MarketplaceService service = marketplace();
            for (String module : ConfigureLoader.INSTANCE.ini().getModules().keySet()) {
                File zipFile = new File(getResourcePath(module + ".zip"));
                if (!zipFile.exists()) {
                    String[] moduleInfo = ConfigureLoader.INSTANCE.ini().getModules().get(module);
                    if (moduleInfo != null && moduleInfo.length >= 3 && StringUtils.hasLength(moduleInfo[2])) {
                        try {
                            service.download(moduleInfo[2], zipFile);
                        } catch (Throwable t) {
                            // A failed download is logged and the loop goes on to the next module.
                            logger.warn("Download file {} content fail.", moduleInfo[2], t);
                        }
                    }
                }
            }
        }
    }

    protected void afterContentBuilt(ServletContext context, SiteDTO site){
        // Message resources are deployed from WEB-INF/classes under the web path, and script
        // bundles are reloaded only when that deploy reports true.
        String resources = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), "WEB-INF", "classes");
        MessageKeyBO optBO = WebContext.INSTANCE.cache().getBean(MessageKeyBO.class);
            if (optBO.resourceDeploy(resources)){
                ScriptBundleManager.INSTANCE.reload();
            }
    }

}
