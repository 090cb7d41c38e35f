/*
 * Stores link records per firm and language in "cms-link", each identified by type and href, and
 * lists them sorted by name or collects their group names. add returns the uuid of an existing
 * link with the same firm, language, type and href instead of inserting a second one. Cache ids
 * for links share the prefix built by prefixCacheID, and clearCache drops that prefix together
 * with the whole firm prefix through CMSItemUtils.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSLinkModel;
import com.inet.xportal.cms.web.util.CMSItemUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CMSLinkBO")
public class CMSLinkBO extends MagicContentBO<CMSLinkModel> implements BeanInitiateInvoke {  
    
    @Inject
    protected CMSLinkBO(@ContentContext(context="CMSContext") MagicContentBF bf) {
        super(bf, "cms-link");
    }
    
    /**
     * Gives e.g. CMS-CACHE-LINK-f1/vi/ for firm f1 and language vi; getCacheID appends type and
     * href, so clearing this prefix drops every cached link of that firm and language.
     */
    public static String prefixCacheID(String firm, String lang) {
        return "CMS-CACHE-LINK-" + firm + "/" + lang + "/";
    }
    public static String getCacheID(String firm, String lang, String type, String href) {
        return prefixCacheID(firm, lang) + type + "/" + href;
    }    
    
    @Override
    public String add(CMSLinkModel link) throws WebOSBOException {
        CMSLinkModel olink = this.loadByHref(link.getSite(), link.getFirm(), link.getLanguage(), link.getType(), link.getHref());
        if (olink != null) {
            return olink.getUuid();
        }
        return super.add(link);
    }

    public void clearCache(CMSLinkModel link) {
        // Clears the link prefix for the link's firm and language, then every cache entry that
        // starts with the firm followed by a slash.
        CMSItemUtils.clearPrefixCache(prefixCacheID(link.getFirm(), link.getLanguage()));
        CMSItemUtils.clearPrefixCache(link.getFirm() + "/");
    }
    
    public CMSLinkModel loadByID(String site, String firm, String id) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("firm").equal(firm).field("_id").equal(BaseDBStore.getId(id));
        return super.load(query);
    }
    
    /**
     * Matches on firm, language, type and href only, the same key that add and existsByHref use.
     */
    public CMSLinkModel loadByHref(String site, String firm, String language, String type, String href) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("firm").equal(firm).field("language").equal(language).field("type").equal(type).field("href").equal(href);
        return super.load(query);
    }    
    
    public boolean existsByHref(String site, String firm, String language, String type, String href) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("firm").equal(firm).field("language").equal(language).field("type").equal(type).field("href").equal(href);
        // Counts instead of loading, so only existence is checked.
        return super.count(query) > 0;
    }      
    
    /**
     * Type and group filters are skipped when empty. offset is always applied, while a limit of 0
     * or less adds no limit and leaves the result size to the base query.
     */
    public SearchDTO<CMSLinkModel> query(String site, String firm, String language, String type, String group, int offset, int limit) throws WebOSBOException {
        QueryImpl query = (QueryImpl)new QueryImpl().field("firm").equal(firm).field("language").equal(language).order("name");
        if (StringUtils.hasLength(type)) {
            query.field("type").equal(type);            
        }
        if (StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }
        query.offset(offset);
        if (limit > 0)
            query.limit(limit);
        return super.query(query);        
    } 
    
    /**
     * Same filters and name order as the paged query, without offset or limit.
     */
    public SearchDTO<CMSLinkModel> query(String site, String firm, String language, String type, String group) throws WebOSBOException {
        QueryImpl query = (QueryImpl)new QueryImpl().field("firm").equal(firm).field("language").equal(language).order("name");
        if (StringUtils.hasLength(type)) {
            query.field("type").equal(type);            
        }
        if (StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }
        return super.query(query);        
    }    
    
    /**
     * Groups come out in order of first appearance by ascending position with duplicates removed,
     * e.g. links at positions 1, 2 and 3 in groups B, A and B give [B, A].
     */
    public List<String> queryGroup(String site, String firm, String language, String type) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("firm").equal(firm).field("language").equal(language);
        if (StringUtils.hasLength(type)) {
            query.field("type").equal(type);            
        }        
        query.order("+position");
        SearchDTO<CMSLinkModel> sr = this.query(query);
        List<String> groups = new ArrayList<String>();
        for (CMSLinkModel link : sr.getItems()) {
            if (groups.indexOf(link.getGroup()) == -1) {
                groups.add(link.getGroup());
            }
        }
        return groups;
    }
    
    public List<String> queryGroup(String site, List<String> firm, String language, String type) throws WebOSBOException {
        // Unlike the single-firm version, this one also filters on site, matches any of the given
        // firms and returns the store's distinct group values.
        QueryImpl query = new QueryImpl().field("site").equal(site).field("firm").in(firm).field("language").equal(language);
        if (StringUtils.hasLength(type)) {
            query.field("type").equal(type);            
        }        
        query.order("+position");
        return super.distinct("group", query);
    }
    
    @Override
    protected Class<CMSLinkModel> getClassConvetor() {
        return CMSLinkModel.class;
    }

    @Override
    public void init() {
        // These indexes cover the firm and language filters combined with the type, group or href
        // used by the queries above.
        super.ensureIndex("firm");
        super.ensureIndex("firm,language");
        super.ensureIndex("firm,language,type");
        super.ensureIndex("firm,language,group");
        super.ensureIndex("firm,language,type,group");
        super.ensureIndex("firm,language,type,href");
    }
        
}
