/*
 * Stores page templates as TWP records through TemplateBO, and serves them to the template deploy
 * steps of the base class. The query method lists stored records and tags their keys "[0]", and it
 * builds from files, with a "[1]" tag, each module that has no stored records. When the store
 * holds no templates at all, it falls back to the file listing of the base class. The update
 * method then resolves each tagged key into stored content, and it refreshes that content from a
 * module zip, updates it in place, or creates a record.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.TemplateBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.impl.DefaultTemplateDeployHandler;
import com.inet.xportal.web.model.TWPDataModel;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * NoSQL handler
 */
public class NoSQLTemplateDeployHandler extends DefaultTemplateDeployHandler {

    /**
     * Resolved once, when the handler is constructed, so the bean must already be in the web
     * context cache.
     */
    private final TemplateBO templateBO = WebContext.INSTANCE.cache().getBean(TemplateBO.class);

    @Override
    public TWPDataModel load(String site, String remoteId) {
        return templateBO.load(site, remoteId);
    }

    protected void filterNewFiles(String site, String module, Map<String, String> files){
        templateBO.newFilesQuery(site, module, files);
    }

    @Override
    public Map<String, String[]> query(ServletContext context, String site, String prefix, boolean plainKey) {
        logger.debug("Query theme from database..");
        SiteDTO siteItem = SiteManager.INSTANCE.cache().getItem(site);
        // Returns null when query on the site handler has not registered the site yet.
        if (siteItem == null){
            return null;
        }

        // Loads every stored template of the configured modules; the second argument is passed
        // through to TemplateBO unchanged.
        SearchDTO searchDTO = templateBO.query(getModules(), true);

        Map<String, String[]> itemMap = new HashMap<String, String[]>();

        if (searchDTO != null && searchDTO.getTotal() > 0){
            logger.debug("Add more from default resource module..");
            List<String> remoteModules = new ArrayList<String>();

            for (TWPDataModel tpl : (List<TWPDataModel>) searchDTO.getItems()){
                // With plain keys the raw uuid is used with no marker; otherwise the key is tagged
                // "[0]" and the third slot holds the marker that update looks for.
                if (plainKey) {
                    itemMap.put(tpl.getUuid(), new String[]{tpl.getModule(), tpl.getName(), null});
                }else {
                    itemMap.put("[0]" + tpl.getUuid(), new String[]{tpl.getModule(), tpl.getName(), "INETCLOUD-REQUESTED"});
                }
                if (!remoteModules.contains(tpl.getModule())) {
                    remoteModules.add(tpl.getModule());
                }
            }

            // Modules with no stored templates are built from their resources, with keys tagged
            // "[1]" so that update creates their records.
            for (String module: getModules()){
                if (!remoteModules.contains(module)){
                    logger.debug("Build theme from {}", module);
                    buildResource(context, site, plainKey, module, itemMap, "[1]");
                }
            }

        }else {
            Map<String, String[]> fileMap = super.query(context, site, prefix, plainKey);
            if (!CollectionUtils.isEmpty(fileMap)){
                for (String fk : fileMap.keySet()) {
                    // Every key from the file listing is tagged "[1]", because none of these
                    // entries has a record yet.
                    itemMap.put("[1]" + fk, fileMap.get(fk));
                }
            }
        }

        return itemMap;
    }

    @Override
    protected String[] update(ServletContext context, String uuid, String plugin, String defaultPlugin, String path, String theme) {
        // New records get version 1 unless their content came from the base update, which sets
        // this to 0.
        int locked = 1;
        if ("INETCLOUD-REQUESTED".equals(theme) && StringUtils.hasLength(uuid)) {
            // For a stored record, its saved template is used, and it is reloaded from the module
            // zip only when updateEnabled accepts the record's version and modified time for that
            // module.
            if (uuid.startsWith("[0]")) {
                TWPDataModel twpModel = load(plugin, uuid.substring(3));
                if (twpModel != null){
                    theme = twpModel.getTemplate();
                }else{
                    theme = "";
                }
                if (twpModel != null && updateEnabled(defaultPlugin, twpModel.getVersion(), twpModel.getModified())) {
                    StringWriter writer = new StringWriter();
                    try {
                        loadZipContent(writer, context, plugin, defaultPlugin, path);
                        String content = writer.toString();
                        // An empty zip read leaves the stored content and its modified time
                        // untouched.
                        if (StringUtils.hasLength(content)) {
                            theme = content;
                            twpModel.setTemplate(theme);
                            twpModel.setModified(getModified(defaultPlugin));
                            templateBO.update(twpModel.getUuid(), twpModel);
                        }
                    } catch (Throwable t) {
                        logger.warn("Template {} is saved fail.", path, t);
                    } finally {
                        IOUtils.closeQuietly(writer);
                    }
                }
            } else {
                if (StringUtils.hasLength(theme)) {
                    // A key without a "[0]" tag is resolved by the base class; when it returns at
                    // least two values, its content is used, and the uuid is cleared so that a new
                    // record with version 0 is created below.
                    String[] update = super.update(context, uuid, plugin, defaultPlugin, path, theme);
                    if (update != null && update.length > 1){
                        theme = update[1];
                        uuid = "";
                        locked = 0;
                    }
                }
            }
            // The marker itself is never stored as content.
            if ("INETCLOUD-REQUESTED".equals(theme)) {
                theme = "";
            }
        }
        // Stored records return their bare uuid; untagged uuids get their content updated only if
        // it is non-empty; and empty or "[1]" keys create a new record from the site, module, path
        // and content.
        if (StringUtils.hasLength(uuid) && uuid.startsWith("[0]")) {
            return new String[]{uuid.substring(3), theme};
        } else if (StringUtils.hasLength(uuid) && !uuid.startsWith("[1]")) {
            if (StringUtils.hasLength(theme)) {
                templateBO.update(plugin, uuid, theme);
            }
        } else {
            TWPDataModel twpModel = new TWPDataModel();
            twpModel.setSite(plugin);
            twpModel.setModule(defaultPlugin);
            twpModel.setName(path);
            twpModel.setTemplate(theme);
            twpModel.setVersion(locked);
            twpModel.setModified(getModified(defaultPlugin));
            twpModel = templateBO.addLoad(twpModel);
            // If addLoad returns null, the input uuid and content are returned as they are.
            if (twpModel != null) {
                uuid = twpModel.getUuid();
                theme = twpModel.getTemplate();
            }
        }

        return new String[]{uuid, theme};
    }


}
