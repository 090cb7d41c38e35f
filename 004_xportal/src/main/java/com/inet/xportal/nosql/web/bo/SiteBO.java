/*
 * Stores site records in the "icloudplatform-site" collection, keyed by firm context, with a Guava
 * LoadingCache in front of lookups by context. add and addLoad fill in share domain and firm
 * context defaults before the base class stores the model with "firmContext" passed along. update
 * and remove clear the whole cache, and remove first deletes the site's themes, widgets, pages and
 * menus through their own beans.
 */
package com.inet.xportal.nosql.web.bo;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.ClusterMember;
import com.inet.xportal.nosql.web.data.ContactDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Site BO Class
 */
@Named("SiteBO")
public class SiteBO extends MagicContentBO<SiteDataModel> implements BeanInitiateInvoke {

    /**
     * Sites are cached by firm context; an update empties the cache, so the next load reads the
     * stored site.
     */
    private LoadingCache<String, SiteDataModel> sites;
    /**
     * Loads from the store on a cache miss; when cacheByContext finds no site the loader returns
     * null, which Guava rejects with an exception, so missing sites are never cached and are
     * queried again on each lookup.
     */
    private CacheLoader<String, SiteDataModel> sitesLoader = new CacheLoader<String, SiteDataModel>() {
        @Override
        public SiteDataModel load(String key) throws Exception {
            return cacheByContext(key);
        }
    };
    
    /**
     * Shared by all instances; it maps the "clusterMembers" and "contactor" children to their DTO
     * classes when records are converted.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    static {
        childrenConvert.put("clusterMembers", ClusterMember.class);
        childrenConvert.put("contactor", ContactDTO.class);
    }
    
    @Inject
    protected SiteBO(MagicContentBF magicContentBF) {
        super(magicContentBF, "icloudplatform-site");
        // Entries not read for 30 minutes are dropped.
        sites = CacheBuilder.newBuilder().expireAfterAccess(
                30L, TimeUnit.MINUTES).build(sitesLoader);
    }

    @Override
    public String add(SiteDataModel modelContainer) throws WebOSBOException {
        // The share domain default is taken before the firm context default, so a model with
        // neither value gets the prefix as its share domain rather than the web context. For
        // example, prefix "p" with no firm context gives share domain "p" and firm context set to
        // the current web context.
        if (!StringUtils.hasLength(modelContainer.getShareDomain())) {
            if (StringUtils.hasLength(modelContainer.getFirmContext())) {
                modelContainer.setShareDomain(modelContainer.getFirmContext());
            } else {
                modelContainer.setShareDomain(modelContainer.getPrefix());
            }
        }
        if (!StringUtils.hasLength(modelContainer.getFirmContext())) {
            modelContainer.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
        }
        return super.add(modelContainer, "firmContext");
    }

    /**
     * Applies the same defaults as add, then returns the stored model.
     */
    @Override
    public SiteDataModel addLoad(SiteDataModel modelContainer) throws WebOSBOException {
        if (!StringUtils.hasLength(modelContainer.getShareDomain())) {
            if (StringUtils.hasLength(modelContainer.getFirmContext())) {
                modelContainer.setShareDomain(modelContainer.getFirmContext());
            } else {
                modelContainer.setShareDomain(modelContainer.getPrefix());
            }
        }
        if (!StringUtils.hasLength(modelContainer.getFirmContext())) {
            modelContainer.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
        }
        return super.addLoad(modelContainer, "firmContext");
    }

    @Override
    public void update(String id, SiteDataModel data) throws WebOSBOException {
        super.update(id, data);
        // Clears every cached site rather than one key, since the cache is keyed by firm context
        // and not by id.
        sites.invalidateAll();
    }

    /**
     * Queries the store directly by prefix and does not use the cache.
     */
    @Deprecated
    public SiteDataModel loadByPrefix(String prefix) throws WebOSBOException {
        Query query = new QueryImpl().field("prefix").equal(prefix);
        return super.load((QueryImpl) query);
    }

    public SiteDataModel loadByContext() throws WebOSBOException {
        return loadByContext(WebContext.INSTANCE.cache().getWebContext());
    }

    /**
     * Any failure, including a context with no site, is returned as null.
     */
    public SiteDataModel loadByContext(String context) throws WebOSBOException {
        try {
            return sites.get(context);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Reads the store directly and is what the cache loader calls; calling it does not put the
     * result in the cache.
     */
    public SiteDataModel cacheByContext(String context) throws WebOSBOException {
        Query query = new QueryImpl().field("firmContext").equal(context);
        return super.load((QueryImpl) query);
    }

    @Override
    public void remove(String uuidSite) throws WebOSBOException {
        // The themes, widgets, pages and menus of the site are removed before the site record
        // itself.
        WebContext.INSTANCE.cache().getBean(ThemeBO.class).removeBySite(uuidSite);
        WebContext.INSTANCE.cache().getBean(WidgetBO.class).removeBySite(uuidSite);
        WebContext.INSTANCE.cache().getBean(PageBO.class).removeBySite(uuidSite);
        WebContext.INSTANCE.cache().getBean(MenuBO.class).removeBySite(uuidSite);
        super.remove(uuidSite);
        sites.invalidateAll();
    }

    @Override
    protected Class<SiteDataModel> getClassConvetor() {
        return SiteDataModel.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    @Override
    public void init() {
        // The firmContext index serves the query that cacheByContext runs on every cache miss.
        ensureIndex("firmContext");
    }
}
