/*
 * Stores widget templates in a NoSQL widget store and falls back to the base class's
 * resource-based deployment where nothing is stored. The listing query keys each entry with a
 * marker that the template update later reads back: "[0]" marks a stored record whose template
 * must be resolved, and "[1]" marks a resource-built entry that still has to be added to the
 * store. load keeps the theme of the last loaded record as the plugin, which is instance state,
 * and update reads it as the theme of records it creates. remove clears the stored record and its
 * page relations before the base class removes resources.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.PageWidgetBO;
import com.inet.xportal.nosql.web.bo.WidgetBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.XParamUtils;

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
 * The NoSQL implementation of {@link DefaultWidgetDeployHandler} to enabled
 * custom file import and export. Simplify the custom model deployer implements.
 */
public class NoSQLWidgetDeployHandler extends DefaultWidgetDeployHandler {

    private final WidgetBO widgetBO = WebContext.INSTANCE.cache().getBean(WidgetBO.class);

    private final PageWidgetBO relBO = WebContext.INSTANCE.cache().getBean(PageWidgetBO.class);

    @Override
    public TWPDataModel load(String prefix, String module) {
        // The plugin is reset first so a theme from an earlier load never carries over; an empty
        // theme or "ALL" leaves it blank.
        setPlugin("");
        TWPDataModel model = widgetBO.load(prefix, module);
        if (model != null && StringUtils.hasLength(model.getTheme()) && !"ALL".equalsIgnoreCase(model.getTheme())) {
            setPlugin(model.getTheme());
        }
        return model;
    }

    protected List<String> relationship(String uuid) {
        return relBO.pages(uuid);
    }

    /**
     * Passes the caller's map to the widget store, which does the filtering.
     */
    protected void filterNewFiles(String prefix, String module, Map<String, String> files) {
        widgetBO.newFilesQuery(prefix, module, files);
    }

