package com.inet.xportal.sphere.utils;

import com.inet.xportal.common.sphere.ThemeAreasParser;
import com.inet.xportal.nosql.web.marketplace.MarketplaceService;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import org.apache.shiro.config.Ini.Section;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSDeployUtil {

    private final static Logger logger = LoggerFactory.getLogger(CMSDeployUtil.class);

    /**
     * Check theme is beloved to the fileserver (master) or the static server.
     * Only the theme is belonged to the static server, the application can deploy published sites and plugins.
     *
     * @return true if the application works as the static server.
     */
    public static boolean marketDeploy() {
        // A fileserver or theme master never deploys this way. Otherwise the marketplace flag
        // decides which cache check answers.
        if (ConfigureLoader.INSTANCE.fileserver() || themeMaster()) {
            return false;
        }
        return marketplace() ? WebContext.INSTANCE.cache().localStatic() : WebContext.INSTANCE.cache().staticServer();
    }

    /**
     * Check theme status of the site.<br>
     * - If the theme is located on the master server, always show the site.<br>
     * - The theme of the site is defined, compare theme name.<br>
     * - Theme is undefined, look up site theme on the firm theme list.<br>
     * - Site theme is undefined, the site is not created.
     *
     * @param site is profile of the site.
     * @param showUnpublised is trusted value.
     *
     * @return true if site will be deployed.
     */
    public static boolean deployCMSSite(CMSSite site, boolean showUnpublised) {

        Section theme = themeSection();
        // Without a sphere section, or outside a market deployment on a non-master node, the site is not deployed.
        if (theme != null && (themeMaster(theme) || marketDeploy())) {
            if (themeMaster(theme)) {
                // On the theme master, the caller's flag alone decides.
                return showUnpublised;
            }
            String themename = themeName();
            // A private theme limits deployment to sites with exactly that theme name.
            if (StringUtils.hasLength(themename)) {
                return site.getThemeName().equals(themename);
            }
            List<String> existedTheme = WebContext.INSTANCE.cache().getBean(CMSFirmBO.class).firmThemes(WebContext.INSTANCE.cache().getWebContext());
            // Without a private theme, the site's theme must be in the firm theme list. An empty
            // or null list means no deployment.
            if (!CollectionUtils.isEmpty(existedTheme)) {
                return existedTheme.contains(site.getThemeName());
            }
        }
        return false;
    }

    /**
     * Deploy published plugin on CMS site.
     *
     * @param pluginId is ID of the plugin are displayed on the CMS site.
     * @param showUnpublised is true if the plugin is valid.
     *
     * @return true if the application is publishing as the owner of the plugin.
     */
    public static boolean deployCMSPlugin(final String pluginId, final boolean showUnpublised) {
        Section theme = themeSection();
        if (theme != null && (themeMaster(theme) || marketDeploy())) {
            if (themeMaster(theme)) {
                return showUnpublised;
            }
            final CMSSiteBO siteBO = WebContext.INSTANCE.cache().getBean(CMSSiteBO.class);

            // Step 1: check private theme.
            String themeName = themeName();
            // A plugin found in the private theme is accepted at once. A miss still falls through
            // to the firm themes below.
            if (StringUtils.hasLength(themeName)) {
                List<String> pluginIds = siteBO.pluginOfTheme(themeName);
                if (!CollectionUtils.isEmpty(pluginIds) && pluginIds.contains(pluginId)) {
                    return true;
                }
            }

            // Step 2: check plugin on multiple theme list.
            List<String> themes = WebContext.INSTANCE.cache().getBean(CMSFirmBO.class).firmThemes(WebContext.INSTANCE.cache().getWebContext());
            if (!CollectionUtils.isEmpty(themes)) {
                for (String theme1 : themes) {
                    List<String> pluginIds = siteBO.pluginOfTheme(theme1);
                    if (!CollectionUtils.isEmpty(pluginIds) && pluginIds.contains(pluginId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Theme definition.
     *
     * @return configuration section.
     */
    public static Section themeSection() {
        // May be null when the ini has no sphere section. Every caller in this class checks for
        // that.
        return ConfigureLoader.INSTANCE.ini().getSphere();
    }

    /**
     * Marketplace context is UI service.<br>
     * The default marketplace is enabled.
     *
     * @return true if the marketplace is using.
     */
    public static boolean marketplace() {

        Section themeSection = CMSDeployUtil.themeSection();
        if (themeSection != null && themeSection.containsKey("marketplace")) {
            // A missing section or key means true. A present value is trimmed, then parsed with
            // true as the fallback.
            return XParamUtils.getBoolean(themeSection.get("marketplace").trim(), Boolean.TRUE);
        }
        return true;
    }

    /**
     * Found the market service is defined.
     *
     * @return the market digester.
     */
    public static MarketplaceService market() {
        return OverrideFactory.INSTANCE.service(MarketplaceService.class, "marketplace-service");
    }

    /**
     * Site theme is private.
     *
     * @return private theme name.
     */
    public static String themeName() {
        Section theme = themeSection();
        if (theme != null && theme.containsKey("theme")) {
            // Trimmed value, or an empty string when the section or key is absent. Callers test
            // the result with hasLength.
            return theme.get("theme").trim();
        }
        return "";
    }

    /**
     * Back up unpublished or undefined Cloud Prefix.
     *
     * @return true if the application backup is enabled.
     */
    public static boolean prefixBackup() {
        Section theme = themeSection();
        if (theme != null && theme.containsKey("prefix.backup")) {
            // Backup is off unless the key is present and parses to true.
            return XParamUtils.getBoolean(theme.get("prefix.backup").trim(), Boolean.FALSE);
        }
        return false;
    }

    /**
     * Default theme master is the fileserver application.
     *
     * @return true if the CMS path on the application is publishing site.
     */
    public static boolean themeMaster() {
        return themeMaster(themeSection());
    }

    /**
     * Using source code or using attached theme master.
     *
     * @param theme is the define on the theme master on the *.ini file.
     *
     * @return true the site is publishing.
     */
    public static boolean themeMaster(Section theme) {
        if (theme != null) {
            // An explicit master key wins. Without it, the node is master exactly when it is the
            // fileserver. A null section is never master.
            return theme.containsKey("master") ? XParamUtils.getBoolean(theme.get("master").trim()) : ConfigureLoader.INSTANCE.fileserver();
        }
        return false;
    }

    /**
     * Parser theme assets is developed by the project.
     *
     * @return a parser is initiated.
     */
    public static ThemeAreasParser themeParser() {
        Section section = themeSection();
        if (section != null && section.containsKey("parser")) {
            String parserCls = section.get("parser").trim();
            try {
                // The class is instantiated by name on every call. Any failure is logged and
                // returns null, the same as an undefined parser.
                return (ThemeAreasParser) ClassUtils.newInstance(parserCls);
            } catch (Throwable cause) {
                logger.warn("Theme parser {} is initiated fail.", parserCls, cause);
                return null;
            }
        }
        return null;
    }

    /**
     * The UI application name is working.
     *
     * @return current application is declared on the context.
     */
    public static String application() {
        return WebContext.INSTANCE.cache().getApplication();
    }

    public static String getPageIndex(Map<String, String> pageIndex) {
        // Empty string when the map is null, empty, or lacks CMSHomePage.
        return (!CollectionUtils.isEmpty(pageIndex) && pageIndex.containsKey("CMSHomePage")) ? pageIndex.get("CMSHomePage") : "";
    }

    /**
     * Get theme name of the site is defined on the app.
     *
     * @param site is the CMS profile.
     * @param application is registered on the application setup.
     * @return theme name found.
     */
    public static String getTheme(CMSFirm site, String application) {
        final ServiceDTO findDto = new ServiceDTO();
        findDto.setApplication(application);

        // The probe holds only the application. A match relies on ServiceDTO.equals treating it as
        // equal to the stored entry. A miss gives an empty theme.
        int pos = site.getApplication().indexOf(findDto);
        String theme = (pos >= 0) ? site.getApplication().get(pos).getTheme() : "";
        logger.debug("cmsPrefix {} found {}", site.getPrefix(), String.format("application %s and theme %s", application, theme));

        return theme;
    }

    /**
     * Get page index of the site is defined on the app.
     *
     * @param site is the CMS profile.
     * @param application is registered on the application setup.
     * @return page index found.
     */
    public static String getPageIndex(CMSFirm site, String application) {
        final ServiceDTO findDto = new ServiceDTO();
        findDto.setApplication(application);

        // Same probe lookup as getTheme. Empty string when the application is not registered on
        // the site.
        int pos = site.getApplication().indexOf(findDto);
        String pageIndex = (pos >= 0) ? site.getApplication().get(pos).getPageIndex() : "";
        logger.debug("cmsPrefix {} found {}", site.getPrefix(), String.format("application %s and pageIndex %s", application, pageIndex));

        return pageIndex;
    }

    /**
     * The admin index page of the application.
     *
     * @return the admin index URI.
     */
    public static String getAdminIndex(String application) {
        // Joins the full domain path, the application, and "page/index" plus the configured URI
        // extension.
        return PageUtil.uriBuilder(new String[]{PageUtil.fullDomainPath(false), application, "page/index" + XUriManager.INSTANCE.getExtension()});
    }
}
