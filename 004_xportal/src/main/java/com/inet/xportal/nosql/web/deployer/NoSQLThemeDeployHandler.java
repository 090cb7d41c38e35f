/*
 * Stores themes as TWP records through ThemeBO, and deploys them in the same tagged-key scheme as
 * templates: "[0]" marks a stored record and "[1]" marks one still to be built from files. The
 * load method also records the loaded theme's name as the plugin, and update reads that plugin
 * back when it creates a record, so create calls depend on the most recent load. Records of the
 * "_##" module are shown only to their own site. Other methods search themes by request parameters
 * and write stored themes out as static files.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.ThemeBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.FileDeployer;
import com.inet.xportal.web.deployer.impl.DefaultThemeDeployHandler;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.XParamUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * NoSQL handler for theme
 */
public class NoSQLThemeDeployHandler extends DefaultThemeDeployHandler {

    /**
     * Resolved once, at handler construction, from the web context cache.
     */
    private final ThemeBO themeBO = WebContext.INSTANCE.cache().getBean(ThemeBO.class);

    @Override
    public TWPDataModel load(String site, String remoteId) {
        // The plugin is reset on every call, so it holds a theme name only when this load found a
        // record whose theme is non-empty and not "all" in any letter case.
        setPlugin("");
        TWPDataModel twpModel = themeBO.load(site, remoteId);
        if (twpModel != null && StringUtils.hasLength(twpModel.getTheme()) && !"all".equalsIgnoreCase(twpModel.getTheme())){
            setPlugin(twpModel.getTheme());
        }
        return twpModel;
    }

    protected void filterNewFiles(String site, String module, Map<String, String> files){
        themeBO.newFilesQuery(site, module, files);
    }

    public List<String> localModules(){
        // Passes the configured module list to ThemeBO and returns what it gives back.
        return themeBO.excluseModules(getModules());
    }

    public void localStaticBuilder(String site, String module){
        // Does nothing unless local static output is enabled; when it is, each stored theme of the
        // module is written out under its uuid with its template content.
        if (localStatic()){
            SearchDTO searchDTO = themeBO.query(Arrays.asList(module), false);
            if (searchDTO != null && searchDTO.getTotal() > 0){
                for (TWPDataModel tpl : (List<TWPDataModel>) searchDTO.getItems()){
                    FileDeployer.theme(site, module, tpl.getUuid(), tpl.getTemplate());
                }
            }
        }
    }

    public Object query(String site, Map<String, Object> params){
        // The search is narrowed by site, then by module if given, and by theme only when a module
        // is also given; a theme without a module is ignored.
        String module = XParamUtils.getString("module", params);
        String theme = XParamUtils.getString("theme", params);
        if (StringUtils.hasLength(module)){
            if (StringUtils.hasLength(theme)){
                return themeBO.query(site, module, theme, params, true);
            }else {
                return themeBO.query(site, module, params, true);
            }
        }else{
            return themeBO.query(site, params, true);
        }
    }

    @Override
    public Map<String, String[]> query(ServletContext context, String site, String prefix, boolean plainKey) {
        logger.debug("Query theme from database..");
        // Returns null for a site that the site handler has not registered.
        SiteDTO siteItem = SiteManager.INSTANCE.cache().getItem(site);
        if (siteItem == null){
            return null;
        }

        SearchDTO searchDTO = themeBO.query(getModules(), true);

        Map<String, String[]> itemMap = new HashMap<String, String[]>();

        if (searchDTO != null && searchDTO.getTotal() > 0){
            logger.debug("Add more from default resource module..");
            List<String> remoteModules = new ArrayList<String>();

            for (TWPDataModel tpl : (List<TWPDataModel>) searchDTO.getItems()){
                // Records of the "_##" module belong to a single site, and those of other sites
                // are skipped before they are keyed.
                if ("_##".equals(tpl.getModule())){
                    if (!tpl.getSite().equals(site)) {
                        continue;//skip theme for another site
                    }
                }

                if (plainKey) {
                    itemMap.put(tpl.getUuid(), new String[]{tpl.getModule(), tpl.getName(), null});
                }else {
                    // Non-plain keys are tagged "[0]" and carry the marker that update uses to
                    // recognise a stored record.
                    itemMap.put("[0]" + tpl.getUuid(), new String[]{tpl.getModule(), tpl.getName(), "INETCLOUD-REQUESTED"});
                }
                if (!remoteModules.contains(tpl.getModule())) {
                    remoteModules.add(tpl.getModule());
                }
            }
            
            // With a file server or local static output, "_##" counts as not stored, so if it is a
            // configured module it is rebuilt from files below even when records exist.
            if (ConfigureLoader.INSTANCE.fileserver() || localStatic()){
                remoteModules.remove("_##");
            }

            for (String module: getModules()){
                if (!remoteModules.contains(module)){
                    logger.debug("Build theme from {}", module);
                    buildResource(context, site, plainKey, module, itemMap, "[1]");
                }
            }

        }else {
            // With no stored themes, the base file listing is used and every key is tagged "[1]".
            Map<String, String[]> fileMap = super.query(context, site, prefix, plainKey);
            if (!CollectionUtils.isEmpty(fileMap)){
                for (String fk : fileMap.keySet()) {
                    itemMap.put("[1]" + fk, fileMap.get(fk));
                }
            }
        }

        return itemMap;
    }

