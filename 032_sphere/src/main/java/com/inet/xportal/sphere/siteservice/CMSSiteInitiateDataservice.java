/*
 * Deploys a theme script fetched from the marketplace and, when the script asks for it, builds and
 * publishes a site from it. The script is read by code. Its themes and plugins are imported
 * through other named data services on the same action, and plugin packages are attached to the
 * template areas they claim. Then the site creation and publish services run in turn. A script
 * whose site theme already names a site returns before anything is imported. init runs the same
 * flow once at start-up with a code from configuration.
 */
package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsdesignsiteinitiate")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/site/initiate", transaction = true, result = "json-xstream")
public class CMSSiteInitiateDataservice extends DataServiceMarker implements BeanInitiateInvoke {

    private static final Logger logger = LoggerFactory.getLogger(CMSSiteInitiateDataservice.class);

    @Inject
    private CMSTemplateBO templateBO;

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CloudServiceConfigBO cloudCfgBO;

    @Inject
    private CMSSiteBO cmsSiteBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        logger.debug("Script is parsing...");

        // Any failure to obtain the script gives an empty object. Every has check below is then
        // false, and the call only sets the refresh flag and returns it.
        JSONObject jsonObject = loadScript(action, params);
        String siteName = "";
        String siteTheme = "";
        JSONObject siteObject = null;
        if (jsonObject.has("site")) {
            Object object = jsonObject.get("site");
            if (object != null && object instanceof JSONObject) {
                siteObject = (JSONObject) object;
                if (siteObject.has("theme")) {
                    siteTheme = siteObject.getString("theme");
                    // The name falls back to the theme. It is passed to the create service, which
                    // still names the site after its theme.
                    siteName = (siteObject.has("name"))?siteObject.getString("name"):siteTheme;
                    logger.debug("Site name {} is checking...", siteTheme);
                    // The lookup uses the theme, matching the create service, which names each
                    // site after its theme. On a hit the script is returned unchanged and nothing
                    // is imported.
                    if (cmsSiteBO.loadByName(siteTheme) != null) {
                        return new ObjectWebDataservice(jsonObject);
                    }
                }
            }
        }

        logger.debug("Script {} is deploying...", jsonObject);
        if (jsonObject.has("themes")) {
            Object object = jsonObject.get("themes");
            logger.debug("Themes {} are intiating...", object);
            // Theme imports get a throwaway map, so the entries PathImport adds for themes are
            // discarded.
            ObjectImport(object, false, new HashMap<String, String>(), action, params);
        }

        // Filled by the plugin import with area key to plugin name, for example header to menu,
        // for each entry that declares an area.
        Map<String, String> plugins = new HashMap<>();
        if (jsonObject.has("plugins")) {
            Object object = jsonObject.get("plugins");
            logger.debug("Plugins {} are intiating...", object);
            ObjectImport(object, true, plugins, action, params);
        }

        // Example: areas header and footer, with plugins holding only header to menu. Only header
        // is handled: its default mapping is removed, and the header area is added to the menu
        // package when that package is published and does not list it yet.
        List<String> areaKeys = templateBO.queryAreas();
        for (String areaKey : areaKeys) {
            if (plugins.containsKey(areaKey)) {
                // The removal runs before the package check, so it happens even when the package
                // is missing or unpublished.
                packageBO.removeDefMapByArea(areaKey);
                CMSPackage cmspackage = packageBO.loadPluginByName(plugins.get(areaKey));
                if (cmspackage != null && StatusType.PUBLISHED.name().equalsIgnoreCase(cmspackage.getStatus())
                        && !cmspackage.getAreas().contains(areaKey)) {
                    cmspackage.getAreas().add(areaKey);
                    packageBO.update(cmspackage.getUuid(), cmspackage);
                }
            }
        }

        if (siteObject != null && StringUtils.hasLength(siteName) && StringUtils.hasLength(siteTheme)) {
            // The name and theme go into the request params before cmsdesignsitecreate runs. That
            // is the name under which the site creation service in this package is registered.
            action.getRequestParams().put("name", siteName);
            action.getRequestParams().put("themeName", siteTheme);
            CMSSite site = (CMSSite) action.serviceExecute("cmsdesignsitecreate", false);
            // Publishing runs only for a created site that has an identifier and is not already
            // published. The identifier goes in the site parameter.
            if (site != null && !StatusType.PUBLISHED.name().equalsIgnoreCase(site.getStatus())
                    && StringUtils.hasLength(site.getUuid())) {
                logger.debug("Site {} is publising...", site.getName());
                action.getRequestParams().put("site", site.getUuid());
                CMSSite publishedSite = (CMSSite) action.serviceExecute("cmsdesignsitepublish", false);

                // The home default is set only when the published site has an index and the site
                // object carries a true homepage value.
                if (publishedSite != null && StringUtils.hasLength(publishedSite.getIndex())
                        && siteObject.has("homepage") && XParamUtils.getBoolean(siteObject.get("homepage"))) {
                    logger.debug("making default site: {}", publishedSite.getIndex());
                    WebContext.INSTANCE.cache().getBean(PairValueBO.class).HomeDefault(publishedSite.getIndex());
                }
            }
        }

