/*
 * Caches page definitions in the CloudThesis content context, one record per key, with lookups by
 * key, by module, by module and uri, and by module with an optional service type. add checks the
 * key first and rewrites a found record under its uuid instead of creating a new one. Every query
 * here filters by field equality. init builds single-field indexes and compound indexes led by
 * module, such as module plus uri and module plus serviceType, matching the filter pairs used
 * below.
 */
package com.inet.xportal.thesis.ccache.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.ccache.PageCloudCache;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("PageCloudCacheBO")
public class PageCloudCacheBO extends MagicContentBO<PageCloudCache> implements BeanInitiateInvoke {

    @Inject
    protected PageCloudCacheBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        super(bf,"globalpage");
    }

    // an entry with the same key is updated in place instead of added again
    @Override
    public String add(PageCloudCache b) throws WebOSBOException {
        PageCloudCache cache = loadByKey(b.getKey());
        if(cache!=null){
            update(cache.getUuid(),b);
            return cache.getUuid();
        }
        return super.add(b);
    }

    public boolean uriMatched(String uri,String module){
        // Both fields must match on the same record; a page whose uri matches under another module
        // does not count.
        return super.count(new QueryImpl().field("uri").equal(uri).field("module").equal(module)) > 0;
    }

    public boolean exists(String key){
        return super.count(new QueryImpl().field("key").equal(key)) > 0;
    }

    public boolean moduleExists(String module){
        return super.count(new QueryImpl().field("module").equal(module)) > 0;
    }

    public PageCloudCache loadByKey(String key){
        return super.load(new QueryImpl().field("key").equal(key));
    }

    public void removeByKey(String key){
        super.remove(new QueryImpl().field("key").equal(key));
    }

    public void removeByModule(String module){
        super.remove(new QueryImpl().field("module").equal(module));
    }

    public SearchDTO<PageCloudCache> query(String module, String type) {
        Query query =  new QueryImpl().field("module").equal(module);
        // Shiro's hasLength is false for null and for an empty string, so query("shop", null) or
        // query("shop", "") filters on module only, while query("shop", "rest") also requires
        // serviceType equal to rest.
        if(StringUtils.hasLength(type)){
            query.field("serviceType").equal(type);
        }
        return super.query((QueryImpl) query);
    }

    public List<String> query(String module) {
        // Returns each key once for the module, not the records themselves.
        return super.distinct("key",new QueryImpl().field("module").equal(module));
    }

    @Override
    protected Class<PageCloudCache> getClassConvetor() {
        return PageCloudCache.class;
    }

    @Override
    public void init() {
        this.ensureIndex("key");
        this.ensureIndex("module");
        this.ensureIndex("serviceType");
        this.ensureIndex("module,key");
        this.ensureIndex("module,uri");
        this.ensureIndex("module,serviceType");
        this.ensureIndex("module,widgetPlugin");
        this.ensureIndex("module,widgetPlugin,key");
    }
}
