/*
 * Deploys module profiles: each profile JSON gets a version stamp and a logo name, is kept in an
 * in-memory map per module and, when it names a home page, is registered as an application. query
 * publishes the module list and makes sure every module yields at least one resource entry, while
 * loadProfileContent reads the first loadable profile file back. The static helpers resolve where
 * a module's logo lives on disk and as a web path, and which image file to use. versionUpdate
 * keeps the profile's "modified" value, the module resource version and the inherited versions map
 * in step.
 */
package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.exception.FileException;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.cache.AppModuleManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.ModuleResDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Profile uri pattern /module/_profile/profileFilename
 */
public class DefaultModuleProfileHandler extends DeployHandler {

    /** Module profile handler */
    public static final String DEPLOY_HANDLE_KEY = "profile";
    /**
     * Profile JSON text per module name, as last written by parser; a redeploy of the same module
     * replaces the entry.
     */
    private final HashMap<String, String> profiles = new HashMap<String, String>();

    /** The module being created, set before execute. */
    private Object model;

    public DefaultModuleProfileHandler() {
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    /**
     * @return the profiles
     */
    public HashMap<String, String> getProfiles() {
        return profiles;
    }

    @Override
    public String getHandleName() {
        return DEPLOY_HANDLE_KEY;
    }

    @Override
    public Map<String, String[]> query(final ServletContext servletContext, final String site, final String path,
            final boolean jar) {
        // The module list is pushed to the web context cache before any resource is built.
        WebContext.INSTANCE.cache().setModules(getModules());
        Map<String, String[]> result = new HashMap<String, String[]>();
        for (String module : getModules()) {
            int size = result.size();
            buildResource(servletContext, site, jar, module, result, null);
            // The map size before and after buildResource shows whether the module added entries;
            // if not, a placeholder keyed by keyGenerator(site, module, "/" + module) with value
            // {module, "/" + module, null} is added, so each module appears at least once.
            if (size == result.size()) {
                result.put(keyGenerator(site, module, "/" + module), new String[] { module, "/" + module, null });
            }
        }
        return result;
    }

    /**
     * load the module profile
     *
     * @param servletContext
     *            servlet context
     * @param module
     *            the module name
     * @return profile content
     */
    public String loadProfileContent(final ServletContext servletContext, final String module) {
        ModuleResDTO dto = getDefmaps().get(module);
        // An unknown module, or one without profile patterns, yields an empty string, never null.
        if (dto == null || CollectionUtils.isEmpty(dto.getPatterns(getHandleName()))) {
            return "";
        }
        List<String> array = new ArrayList<String>();
        File fd = buildResource(servletContext, array, dto.getPatterns(getHandleName()),
                dto.getFilename());
        if (fd != null) {
            for (String path : array) {
                StringWriter str = new StringWriter();
                try {
                    // The check is on the descriptor's filename, not on path, so when it fails
                    // every path is skipped and the result is empty.
                    if (!isFile(dto.getFilename())) {
                        continue;
                    }
                    // The first path whose content loads without throwing is returned; any failure
                    // is swallowed and the next path is tried.
                    loadZipContent(str, fd, path);
                    return str.toString();
                } catch (Throwable e) { // NOSONAR
                } finally {
                    IOUtils.closeQuietly(str);
                }
            }
        }
        return "";
    }

    /**
     * Implement for picture load
     *
     * @param site
     * @param module
     * @param filename
     */
    public void pictureLoad(final String site, final String module, final String filename) {
    }

    /**
     * Found out the logo file
     *
     * @param uuid
     *            the site uuid
     * @param module
     *            the module
     * @return [0] logo file name, [1] logo folder
     */
    public static String[] getLogoName(final String uuid, final String module) {
        StringBuilder logoPath = new StringBuilder();
        logoPath.append(buildLogoPath(uuid, module));
        // Looks for a file named after the module with each configured image extension, e.g. for
        // module "crm" and extensions ".png" and ".gif" it tries "crm.png" first, and falls back
        // to "deflogo.gif" when none exists in the folder.
        String logoName = getAvailableImage(logoPath.toString(), module);
        if (!StringUtils.hasLength(logoName)) {
            logoName = "deflogo.gif";
        }
        return new String[] { logoName, logoPath.toString() };
    }

    /**
     * Found out the logo file
     *
     * @param uuid
     *            the site uuid
     * @param module
     *            the module
     * @return [0] logo file name, [1] logo folder
     */
    public static String[] getLogoName(final String uuid, final String module, final String name) {
        StringBuilder logoPath = new StringBuilder();
        logoPath.append(buildLogoPath(uuid, module));
        // Here the searched base name is module + "_" + name, e.g. "crm_small", and the fallback
        // is name + "_deflogo.gif", e.g. "small_deflogo.gif".
        String logoName = getAvailableImage(logoPath.toString(), module + "_" + name);
        if (!StringUtils.hasLength(logoName)) {
            logoName = name + ("_" + "deflogo.gif");
        }
        return new String[] { logoName, logoPath.toString() };
    }

    @Override
    protected String[] update(final ServletContext servletContext, final String site, final String itemId,
            final String path, final String filename, final String webContent) {
        // Non-empty content is parsed as JSON so versionUpdate can sync its "modified" value with
        // the resource version before the re-serialized JSON goes to the base update; empty
        // content passes through unchanged.
        if (StringUtils.hasLength(webContent)) {
            JSONObject profile = JSONObject.fromObject(webContent);
            versionUpdate(path, profile);
            return super.update(servletContext, site, itemId, path, filename, profile.toString());
        }
        return super.update(servletContext, site, itemId, path, filename, webContent);
    }

    @Override
    protected String parser(final ServletContext servletContext, final String site, final String key,
            final String module, final String filename, final String webContent) {
        logger.debug("Module processing {}", webContent);
        String[] logoArry = getLogoName(site, module);
        String logoName = logoArry[0];
        String logoPath = logoArry[1];
        try {
            // Only in local mode and only when the module has no logo of its own: if the shared
            // static images/deflogo.gif file is absent, FileUtil.copyFile is called with the logo
            // folder, that file and the logo name.
            if ("deflogo.gif".equals(logoName) && !ConfigureLoader.INSTANCE.fileserver()) {
                String defogo = FileUtil.pathBuilder(ConfigureLoader.INSTANCE.getStaticPath(), "images",
                        "deflogo.gif");
                File fd = new File(defogo);
                if (!fd.exists()) {
                    FileUtil.copyFile(new File(logoPath), fd, logoName);
                }
            }
            pictureLoad(site, module, logoName);
        } catch (FileException e) {
            // A FileException is only logged, so a missing logo never stops the profile from being
            // stored and registered.
            logger.debug("Could not found the logo from module", e);
        }

        logger.debug("The logo {} is copy into {} module", logoName, module);

        // Without content nothing is stored or registered, and only the key is returned.
        if (StringUtils.hasLength(webContent)) {
            JSONObject profile = JSONObject.fromObject(webContent);
            versionUpdate(module, profile);
            if (StringUtils.hasLength(logoName)) {
                profile.element("logo", logoName);
            }
            // The string is stored before the homeicon check below, so the stored profile keeps
            // the found logo name even when homeicon later replaces it in the JSON object.
            getProfiles().put(module, profile.toString());
            // An application is registered only when the profile has "homename"; the other fields
            // read below are optional.
            if (profile.has("homename")) {
                ApplicationDTO appDTO = new ApplicationDTO();
                if (profile.has("homeurl")) {
                    appDTO.setHomepage(profile.getString("homeurl"));
                }
                if (profile.has("homeicon")) {
                    logoName = profile.getString("homeicon");
                    profile.element("logo", logoName);
                }
                appDTO.setName(profile.getString("homename"));
                appDTO.setModule(module);
                if (StringUtils.hasLength(module) && !"_##".equals(module)) {
                    appDTO.setPrefixUri(module);
                }
                appDTO.setIcon(logoName);
                if (profile.has("pattern")) {
                    appDTO.setPattern(profile.getString("pattern"));
                }
                if (profile.has("widget")) {
                    appDTO.setWidget(profile.getString("widget"));
                }
                if (profile.has("firmContext")) {
                    appDTO.setFirmContext(profile.getString("firmContext"));
                }
                if (!StringUtils.hasLength(appDTO.getFirmContext())) {
                    appDTO.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
                }
                this.registerApplication(site, appDTO);
            }
        }
        return key;
    }

    @Override
    protected void parser(final ServletContext servletContext, final String site, final String key, final String module) {
    }

    protected static String getAvailableImage(final String path, final String modulename) {
        // Extensions are tried in configured order and the first existing file wins; null means
        // none matched, which getLogoName replaces with a default name.
        for (String ext : ConfigureLoader.INSTANCE.getImageExtension()) {
            if (FileUtil.existed(path, modulename + ext)) {
                return modulename + ext;
            }
        }
        return null;
    }

    /**
     * Read the version from profile content, save info versions. As the version
     * not found in profile then start to read the module resource to update
     * version info into the profile
     *
     * @param path
     *            module name
     * @param profile
     *            the json to save version info
     */
    protected final void versionUpdate(final String path, final JSONObject profile) {
        // With "modified" present, a positive value becomes the module resource version, and the
        // value is recorded in versions under path whatever its sign, e.g. {"modified":5} sets
        // both to 5; without it, the resource version is written into the profile if the resource
        // is known.
        if (profile.has("modified")) {
            long modified = profile.getLong("modified");
            if (modified > 0) {
                ModuleResDTO res = getModuleResource(path);
                if (res != null) {
                    res.setVersion(modified);
                }
            }
            // record from profile
            versions.put(path, modified);
        } else {
            ModuleResDTO res = getModuleResource(path);
            if (res != null) {
                profile.element("modified", res.getVersion());
            }
        }
    }

    /**
     * @return the logo image path by the site and module name
     */
    public static final String buildLogoPath(final String site, final String module) {
        String logopath;
        // File-server mode uses one shared images folder and local mode a folder per site, e.g.
        // site "s1" and module "crm" give <static path>/site/s1/images/crm, while "_##" adds no
        // module folder.
        if (ConfigureLoader.INSTANCE.fileserver()) {
            logopath = FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), "images");
        } else {
            logopath = FileUtil.pathBuilder(ConfigureLoader.INSTANCE.getStaticPath(), "site", site, "images");
        }
        if (!"_##".equals(module)) {
            logopath = FileUtil.pathBuilder(logopath, module);
        }
        return logopath;
    }

    /**
     * @return the web path (relative uri) of the logo folder that buildLogoPath gives
     */
    public static String getModuleWebPath(final String site, final String module) {
        // Mirrors buildLogoPath as a relative uri, e.g. "site/s1/images/crm" locally or
        // "images/crm" in file-server mode.
        String path = ConfigureLoader.INSTANCE.fileserver() ? "images" : "site/" + site + "/images";
        return "_##".equals(module) ? path : path + "/" + module;
    }

    /**
     * Register application to system
     *
     * @param site
     *            the site
     * @param res
     *            application info
     */
    protected void registerApplication(final String site, final ApplicationDTO res) {
        // Default registration hands the DTO to AppModuleManager; subclasses can override this to
        // register elsewhere.
        AppModuleManager.INSTANCE.setApplication(res);
    }

}