        logger.debug("Deploy site is success!");
        // Reached on every path past the early return, including an empty script.
        action.setRefreshAction(true);
        return new ObjectWebDataservice(jsonObject);
    }

    /**
     * Reads the theme key from the cmstheme section of the loaded ini configuration, trims it, and
     * runs service on a fresh action whose only param is that code. Any Throwable is logged as a
     * warning and not propagated.
     */
    @Override
    public void init() {

        Ini.Section section = ConfigureLoader.INSTANCE.ini().getSection("cmstheme");
        logger.debug("Load cms theme section {}", section);
        if (section != null && section.containsKey("theme")) {
            String code = section.get("theme").trim();
            logger.debug("Theme code : {}", code);
            AbstractBaseAction action = new AbstractBaseAction();
            action.getRequestParams().put("code", code);
            try {
                service(action, action.getRequestParams());
            } catch (Throwable ex) {
                logger.warn("File {} deploy fail. {}", code, ex);
            }
        }
    }

    /**
     * Builds the request from the marketplace path, adding a slash when missing. It appends
     * theme/marketplace/load, the configured URI extension and the code as a query parameter. A
     * missing code, a missing path or any failure while fetching or parsing gives an empty
     * JSONObject. On success the code is stored back under themeCode.
     */
    private JSONObject loadScript(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String code = XParamUtils.getString("code", params);
        JSONObject result;

        if (!StringUtils.hasLength(code)) {
            return new JSONObject();
        }

        String cloudURL = cloudCfgBO.marketplacePath();
        if (!StringUtils.hasLength(cloudURL)) {
            return new JSONObject();
        }
        if (!cloudURL.endsWith("/")) {
            cloudURL = cloudURL + "/";
        }

        String targetURL = cloudURL + "theme/marketplace/load"
                + XUriManager.INSTANCE.cache().getExtension();

        String sendURL = targetURL + "?code=" + code;

        try {
            result = JSONObject.fromObject(RestEasy3Util.getJson(sendURL));
            result.put("themeCode", code);
        } catch (Throwable ex) {
            logger.warn("Script load {} fail. {}", sendURL, ex);
            return new JSONObject();
        }

        return result;
    }

    /**
     * Accepts one entry or an array of entries, and any other value is ignored. The name list is
     * new on each call, so a name repeated within one themes or plugins value is imported only
     * once.
     */
    private void ObjectImport(Object object, boolean plugin, Map<String, String> plugins,
                              AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        List<String> paths = new ArrayList<>();
        if (object instanceof JSONArray) {
            int size = ((JSONArray) object).size();
            for (int i = 0; i < size; i++) {
                PathImport(((JSONArray) object).getJSONObject(i), plugin, paths, plugins, action, params);
            }
        } else if (object instanceof JSONObject) {
            PathImport((JSONObject) object, plugin, paths, plugins, action, params);
        }
    }
    
    /**
     * Entries without both path and name are skipped. Each entry overwrites the application and
     * name params on the shared action before the import services run.
     */
    private void PathImport(JSONObject pathObject, boolean plugin, List<String> paths,
                            Map<String, String> plugins, AbstractBaseAction action,
                            Map<String, Object> params) throws WebOSBOException {
        
        if (pathObject.has("path") && pathObject.has("name")) {
            String path = pathObject.getString("path");
            String name = pathObject.getString("name");
            if (paths.contains(name)) {
                return;
            } else paths.add(name);
            
            logger.debug("Initiate {} path with name: {}", path, name);
            try {
                action.getRequestParams().put("application", path);
                action.getRequestParams().put("name", name);
                if (plugin) {
                    if (pathObject.has("area")) {
                        // The area is registered before the import, so the area pass can find it.
                        // It is dropped again if the import throws.
                        plugins.put(pathObject.getString("area"), name);
                    }
                    CMSPackage cmspackage = (CMSPackage) action
                            .serviceExecute("cmsdesignpluginmarketimport", false);
                    // Activation runs only for an imported package that has an identifier and is
                    // not yet published. Its identifier goes in the plugin param.
                    if (cmspackage != null && !StatusType.PUBLISHED.name().equalsIgnoreCase(cmspackage.getStatus())
                            && StringUtils.hasLength(cmspackage.getUuid())) {
                        action.getRequestParams().put("plugin", cmspackage.getUuid());
                        action.serviceExecute("cmsdesignpluginactivated", false);
                    }
                } else {
                    // Themes are recorded with an empty value, in the throwaway map passed for
                    // themes.
                    plugins.put(name, "");

                    action.getRequestParams().put("activated", true);
                    action.serviceExecute("cmsdesignthememarketimport", false);
                }
            } catch (Throwable ex) {
                logger.warn("Path {} import fail. {}", path, ex);
                if (plugin && pathObject.has("area")) {
                    plugins.remove(pathObject.getString("area"), name);
                } else {
                    plugins.remove(name);
                }
            }
        }
    }
}
