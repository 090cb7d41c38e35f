/*
 * Serves LESS stylesheet resources from a database store and falls back to the parent handler's
 * file-based listing when the store holds nothing for the configured modules. query builds a map
 * from keys to [module, name, content] triples: a "[0]" prefix marks a stored record and a "[1]"
 * prefix marks a file-system entry. update receives those keys back and uses the prefix to decide
 * whether to return a stored template, overwrite a record or insert a new one. The
 * "INETCLOUD-REQUESTED" marker stands for content that still has to be fetched.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.LessBO;
import com.inet.xportal.nosql.web.bo.StaticVersionBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.FileDeployer;
import com.inet.xportal.web.deployer.impl.DefaultLessDeployHandler;
import com.inet.xportal.web.model.TWPDataModel;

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

public class NoSQLLessDeployHandler extends DefaultLessDeployHandler {

    /**
     * Looked up once per handler instance from the web context's bean cache; every database read
     * and write in this class goes through it.
     */
    private final LessBO lessBO = WebContext.INSTANCE.cache().getBean(LessBO.class);

    /**
     * Returns the stored record, or null when none matches. The plugin is reset to empty first, so
     * a theme from an earlier load does not carry over. A theme of "all" (in any case) or an empty
     * theme leaves it empty, while a theme "dark" sets plugin "dark".
     */
    public Object load(String site, String uuid) {
        //load from database
        setPlugin("");
        TWPDataModel model = lessBO.load(site, uuid);
        //theme specific plugin.
        if (model != null && StringUtils.hasLength(model.getTheme()) && !"all".equalsIgnoreCase(model.getTheme())) {
            setPlugin(model.getTheme());
        }
        return model;
    }

    public List<String> localModules() {
        // Filters the parent's module list through the business object's excluseModules.
        return lessBO.excluseModules(getModules());
    }

    public void localStaticBuilder(String site, String module) {
        // Output is regenerated only when local static content is on and the static version store
        // reports that this module needs reloading. Each stored LESS record of the module is then
        // written out through FileDeployer, using its uuid and template.
        if (localStatic()
                && WebContext.INSTANCE.cache().getBean(StaticVersionBO.class).reloadStaticContent(module)) {
            SearchDTO dto = lessBO.query(Arrays.asList(module), false);
            if (dto != null && dto.getTotal() > 0) {
                for (TWPDataModel item : (List<TWPDataModel>) dto.getItems()) {
                    FileDeployer.less(site, module, item.getUuid(), item.getTemplate());
                }
            }
        }
    }

    protected void filterNewFiles(String site, String module, Map<String, String> filteredFiles) {
        // Delegates to the database query, which fills filteredFiles in place.
        lessBO.newFilesQuery(site, module, filteredFiles);
    }

    @Override
    public Map<String, String[]> query(ServletContext servletContext, String site, String locale, boolean lazyLoad) {
        logger.debug("Query less from database..");
        // An unknown site yields null rather than an empty map, so callers must handle both.
        SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(site);
        if (siteDTO == null) {
            return null;
        }
        // Stored records take priority per module. Any module with at least one record is served
        // only from the database, and only modules without records are built from resources under
        // the "[1]" prefix.
        SearchDTO sdto = lessBO.query(getModules(), true);
        Map<String, String[]> resultSet = new HashMap<>();
        if (sdto != null && sdto.getTotal() > 0) {
            logger.debug("Add more from default resource module..");
            List<String> filteredSource = new ArrayList<>();
            for (TWPDataModel item : (List<TWPDataModel>) sdto.getItems()) {
                //surpass _## site.
                if ("_##".equals(item.getModule())
                        && !item.getSite().equals(site)) {
                    continue;
                }
                // In lazy mode the bare uuid is the key and the content slot is null. Otherwise
                // the key carries "[0]" and the content slot holds the marker, which update later
                // swaps for the real template.
                if (lazyLoad) {
                    resultSet.put(item.getUuid(), new String[]{item.getModule(), item.getName(), null});
                } else {
                    resultSet.put("[0]" + item.getUuid(), new String[]{item.getModule(), item.getName(), "INETCLOUD-REQUESTED"});
                }
                if (!filteredSource.contains(item.getModule())) {
                    filteredSource.add(item.getModule());
                }
            }
            //from fileserver
            if (ConfigureLoader.INSTANCE.fileserver() || localStatic()) {
                // Dropping "_##" from the seen list makes the loop below build that module from
                // resources as well, even when records for it exist.
                filteredSource.remove("_##");
            }
            for (String mod : getModules()) {
                if (!filteredSource.contains(mod)) {
                    logger.debug("Build less from {}", mod);
                    buildResource(servletContext, site, lazyLoad, mod, resultSet, "[1]");
                }
            }
        } else {
            // With no stored records at all, every key from the parent's listing gets the "[1]"
            // prefix, so update treats each one as not yet stored.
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
        // New records get version 1 unless a parent changeset sets it to 0.
        int version = 1;
        if ("INETCLOUD-REQUESTED".equals(content) && StringUtils.hasLength(uuid)) {
            // A "[0]" key with the marker asks for the stored template. If updateEnabled reports
            // the module as newer than the record, the template is reloaded from the module's zip
            // and saved with the module's modified time. A failed reload is only logged, and the
            // stored template is kept.
            if (uuid.startsWith("[0]")) {
                TWPDataModel model = (TWPDataModel) load(site, uuid.substring(3));
                if (model != null) {
                    content = model.getTemplate();
                    version = model.getVersion();
                }
                if (model != null && updateEnabled(module, model.getVersion(), model.getModified())) {
                    StringWriter sw = new StringWriter();
                    try {
                        loadZipContent(sw, servletContext, site, module, less);
                        String result = sw.toString();
                        if (StringUtils.hasLength(result)) {
                            content = result;
                            model.setTemplate(content);
                            model.setModified(getModified(module));
                            lessBO.update(model.getUuid(), model);
                        }
                    } catch (Throwable t) {
                        logger.warn("File {} in " + module + " module fail: {}", less, t);
                    } finally {
                        IOUtils.closeQuietly(sw);
                    }
                }
            } else if (StringUtils.hasLength(content)) {
                // For any other key the parent update resolves the marker. When it returns a
                // changeset, the changeset's second element becomes the content and the uuid is
                // cleared, so a new record with version 0 is inserted below.
                String[] changeset = super.update(servletContext, uuid, site, module, less, content);
                if (changeset != null && changeset.length > 1) {
                    content = changeset[1];
                    uuid = "";
                    version = 0;
                }
            }
            // A marker that could not be resolved becomes empty content instead of being stored.
            if ("INETCLOUD-REQUESTED".equals(content)) {
                content = "";
            }
        }
        // A "[0]" key such as "[0]abc" returns {"abc", content} without writing again. A plain
        // non-empty uuid overwrites that record when the content is non-empty. An empty or "[1]"
        // uuid inserts a new record.
        if (StringUtils.hasLength(uuid) && uuid.startsWith("[0]")) {
            return new String[]{uuid.substring(3), content};
        } else if (StringUtils.hasLength(uuid) && !uuid.startsWith("[1]")) {
            if (StringUtils.hasLength(content)) {
                lessBO.update(site, uuid, content);
            }
        } else {
            TWPDataModel model = addItem(site, module, less, content, version);
            // If the insert returns null, the incoming uuid and content are returned unchanged.
            if (model != null) {
                uuid = model.getUuid();
                content = model.getTemplate();
            }
        }

        // Cuts a three-character prefix, so "[1]x" becomes "x".
        if (StringUtils.hasLength(uuid) && uuid.startsWith("[")) {
            return new String[]{uuid.substring(3), content};
        }

        return new String[]{uuid, content};
    }

    @Override
    protected void remove(String site, String uuid, String module, String fileName) {
        // Nothing is removed, either from the database or through the parent, unless a record
        // exists for this site and uuid.
        if (lessBO.load(site, uuid) != null) {
            lessBO.remove(site, uuid);
            super.remove(site, uuid, module, fileName);
        }
    }

    /**
     * Builds a new record stamped with the module's modified time and returns whatever addLoad
     * gives back, which may be null.
     */
    private TWPDataModel addItem(String site, String module, String less, String content, int version) {
        TWPDataModel model = new TWPDataModel();
        model.setSite(site);
        model.setModule(module);
        model.setName(less);
        model.setTemplate(content);
        model.setVersion(version);
        model.setModified(getModified(module));
        return lessBO.addLoad(model);
    }
}