    @Override
    protected String[] update(ServletContext context, String uuid, String plugin, String defaultPlugin, String path, String theme) {
        int locked = 1;
        if ("INETCLOUD-REQUESTED".equals(theme) && StringUtils.hasLength(uuid)) {
            // Here load also sets the plugin from the record's theme name, which the create branch
            // below reads.
            if (uuid.startsWith("[0]")) {
                TWPDataModel twpModel = load(plugin, uuid.substring(3));
                if (twpModel != null){
                    theme = twpModel.getTemplate();
                }
                else {
                    theme = "";
                }
                // The stored theme is refreshed from the module zip only when updateEnabled
                // accepts the record's version and modified time; empty zip content leaves the
                // stored theme unchanged.
                if (twpModel != null && updateEnabled(defaultPlugin, twpModel.getVersion(), twpModel.getModified())) {
                    logger.debug("Load theme {} and update.", twpModel.getName());

                    StringWriter writer = new StringWriter();
                    try {
                        loadZipContent(writer, context, plugin, defaultPlugin, path);
                        String content = writer.toString();
                        if (StringUtils.hasLength(content)) {
                            theme = content;
                            twpModel.setTemplate(theme);
                            twpModel.setModified(getModified(defaultPlugin));
                            themeBO.update(twpModel.getUuid(), twpModel);
                        }
                    } catch (Throwable t) {
                        logger.warn("Theme {} is saved fail.", path, t);
                    } finally {
                        IOUtils.closeQuietly(writer);
                    }
                }
            } else {
                if (StringUtils.hasLength(theme)) {
                    // Untagged or "[1]" keys are resolved by the base class, and when it returns
                    // at least two values, its content is taken, the uuid is cleared and the
                    // version is set to 0 for the new record.
                    String[] update = super.update(context, uuid, plugin, defaultPlugin, path, theme);
                    if (update != null && update.length > 1){
                        theme = update[1];
                        uuid = "";
                        locked = 0;
                    }
                }
            }
            // The marker is turned into empty content, so it is never stored.
            if ("INETCLOUD-REQUESTED".equals(theme)) {
                theme = "";
            }
        }
        // A "[0]" key returns its bare uuid; an untagged uuid with non-empty content is updated in
        // place; otherwise a record is created, whose theme name is the current plugin.
        if (StringUtils.hasLength(uuid) && uuid.startsWith("[0]")) {
            return new String[]{uuid.substring(3), theme};
        } else if (StringUtils.hasLength(uuid) && !uuid.startsWith("[1]")) {
            if (StringUtils.hasLength(theme)) {
                themeBO.update(plugin, uuid, theme);
            }
        } else {
            TWPDataModel twpModel = new TWPDataModel();
            twpModel.setSite(plugin);
            twpModel.setModule(defaultPlugin);
            twpModel.setName(path);
            twpModel.setTemplate(theme);
            twpModel.setTheme(getPlugin());
            twpModel.setVersion(locked);
            twpModel.setModified(getModified(defaultPlugin));
            twpModel = themeBO.addLoad(twpModel);
            if (twpModel != null) {
                uuid = twpModel.getUuid();
                theme = twpModel.getTemplate();
            }
        }

        // Removes the three-character tag from a key still tagged "[", as happens when addLoad
        // returns null for a "[1]" key.
        if (StringUtils.hasLength(uuid) && uuid.startsWith("[")) {
            return new String[]{uuid.substring(3), theme};
        }

        return new String[]{uuid, theme};
    }

    @Override
    protected void remove(String site, String prefix, String plugin, String path) {
        // The record is deleted only when load finds one, and the base removal always follows;
        // that load call also resets the plugin.
        if (load(site, prefix) != null) {
            themeBO.remove(site, prefix);
        }
        super.remove(site, prefix, plugin, path);
    }
}
