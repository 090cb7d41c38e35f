/*
 * Stores design templates in the "cms-design-template" content collection through the inherited
 * content business object, where a template is identified by its theme and name. add works as an
 * upsert: it looks up a template with the same theme and name and overwrites that record rather
 * than inserting a second one. The query helpers filter by theme and type. The queryAreas
 * overloads run a query for type "page" and merge the areas of every matching template into one
 * list that has no duplicates and keeps the order in which areas were first seen.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("CMSDesignTemplateBO")
public class CMSTemplateBO extends MagicContentBO<CMSTemplate> {

    @Inject
    protected CMSTemplateBO(MagicContentBF magicContentBF) {
        super(magicContentBF, "cms-design-template");
    }

    @Override
    public String add(CMSTemplate sphereTemplate) throws WebOSBOException {
        // When a match is found the incoming object is written under the stored uuid, and that
        // uuid is returned, so repeated saves of one theme and name keep a single record with a
        // stable id.
        CMSTemplate existed = loadByName(sphereTemplate.getTheme(), sphereTemplate.getName());
        if (existed == null) {
            return super.add(sphereTemplate);
        } else {
            super.update(existed.getUuid(), sphereTemplate);
            return existed.getUuid();
        }
    }

    public CMSTemplate loadByName(String theme, String name) throws WebOSBOException {
        // Both conditions go on one query, so a template matches only when the name and the theme
        // are both equal.
        return load((QueryImpl) new QueryImpl().field("name").equal(name).field("theme").equal(theme));
    }

    public SearchDTO<CMSTemplate> pageOfTheme(String theme) throws WebOSBOException {
        return query((QueryImpl) new QueryImpl().field("type").equal("page").field("theme").equal(theme));
    }

    public List<String> queryAreas() throws WebOSBOException {
        List<String> holders = new ArrayList<>();
        ListAreaBuilder(holders, super.query((QueryImpl) new QueryImpl().field("type").equal("page")));
        return holders;
    }

    public List<String> queryAreas(String theme) throws WebOSBOException {
        List<String> holders = new ArrayList<>();
        ListAreaBuilder(holders,
                super.query((QueryImpl) new QueryImpl().field("type").equal("page").field("theme").equal(theme)));
        return holders;
    }

    public List<String> queryAreas(String theme, String name) throws WebOSBOException {
        List<String> holders = new ArrayList<>();
        ListAreaBuilder(holders, super
                .query((QueryImpl) new QueryImpl().field("type").equal("page").field("theme").equal(theme).field("name").equal(name)));
        return holders;
    }

    public SearchDTO<CMSTemplate> queryByTheme(String theme, String type) throws WebOSBOException {
        Query query = new QueryImpl().field("theme").equal(theme);
        // A null or empty type leaves the type filter off, so every template of the theme is
        // returned.
        if (StringUtils.hasLength(type)) {
            query.field("type").equal(type);
        }
        return query((QueryImpl) query);
    }

    public void removeByTheme(String theme) throws WebOSBOException {
        super.remove((QueryImpl) new QueryImpl().field("theme").equal(theme));
    }

    @Override
    protected Class<CMSTemplate> getClassConvetor() {
        return CMSTemplate.class;
    }

    private void ListAreaBuilder(List<String> holders, SearchDTO<CMSTemplate> queryResult) {
        // A null result or a total of zero adds nothing, and holders stays as the caller passed it
        // in.
        if (queryResult != null && queryResult.getTotal() > 0) {
            for (CMSTemplate template : queryResult.getItems()) {
                ListAreaBuilder(holders, template);
            }
        }
    }

    private void ListAreaBuilder(List<String> holders, CMSTemplate template) {
        if (template == null || CollectionUtils.isEmpty(template.getAreas())) {
            return;
        }
        for (String holder : template.getAreas()) {
            // The contains check keeps the list unique. For example, templates with areas [header,
            // body] and [body, footer] give [header, body, footer].
            if (!holders.contains(holder)) {
                holders.add(holder);
            }
        }
    }
}
