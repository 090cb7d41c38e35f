/*
 * Stores cached CSS entries in the CloudThesis content context, one per key, and lets callers find
 * or delete them by key, by name or by module. add looks the key up first and rewrites an existing
 * record under its old uuid; otherwise the base add creates a new one. Each finder builds a
 * one-field equality query, and init indexes the three fields those queries use: key, name and
 * module.
 */
package com.inet.xportal.thesis.ccache.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.ccache.CSSCloudCache;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CSSCloudCacheBO")
public class CSSCloudCacheBO extends MagicContentBO<CSSCloudCache>
        implements BeanInitiateInvoke {

    @Inject
    protected CSSCloudCacheBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        super(bf, "globalcss");
    }

    // an entry with the same key is updated in place instead of added again
    @Override
    public String add(CSSCloudCache b) throws WebOSBOException {
        CSSCloudCache css = loadByKey(b.getKey());
        if (css != null) {
            update(css.getUuid(), b);
            return css.getUuid();
        }
        return super.add(b);
    }

    public boolean exists(String key){
        // True when one or more records carry this key; unlike loadByKey, it fetches no record.
        return super.count(new QueryImpl().field("key").equal(key)) > 0;
    }

    public CSSCloudCache loadByKey(String key) {
        return super.load(new QueryImpl().field("key").equal(key));
    }

    public void removeByKey(String key) {
        super.remove(new QueryImpl().field("key").equal(key));
    }

    /**
     * add deduplicates on key, not on name, so two records may share a name; which one comes back
     * then is up to the base load.
     */
    public CSSCloudCache loadByName(String name) {
        return super.load(new QueryImpl().field("name").equal(name));
    }
    public void removeByName(String name) {
        super.remove(new QueryImpl().field("name").equal(name));
    }
    public void removeByModule(String module) {
        super.remove(new QueryImpl().field("module").equal(module));
    }

    @Override
    protected Class<CSSCloudCache> getClassConvetor() {
        return CSSCloudCache.class;
    }

    @Override
    public void init() {
        this.ensureIndex("key");
        this.ensureIndex("name");
        this.ensureIndex("module");
    }
}
