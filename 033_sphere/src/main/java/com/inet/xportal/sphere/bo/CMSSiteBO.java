package com.inet.xportal.sphere.bo;

import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.PagePluginCustomBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Business object for the "cms-design-site" collection. Theme lookups filter on "themeName", but
 * loadByName, loadPublished and add use the separate "name" field.
 */
@Named("CMSDesignSiteBO")
public class CMSSiteBO extends MagicContentBO<CMSSite> implements BeanInitiateInvoke {
    @Inject
    @ContentContext(context = "CloudPairValue")
    private AbstractPairValueBO pairBO;
    @Inject
    private PagePluginCustomBO customBO;
    @Inject
    private CMSPluginInUsedBO usedBO;

    @Inject
    protected CMSSiteBO(@ContentContext(context = "CloudSphere") MagicContentBF bf) {
        super(bf, "cms-design-site");
    }

    public AbstractPairValueBO getPairBO() {
        return pairBO;
    }

    /**
     * List plugin used by theme name
     *
     * @param themeName theme name
     * @return an instance of List@String@
     */
    public List<String> pluginOfTheme(String themeName) {
        // themePublished drops the name filter when themeName is null or empty, so any published
        // theme may be used. If no published theme matches, the result is an empty list.
        CMSSite theme = themePublished(themeName);
        if (theme != null) {
            return pluginOfTheme(theme);
        }
        return new ArrayList<>();
    }

    /**
     * List plugin used by theme name
     *
     * @param theme the theme
     * @return an instance of List@String@
     */
    public List<String> pluginOfTheme(CMSSite theme) {
        // Plugins are gathered in order: page plugin mappings, then the theme's custom areas, then
        // package defaults. Each source removes the areas it covers, so package lookup only sees
        // areas with no explicit plugin. Duplicate plugin names are kept once.
        List<String> plugins = new ArrayList<>();
        CMSTemplateBO cmsTemplateBO = (CMSTemplateBO) WebContext.INSTANCE.cache().getBean(CMSTemplateBO.class);
        List<String> areas = cmsTemplateBO.queryAreas(theme.getThemeName());
        // If the theme's pages declare no areas, nothing is collected, even when the theme has
        // custom area mappings.
        if (!CollectionUtils.isEmpty(areas)) {
            CMSPageBO pageBO = (CMSPageBO) WebContext.INSTANCE.cache().getBean(CMSPageBO.class);
            Map<String, String> areaPlugin = pageBO.pluginCustom(theme.getUuid());
            if (!CollectionUtils.isEmpty(areaPlugin)) {
                for (String area : areaPlugin.keySet()) {
                    if (!plugins.contains(areaPlugin.get(area))) {
                        plugins.add(areaPlugin.get(area));
                    }
                    // Removing the area here keeps packageBO from adding a second plugin for an
                    // area already assigned.
                    areas.remove(area);
                }
            }
            if (!CollectionUtils.isEmpty(theme.getCustomArea())) {
                for (String area : theme.getCustomArea().keySet()) {
                    if (!plugins.contains(theme.getCustomArea().get(area))) {
                        plugins.add(theme.getCustomArea().get(area));
                    }
                    areas.remove(area);
                }
            }
            // Package defaults are looked up only for areas that no page or custom mapping
            // claimed.
            if (areas.size() > 0) {
                CMSPackageBO packageBO = (CMSPackageBO) WebContext.INSTANCE.cache().getBean(CMSPackageBO.class);
                List<String> dependenciesPlugins = packageBO.pluginAreaMap(areas);
                ListUtils.copy(dependenciesPlugins, plugins, true);
            }
        }
        return plugins;
    }

    /**
     * Remove all record of theme name
     *
     * @param theme the theme to remove
     */
    public void remove(CMSSite theme) {
        // Dependent records are removed by theme name before the site record itself is removed by
        // uuid.
        customBO.removeByTheme("SphereTilesContext", theme.getThemeName());
        usedBO.removeByTheme(theme.getThemeName());
        super.remove(theme.getUuid());
    }

    /**
     * Query unpublished item
     *
     * @return null or an instance of SearchDTO@CMSSite@
     * @throws WebOSBOException
     */
    public SearchDTO<CMSSite> queryUnPublished() throws WebOSBOException {
        // Matches every status other than PUBLISHED, including records with no status.
        Query query = (Query) new QueryImpl().field("status").notEqual(StatusType.PUBLISHED.name());
        return super.query((QueryImpl) query);
    }

