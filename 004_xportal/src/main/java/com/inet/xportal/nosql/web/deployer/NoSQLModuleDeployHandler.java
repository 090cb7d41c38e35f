/*
 * Stores module profiles in a database and keeps module logos in an image store. query publishes
 * the configured module list to the shared web context cache. It then lists stored modules under
 * "[0]" keys with their profile JSON and builds the remaining modules from resources under "[1]".
 * update turns profile JSON into a ModuleDataModel and inserts or updates it according to the same
 * prefix. Loading a module also fetches its logo image into the module's logo folder.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.ModuleBO;
import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ModuleDataModel;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultModuleProfileHandler;
import com.inet.xportal.web.util.JSONUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class NoSQLModuleDeployHandler extends DefaultModuleProfileHandler {

    private final ModuleBO moduleBO = WebContext.INSTANCE.cache().getBean(ModuleBO.class);
    private final ResourceImageBO resourceBO = WebContext.INSTANCE.cache().getBean(ResourceImageBO.class);

    @Override
    public ModuleDataModel load(String site, String uuid) {
        // For a found module, the first name from getLogoName is loaded as its picture. A missing
        // module returns null and no image is loaded.
        ModuleDataModel module = moduleBO.load(uuid);
        if (module != null) {
            String[] logo = getLogoName(site, module.getName());
            pictureLoad(site, module.getName(), logo[0]);
        }
        return module;
    }

    @Override
    public Map<String, String[]> query(ServletContext servletContext, String site, String locale, boolean lazyLoad) {
        logger.debug("Query all modules from database..");
        SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(site);
        if (siteDTO == null) {
            return null;
        }
        // The message handler's contentBuilder reads this module list from the same cache.
        WebContext.INSTANCE.cache().setModules(getModules());
        SearchDTO sdto = moduleBO.query(getModules());
        Map<String, String[]> resultSet = new HashMap<>();
        if (sdto != null && sdto.getTotal() > 0) {
            List<String> filteredSource = new ArrayList<>();
            for (ModuleDataModel item : (List<ModuleDataModel>) sdto.getItems()) {
                // Every stored module is recorded here, so none of them is rebuilt from resources
                // below.
                filteredSource.add(item.getName());
                logger.debug("Module {} is processing", item.getName());
                if (lazyLoad) {
                    resultSet.put(item.getUuid(), new String[]{item.getName(), item.getName(), null});
                } else {
                    // The stored modified time is kept before the profile's "modified" value
                    // replaces it. If the profile is newer, for example stored 100 and profile
                    // 200, the file-system handler's copy of the module is removed. The listed
                    // JSON already carries the profile's time.
                    long modified = item.getModified();
                    String profiledContent = super.loadProfileContent(servletContext, item.getName());
                    if (StringUtils.hasLength(profiledContent)) {
                        JSONObject json = JSONObject.fromObject(profiledContent);
                        if (json.has("modified")) {
                            item.setModified(json.getLong("modified"));
                        }
                    }
                    resultSet.put("[0]" + item.getUuid(), new String[]{item.getName(), item.getName(), JSONUtils.toString(item)});
                    if (modified < item.getModified()) {
                        ConfigureLoader.INSTANCE.getFsHandler().removeModule(item.getName());
                    }
                }
            }
            // Modules with no stored record are built under "[1]". Adding each one to
            // filteredSource also skips repeated names in getModules.
            for (String mod : getModules()) {
                if (!filteredSource.contains(mod)) {
                    filteredSource.add(mod);
                    logger.debug("Build module from {}", mod);
                    buildResource(servletContext, site, lazyLoad, mod, resultSet, "[1]");
                }
            }
        } else {
            // With no stored modules, every key from the parent's listing is prefixed "[1]".
            Map<String, String[]> filesystemSet = super.query(servletContext, site, locale, lazyLoad);
            if (!CollectionUtils.isEmpty(filesystemSet)) {
                for (String key : filesystemSet.keySet()) {
                    resultSet.put("[1]" + key, filesystemSet.get(key));
                }
            }
        }
        return resultSet;
    }

    protected String[] update(ServletContext servletContext, String uuid, String site, String module, String less, String content) {
        // Empty content is replaced by minimal profile JSON holding the module name, the site and
        // the module's modified time.
        if (!StringUtils.hasLength(content)) {
            ModuleDataModel model = new ModuleDataModel();
            model.setName(module);
            model.setSites(site);
            model.setModified(getModified(module));
            content = JSONUtils.toString(model);
        }
        logger.debug("NoSQLModuleDeployHandler {} with content {}", uuid, content);
        // With an empty uuid nothing is written, and the content is returned unchanged.
        if (StringUtils.hasLength(uuid)) {
            if ("INETCLOUD-REQUESTED".equals(content)) {
                content = super.loadProfileContent(servletContext, module);
            }
            ModuleDataModel model = json2Model(site, module, content);
            if (StringUtils.hasLength(model.getHomeicon())) {
                // An "images/" prefix is cut, so "images/home.png" becomes "home.png". The result
                // also becomes the logo.
                if (model.getHomeicon().startsWith("images/")) {
                    model.setHomeicon(model.getHomeicon().substring("images".length() + 1));
                }
                model.setLogo(model.getHomeicon());
            }
            logger.info("NoSQLModuleDeployHandler : {} ", JSONUtils.toString(model));
            if (uuid.startsWith("[0]")) {
                uuid = uuid.substring(3);
                ModuleDataModel dbmodel = moduleBO.load(uuid);
                if (dbmodel != null) {
                    //keep the newest modified time.
                    if (model.getModified() < dbmodel.getModified()) {
                        model.setModified(dbmodel.getModified());
                    }
                    // Both branches return at once with the unprefixed id and the saved JSON.
                    moduleBO.update(uuid, model);
                } else {
                    // A "[0]" uuid with no record is inserted as a new record with a cleared uuid.
                    // The returned id is the one from add().
                    model.setUuid("");
                    uuid = moduleBO.add(model);
                }
                content = JSONUtils.toString(model);
                return new String[]{uuid, content};
            } else if (uuid.startsWith("[1]")) {
                // "[1]" keys always insert a new record, with name and site forced from the
                // arguments. The generated id replaces the uuid.
                model.setName(module);
                model.setSites(site);
                uuid = moduleBO.add(model);
                content = JSONUtils.toString(model);
            }

            // A plain uuid is returned unchanged without touching the database.
            if (uuid.startsWith("[")) {
                uuid = uuid.substring(3);
            }
        }
        return new String[]{uuid, content};
    }

    @Override
    protected void remove(String site, String uuid, String module, String fileName) {
        // Unlike the other handlers, removal from the database does not first check that a record
        // exists.
        moduleBO.remove(uuid);
        super.remove(site, uuid, module, fileName);
    }

    @Override
    public void pictureLoad(String site, String id, String name) {
        // The image file is the logo folder for this site and module id, joined with the given
        // name.
        String folder = buildLogoPath(site, id);
        resourceBO.loadByFolderID(site, folder, name, new File(folder, name));
    }

    private ModuleDataModel json2Model(String site, String module, String content) {
        JSONObject json = JSONObject.fromObject(content);
        // A missing or empty "logo" is filled with the first name from getLogoName. The JSON then
        // goes through versionUpdate and is mapped to the model.
        boolean iconsFound = json.has("logo");
        if (iconsFound) {
            iconsFound = StringUtils.hasLength(json.getString("logo"));
        }
        if (!iconsFound) {
            String[] logoName = getLogoName(site, module);
            json.element("logo", logoName[0]);
        }
        versionUpdate(module, json);
        return JSONUtils.toObject(json.toString(), ModuleDataModel.class);
    }
}
