/*
 * Stores CMS page and widget templates in the "cms-design-template" collection, where a template
 * is identified by its theme plus its name. Saving is an upsert: add looks for an existing record
 * with the same theme and name and overwrites it, or inserts a new one. The read methods build
 * equality filters on theme, type and name, and return whole records, distinct "areas" values or
 * merged areax maps. removeByTheme evicts each record from the widget or page cache before
 * deleting the theme's records, and init creates indexes that match these filter combinations.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("CMSDesignTemplateBO")
public class CMSTemplateBO extends MagicContentBO<CMSTemplate> implements BeanInitiateInvoke {
    @Inject
    protected CMSTemplateBO(@ContentContext(context = "CloudSphere") MagicContentBF bf) {
        super(bf, "cms-design-template");
    }

    /**
     * Upsert keyed on theme plus name: a second add of theme "blue", name "home" updates the first
     * record and returns its uuid rather than creating a duplicate.
     */
    public String add(CMSTemplate model) throws WebOSBOException {
        CMSTemplate template = loadByName(model.getTheme(), model.getName());
        if (template == null) {
            return super.add(model);
        } else {
            // The stored uuid of the match is the update target, so any uuid already set on the
            // model is not used to choose the record.
            super.update(template.getUuid(), model);
            return template.getUuid();
        }
    }

    public CMSTemplate loadByName(String theme, String name) throws WebOSBOException {
        // Both conditions are chained on one query, so they combine as name AND theme; add treats
        // a null result as no match.
        Query query = (Query) ((Query) new QueryImpl().field("name").equal(name)).
                field("theme").equal(theme);
        return load((QueryImpl) query);
    }


    public boolean exists(String theme, String name) throws WebOSBOException {
        Query query = (Query) ((Query) new QueryImpl().field("name").equal(name)).field("theme").equal(theme);
        long total = count((QueryImpl) query);
        return (total > 0);
    }


    // Query all page module in a theme
    public SearchDTO<CMSTemplate> pageOfTheme(String theme) throws WebOSBOException {
        return pageOfTheme(theme, true);
    }

    // Query all page module in a theme
    public SearchDTO<CMSTemplate> pageOfTheme(String theme, boolean includeContent) throws WebOSBOException {
        Query query = (Query) ((Query) new QueryImpl().
                field("type").equal("page")).
                field("theme").equal(theme);
        // With includeContent false, the heavy content, attributes and styles fields are left out,
        // so callers get lighter page listings.
        if (!includeContent) {
            query.retrievedFields(false, "content", "attributes", "styles");
        }
        return query((QueryImpl) query);
    }

    public List<String> queryAreas() throws WebOSBOException {
        // Without a theme filter, this collects distinct area names over the pages of every theme.
        Query query = (Query) new QueryImpl().
                field("type").equal("page");
        return super.distinct("areas", (QueryImpl) query);
    }

    public List<String> queryAreas(String theme) throws WebOSBOException {
        Query query = (Query) ((Query) new QueryImpl().
                field("type").equal("page")).
                field("theme").equal(theme);
        return super.distinct("areas", (QueryImpl) query);
    }

    public Map<String, String> customAreas(String theme) throws WebOSBOException {
        Query query = (Query) ((Query) new QueryImpl().
                field("type").equal("page")).
                field("theme").equal(theme);
        Map<String, String> areax = new HashMap<>();
        // Only records of type "page" contribute; widget records are ignored here.
        SearchDTO<CMSTemplate> search = super.query((QueryImpl) query);
        if (search != null && search.getTotal() > 0) {
            for (CMSTemplate item : search.getItems()) {
                if (!CollectionUtils.isEmpty(item.getAreax())) {
                    // putAll overwrites duplicate keys, so when two pages define the same area the
                    // value from the later item in the result wins; the map stays empty when no
                    // page matches.
                    areax.putAll(item.getAreax());
                }
            }
        }
        return areax;
    }

    public List<String> queryAreas(String theme, String name) throws WebOSBOException {
        Query query = (Query) ((Query) ((Query) new QueryImpl().
                field("type").equal("page")).
                field("theme").equal(theme)).
                field("name").equal(name);
        return super.distinct("areas", (QueryImpl) query);
    }


    public SearchDTO<CMSTemplate> queryByTheme(String theme, String type) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("theme").equal(theme);
        // A null or empty type leaves the filter off and returns every record of the theme.
        if (StringUtils.hasLength(type)) {
            query.field("type").equal(type);
        }
        return query((QueryImpl) query);
    }

    public void removeByTheme(String theme) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("theme").equal(theme);
        SearchDTO<CMSTemplate> search = super.query((QueryImpl) query);
        if (search != null && search.getTotal() > 0) {
            for (CMSTemplate item : search.getItems()) {
                // Widgets live in the widget cache and every other type in the page cache, so each
                // uuid is evicted from the cache that holds it.
                if ("widget".equalsIgnoreCase(item.getType())) {
                    // remove item cache
                    WidgetManager.INSTANCE.cache(true).removeItem(item.getUuid());
                } else {
                    // remove item cache
                    PageManager.INSTANCE.cache(true).removeItem(item.getUuid());
                }
            }
        }
        // Reuses the same theme filter, so the records whose cache entries were just evicted are
        // the ones deleted.
        super.remove((QueryImpl) query);
    }

    @Override
    protected Class<CMSTemplate> getClassConvetor() {
        return CMSTemplate.class;
    }


    @Override
    public void init() {
        // Each index matches a field combination used by the filters in this class.
        this.ensureIndex("theme");
        this.ensureIndex("type");
        this.ensureIndex("type,areas");
        this.ensureIndex("theme,type");
        this.ensureIndex("theme,type,areas");
        this.ensureIndex("theme,name");
        this.ensureIndex("theme,name,areas");
        this.ensureIndex("theme,type,name");
        this.ensureIndex("theme,type,name,areas");
    }
}