    /**
     * Query theme by status
     *
     * @param checked the status
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSSite> query(StatusType checked) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("status").equal(checked.name());
        return super.query((QueryImpl) query);
    }

    /**
     * The category filter is added only when category is non-empty; otherwise this behaves like
     * query(checked).
     */
    public SearchDTO<CMSSite> query(StatusType checked, String category) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("status").equal(checked.name());
        if (StringUtils.hasLength(category)) {
            query.field("category").equal(category);
        }
        return super.query((QueryImpl) query);
    }

    /**
     * List all theme was published
     *
     * @return
     * @throws WebOSBOException
     */
    public List<String> publishedTheme() throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
        return super.distinct("themeName", (QueryImpl) query);
    }

    /**
     * Load theme by name
     *
     * @param themeName the name
     * @return null or an instance of CMSSite
     * @throws WebOSBOException
     */
    public CMSSite loadByName(String themeName) throws WebOSBOException {
        // Filters on "name", not "themeName".
        Query query = (Query) new QueryImpl().field("name").equal(themeName);
        return super.load((QueryImpl) query);
    }

    public CMSSite loadPublished(String themeName) throws WebOSBOException {
        Query query = (Query) ((Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name())).field("name").
                equal(themeName);
        return super.load((QueryImpl) query);
    }

    /**
     * Load a published theme
     *
     * @param themeName the theme name
     * @return null or an instance of CMSSite
     * @throws WebOSBOException
     */
    public CMSSite themePublished(String themeName) throws WebOSBOException {
        // With a null or empty themeName only the status filter applies, so one arbitrary
        // published theme is returned.
        Query query = (Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
        if (StringUtils.hasLength(themeName)) {
            query.field("themeName").equal(themeName);
        }
        return super.load((QueryImpl) query);
    }

    /**
     * Check theme existed
     *
     * @param themeName theme name
     * @return a boolean value
     * @throws WebOSBOException
     */
    public boolean existedTheme(String themeName) throws WebOSBOException {
        // Counts records of any status.
        Query query = (Query) new QueryImpl().field("themeName").equal(themeName);
        long total = super.count((QueryImpl) query);
        return (total > 0);
    }

    /**
     * Check existed for a theme name was published
     *
     * @param theme the theme
     * @return a boolean value
     * @throws WebOSBOException
     */
    public boolean existedPublishedTheme(String theme) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
        query.field("themeName").equal(theme);
        long total = super.count((QueryImpl) query);
        return (total > 0);
    }

    /**
     * Check theme inherited mode
     *
     * @param themeName the theme name
     * @return the inherit mode of the theme, 0 if no record
     */
    public int inheritMode(String themeName) throws WebOSBOException {
        // Returns 0 when no record exists. When several records share the name, the inherit value
        // comes from whichever one load returns.
        Query query = (Query) new QueryImpl().field("themeName").equal(themeName);
        CMSSite theme = super.load((QueryImpl) query);
        return theme != null ? theme.getInherit() : 0;
    }

    /**
     * Check data was existed published theme
     *
     * @param color the theme name
     * @return a boolean value
     * @throws WebOSBOException
     */
    public boolean existedPublished(String color) throws WebOSBOException {
        // Same check as existedPublishedTheme; the parameter is a theme name.
        Query query = (Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
        query.field("themeName").equal(color);
        long total = super.count((QueryImpl) query);
        return (total > 0);
    }

    /**
     * Check theme was published
     *
     * @return a boolean value
     * @throws WebOSBOException
     */
    public boolean existedPublished() throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
        long total = super.count((QueryImpl) query);
        return (total > 0);
    }

    /**
     * Returns the published theme flagged with indexDefault, as set by homepageDefault.
     */
    public CMSSite loadHomeIndex() throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
        query.field("indexDefault").equal(true);
        return super.load((QueryImpl) query);
    }

    /**
     * Query theme published
     *
     * @return return published theme, return null if not exist
     * @throws WebOSBOException
     */
    public SearchDTO<CMSSite> queryTheme() throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
        return super.query((QueryImpl) query);
    }

    //Clear all default theme
    public void clearDefaultIndex() throws WebOSBOException {
        // The empty query matches every record, so all themes lose the default flag.
        UpdateImpl update = (UpdateImpl) new UpdateImpl().set("indexDefault", false);
        super.update(update, new QueryImpl());
    }

    /**
     * Object theme want make it default
     *
     * @param project the project name
     * @param app     application name
     * @param theme   theme model
     */
    public void homepageDefault(String project, String app, CMSSite theme) {
        // Runs only when a theme section is configured or the project differs from the deployed
        // application.
        if (CMSDeployUtil.themeSection() != null || !CMSDeployUtil.application().equals(project)) {
            // clear current default theme
            clearDefaultIndex();

            String fileIndex = CMSDeployUtil.getPageIndex(theme.getPageIndex());
            if (StringUtils.hasLength(fileIndex)) {
                // Only a published theme becomes the home default. Otherwise the project/app home
                // default is emptied and the theme is not flagged.
                if (StatusType.PUBLISHED.name().equalsIgnoreCase(theme.getStatus())) {
                    pairBO.setHomeDefault(project, app, fileIndex);
                    theme.setIndexDefault(true);
                    update(theme.getUuid(), theme);
                } else {
                    pairBO.homeDefaultEmpty(project, app);
                }
            }
        }
    }

    /**
     * Object theme want make it default
     *
     * @param project the project name
     * @param theme   theme model
     */
    public void homepageApplication(String project, CMSSite theme) {
        // Same guard as homepageDefault. This writes one home entry per application key in
        // pageIndex and leaves the indexDefault flags unchanged.
        if (CMSDeployUtil.themeSection() != null || !CMSDeployUtil.application().equals(project)) {
            if (!CollectionUtils.isEmpty(theme.getPageIndex())) {
                if (StatusType.PUBLISHED.name().equalsIgnoreCase(theme.getStatus())) {
                    for (String app : theme.getPageIndex().keySet()) {
                        pairBO.setHomeDefault(project, theme.getThemeName(), app, theme.getPageIndex().get(app));
                    }
                } else {
                    for (String app : theme.getPageIndex().keySet()) {
                        pairBO.homeDefaultEmpty(project, theme.getThemeName(), app);
                    }
                }
            }
        }
    }

    @Override
    public String add(CMSSite theme) throws WebOSBOException {
        // Delegates to the base add with the "name" field, the same field that loadByName queries.
        return super.add(theme, "name");
    }

    @Override
    protected Class<CMSSite> getClassConvetor() {
        return CMSSite.class;
    }

    @Override
    public void init() {
        // These indexes back the status, category, indexDefault, name and themeName filters used
        // by the queries above.
        this.ensureIndex("name");
        this.ensureIndex("status");
        this.ensureIndex("status,index");
        this.ensureIndex("status,category");
        this.ensureIndex("status,indexDefault");
        this.ensureIndex("themeName");
        this.ensureIndex("themeName,status");
        this.ensureIndex("themeName,status,category");
    }
}
