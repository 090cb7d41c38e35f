/*
 * Serves message resource bundles from a database store, using the same key scheme as the LESS
 * handler. query lists "[0]" keys for stored records and "[1]" keys for file-system entries, and
 * update uses that prefix to refresh, overwrite or insert. Text that comes from files or requests
 * is passed through MessageUtil.ascii2native before it is stored, and records refreshed from a zip
 * are also handed to messageParse. contentLoad prefers text built from message keys and falls back
 * to the parent.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.ResourceMessageBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.impl.MessageDeployHandler;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.MessageUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class NoSQLMessageDeployHandler extends MessageDeployHandler {

    /**
     * Protected, so subclasses share the same database access.
     */
    protected final ResourceMessageBO messageBO = WebContext.INSTANCE.cache().getBean(ResourceMessageBO.class);

    /**
     * Unlike the LESS handler, the lookup is by uuid alone and site is ignored. The plugin is
     * reset to empty, then set from the record's theme unless that theme is empty or "all".
     */
    @Override
    public TWPDataModel load(String site, String uuid) {
        //load from database
        setPlugin("");
        TWPDataModel model = messageBO.load(uuid);
        //for resourceMessage supported plugin.
        if (model != null && StringUtils.hasLength(model.getTheme()) && !"all".equalsIgnoreCase(model.getTheme())) {
            setPlugin(model.getTheme());
        }
        return model;
    }

    protected void filterNewFiles(String site, String module, Map<String, String> filteredFiles) {
        messageBO.newFilesQuery(site, module, filteredFiles);
    }

    protected void contentBuilder(String site, String module) {
        // Builds bundle text from every module name in the shared cache for this module. Non-empty
        // text is installed under "icloudplatform-message"; empty text installs nothing.
        String content = messageBO.getMsgkeyBO().resourceBuilder(WebContext.INSTANCE.cache().getModules(), module);
        if (StringUtils.hasLength(content)) {
            resourceInstall(site, "icloudplatform-message", content, module);
        }
    }

    @Override
    public String contentLoad(String module, String code) {
        // Text built from message keys wins; the parent's content is used only when that text is
        // null or empty.
        String content = messageBO.getMsgkeyBO().resourceBuilder(module, code);
        if (StringUtils.hasLength(content)) {
            return content;
        } else {
            return super.contentLoad(module, code);
        }
    }

    @Override
    public Map<String, String[]> query(ServletContext servletContext, String site, String locale, boolean lazyLoad) {
        logger.debug("Query resources from database..");
        SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(site);
        if (siteDTO == null) {
            return null;
        }
        Map<String, String[]> resultSet = new HashMap<>();
        // A module with at least one stored record is served only from the database, and modules
        // with none are built from resources under "[1]". Unlike the LESS handler, no record is
        // skipped by site.
        SearchDTO sdto = messageBO.query(getModules(), false);
        if (sdto != null && sdto.getTotal() > 0) {
            logger.debug("Add more from default resource module..");
            final List<String> filteredSource = new ArrayList<>();
            for (TWPDataModel item : (List<TWPDataModel>) sdto.getItems()) {
                // Lazy keys are bare uuids with no content. Eager keys get "[0]" plus the
                // INETCLOUD-REQUESTED marker for update to resolve.
                if (lazyLoad) {
                    resultSet.put(item.getUuid(), new String[]{item.getModule(), item.getName(), null});
                } else {
                    resultSet.put("[0]" + item.getUuid(), new String[]{item.getModule(), item.getName(), "INETCLOUD-REQUESTED"});
                }
                if (!filteredSource.contains(item.getModule())) {
                    filteredSource.add(item.getModule());
                }
            }
            for (String mod : getModules()) {
                if (!filteredSource.contains(mod)) {
                    logger.debug("Build resource from {}", mod);
                    buildResource(servletContext, site, lazyLoad, mod, resultSet, "[1]");
                }
            }
        } else {
            // With no stored records, every key from the parent's listing is prefixed "[1]".
            Map<String, String[]> filesystemSet = super.query(servletContext, site, locale, lazyLoad);
            if (!CollectionUtils.isEmpty(filesystemSet)) {
                for (String key : filesystemSet.keySet()) {
                    resultSet.put("[1]" + key, filesystemSet.get(key));
                }
            }
        }
        return resultSet;
    }

    @Override
    protected String[] update(ServletContext servletContext, String uuid, String site, String module, String less, String content) {
        logger.debug("Update resource {} ", uuid);
        int version = 1;
        if ("INETCLOUD-REQUESTED".equals(content) && StringUtils.hasLength(uuid)) {
            logger.debug("Load resource from {} ", module);
            // A stored record's template is returned as it is unless updateEnabled says the module
            // is newer. In that case the zip text is converted to native characters, saved with
            // the module's modified time and reparsed. A missing record yields empty content.
            if (uuid.startsWith("[0]")) {
                TWPDataModel model = load(site, uuid.substring(3));
                if (model != null) {
                    content = model.getTemplate();
                    if (updateEnabled(module, model.getVersion(), model.getModified())) {
                        StringWriter sw = new StringWriter();
                        try {
                            loadZipContent(sw, servletContext, site, module, less);
                            String result = sw.toString();
                            if (StringUtils.hasLength(result)) {
                                content = MessageUtil.ascii2native(result);
                                model.setTemplate(content);
                                model.setModified(getModified(module));
                                messageBO.update(model.getUuid(), model);
                                messageBO.messageParse(model, false);
                            }
                        } catch (Throwable t) {
                            logger.warn("Message {} is loaded fail: {}", less, t);
                        } finally {
                            IOUtils.closeQuietly(sw);
                        }
                    }
                } else {
                    content = "";
                }
            } else if (StringUtils.hasLength(content)) {
                // For other keys the parent resolves the marker. A changeset's second element
                // becomes the content, and the uuid is cleared so that a new record with version 0
                // is added.
                String[] changeset = super.update(servletContext, uuid, site, module, less, content);
                if (changeset != null && changeset.length > 1) {
                    content = changeset[1];
                    uuid = "";
                    version = 0;
                }
            }
            if ("INETCLOUD-REQUESTED".equals(content)) {
                content = "";
            }
        }
        // "[0]" keys return the bare id without any further write.
        if (StringUtils.hasLength(uuid) && uuid.startsWith("[0]")) {
            return new String[]{uuid.substring(3), content};
        }
        logger.debug("Add/Update resource to database...");
        // A plain uuid overwrites the stored content after conversion, and only when the content
        // is non-empty. An empty or "[1]" uuid inserts a new record, and its generated id is
        // returned without a prefix.
        if (StringUtils.hasLength(uuid) && !uuid.startsWith("[1]")) {
            if (StringUtils.hasLength(content)) {
                content = MessageUtil.ascii2native(content);
                messageBO.update(uuid, content);
            }
        } else {
            TWPDataModel model = addItem(module, less, content, version);
            uuid = model.getUuid();
            content = model.getTemplate();
        }
        return new String[]{uuid, content};
    }

    @Override
    protected void remove(String site, String uuid, String module, String fileName) {
        // The database record is removed only if it exists, but the parent remove runs in every
        // case.
        if (load(site, uuid) != null) {
            messageBO.remove(uuid);
        }
        super.remove(site, uuid, module, fileName);
    }

    /**
     * No site is set on the record. The template is converted before insert, and the id returned
     * by add is written back into the model.
     */
    private TWPDataModel addItem(String module, String less, String content, int version) {
        TWPDataModel model = new TWPDataModel();
        model.setModule(module);
        model.setName(less);
        model.setVersion(version);
        model.setModified(getModified(module));
        model.setTemplate(MessageUtil.ascii2native(content));
        model.setUuid(messageBO.add(model));
        return model;
    }
}