    /**
     * Picks the narrowest store query: module and theme both set use both, module alone queries by
     * category, and anything else queries by prefix only. A theme given without a module is
     * ignored.
     */
    public Object query(String prefix, Map<String, Object> params) {
        String category = XParamUtils.getString("module", params);
        String theme = XParamUtils.getString("theme", params);
        if (StringUtils.hasLength(category)) {
            if (StringUtils.hasLength(theme)) {
                return widgetBO.query(prefix, category, theme, params, true);
            } else {
                return widgetBO.query(prefix, category, params, true);
            }
        }
        return widgetBO.query(prefix, params, true);

    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String[]> query(ServletContext context, String prefix, String category, boolean simple) {
        logger.debug("Query widget from database..");
        // An unknown site yields null before the store is queried.
        SiteDTO site = SiteManager.INSTANCE.cache().getItem(prefix);
        if (site == null) {
            return null;
        }
        SearchDTO widgets = widgetBO.query(getModules(), true);
        Map<String, String[]> nodeMap = new HashMap<String, String[]>();
        // With no stored widgets, every base-class entry is re-keyed with "[1]", so "abc" becomes
        // "[1]abc" and a later update adds it to the store as a new record.
        if (widgets == null || widgets.getTotal() <= 0) {
            Map<String, String[]> all = super.query(context, prefix, category, simple);
            if (!CollectionUtils.isEmpty(all)) {
                for (String key : all.keySet()) {
                    nodeMap.put("[1]" + key, all.get(key));
                }
            }
            return nodeMap;
        }
        logger.debug("Add more from default resource module..");
        List<String> parsed = new ArrayList<String>();
        for (TWPDataModel model : (List<TWPDataModel>) widgets.getItems()) {
            // Records of the "_##" module are kept only when they belong to the requested site.
            if ("_##".equals(model.getModule()) && !model.getSite().equals(prefix)) {
                continue;
            }
            // Simple listings use the bare uuid and no template. Full listings prefix "[0]" and
            // carry the requested marker so that update resolves the real template from the store.
            if (simple) {
                nodeMap.put(model.getUuid(), new String[] { model.getModule(), model.getName(), null });
            } else {
                nodeMap.put("[0]" + model.getUuid(),
                        new String[] { model.getModule(), model.getName(), "INETCLOUD-REQUESTED" });
            }
            // Records which modules already came from the store, each module once, so the loop
            // below builds only the missing ones.
            if (!parsed.contains(model.getModule())) {
                parsed.add(model.getModule());
            }
        }
        // With a file server or local static resources, the "_##" module is always rebuilt from
        // resources, even when stored records exist.
        if (ConfigureLoader.INSTANCE.fileserver() || localStatic()) {
            parsed.remove("_##");
        }
        for (String tmpModule : (List<String>) (List) getModules()) {
            if (!parsed.contains(tmpModule)) {
                logger.debug("Build widget from {}", tmpModule);
                buildResource(context, prefix, simple, tmpModule, nodeMap, "[1]");
            }
        }
        return nodeMap;
    }

    @Override
    protected String[] update(ServletContext context, String uuid, String prefix, String module, String name,
            String template) {
        // New records get version 1 unless the base class supplied the template, in which case 0
        // is used.
        int version = 1;
        // Only a requested-marker template with a uuid needs resolving; other templates pass
        // straight to the store logic below.
        if ("INETCLOUD-REQUESTED".equals(template) && StringUtils.hasLength(uuid)) {

            // For "[0]abc" the record "abc" is loaded. Its stored template is used unless
            // updateEnabled accepts its version and modified time, and then zip content replaces
            // it.
            if (uuid.startsWith("[0]")) {
                TWPDataModel model = load(prefix, uuid.substring(3));
                if (model != null) {
                    template = model.getTemplate();
                    if (updateEnabled(module, model.getVersion(), model.getModified())) {
                        logger.debug("Load widget {} and update.", model.getName());
                        StringWriter writer = new StringWriter();
                        try {
                            loadZipContent(writer, context, prefix, module, name);
                            String content = writer.toString();
                            // Empty zip content keeps the stored template unchanged; a failure is
                            // logged and also keeps it.
                            if (StringUtils.hasLength(content)) {
                                template = content;
                                model.setTemplate(template);
                                model.setModified(getModified(module));
                                widgetBO.update(model.getUuid(), model);
                            }
                        } catch (Throwable e) {
                            logger.warn("Widget {} save fail.", name, e);
                        } finally {
                            IOUtils.closeQuietly(writer);
                        }
                    }
                } else {
                    // A missing record gives an empty template, and the "[0]" return below still
                    // strips the prefix.
                    template = "";
                }
            } else {
                if (StringUtils.hasLength(template)) {
                    // If the base update returns at least two values, the second is the template.
                    // The uuid is cleared so the block below adds it as a new record.
                    String[] values = super.update(context, uuid, prefix, module, name, template);
                    if (values != null && values.length > 1) {
                        template = values[1];
                        version = 0;
                        uuid = "";
                    }
                }
            }
            // The marker itself is never handed back as a template.
            if ("INETCLOUD-REQUESTED".equals(template)) {
                template = "";
            }
        }
        // Ids marked "[0]" are returned without the prefix and with no further store write.
        if (StringUtils.hasLength(uuid) && uuid.startsWith("[0]")) {
            return new String[] { uuid.substring(3), template };
        }

        // Empty or "[1]" ids create a record with the current plugin as theme. The stored id and
        // template are returned when addLoad yields a bean, otherwise the incoming values are.
        if (!StringUtils.hasLength(uuid) || uuid.startsWith("[1]")) {
            TWPDataModel model = new TWPDataModel();
            model.setSite(prefix);
            model.setModule(module);
            model.setName(name);
            model.setTemplate(template);
            model.setTheme(getPlugin());
            model.setVersion(version);
            model.setModified(getModified(module));
            TWPDataModel dataBean = widgetBO.addLoad(model);
            if (dataBean != null) {
                uuid = dataBean.getUuid();
                template = dataBean.getTemplate();
            }
        } else {
            // For a plain stored id the template is written only when non-empty.
            if (StringUtils.hasLength(template)) {
                widgetBO.update(prefix, uuid, template);
            }
        }
        return new String[] { uuid, template };
    }

    @Override
    protected void remove(String prefix, String uuid, String category, String name) {
        // Store deletions happen only when the record exists, but the base removal always runs.
        if (load(prefix, uuid) != null) {
            widgetBO.remove(prefix, uuid);
            relBO.removeByWidget(uuid);
        }
        super.remove(prefix, uuid, category, name);
    }
}
