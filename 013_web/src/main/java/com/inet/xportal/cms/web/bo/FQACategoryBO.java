/*
 * Stores FAQ categories and lists them by firm, language, group and name. New categories are
 * stamped with a creation time and handed to the base add along with the firm, name and group
 * fields. Listing filters on a list of firms and returns the newest first. A separate call returns
 * the distinct group values, and init creates indexes for these field combinations.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.model.FQACategoryModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("FQACategoryBO")
public class FQACategoryBO extends MagicContentBO<FQACategoryModel> implements BeanInitiateInvoke {

    @Inject
    public FQACategoryBO(@ContentContext(context = "CMSContext") MagicContentBF baseBusiness) {
        super(baseBusiness, "cms-fqa-category");
    }

    @Override
    public String add(FQACategoryModel model) throws WebOSBOException {
        // The current time is set only when the model has no creation time yet, so a time supplied
        // by the caller is kept.
        if (model.getCreated() <= 0) {
            model.setCreated(System.currentTimeMillis());
        }
        return super.add(model, "firm", "name", "group");
    }

    public SearchDTO<FQACategoryModel> query(List<String> firm, String language, String name, String menu, int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        // Matches a category whose firm is any value in the given list.
        query.field("firm").in(firm);
        query.field("language").equal(language);
        // A blank menu skips the group filter, so categories from every group are returned.
        if (StringUtils.hasLength(menu)) {
            query.field("group").equal(menu);
        }
        if (StringUtils.hasLength(name)) {
            // The name text is matched with like against either the name or the code, and this
            // pair is ANDed with the firm and language filters.
            query.and(query.or(query.criteria("name").like(name), query.criteria("code").like(name)));
        }
        query.offset(offset);
        query.limit(limit);
        // The leading minus returns the newest categories first.
        query.order("-created");
        return super.query(query);
    }

    public List<String> queryGroup(List<String> firm, String language) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").in(firm);
        query.field("language").equal(language);
        // Returns each group value once across the given firms and language.
        return super.distinct("group", query);
    }

    @Override
    protected Class<FQACategoryModel> getClassConvetor() {
        return FQACategoryModel.class;
    }

    @Override
    public void init() {
        // These field sets match the lookups done by add, query and queryGroup.
        ensureIndex("firm,name,group");
        ensureIndex("firm,language,group");
        ensureIndex("firm,language,created");
        ensureIndex("firm,language,group,created");
    }
}
