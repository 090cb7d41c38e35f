/*
 * Caches widget entries in the CloudThesis content context, one record per key, with further
 * lookups and deletes by name and by module. add checks only the key, so names and modules may
 * repeat across records. Each helper is a one-field equality query, and init indexes key, module
 * and name, the three fields those helpers filter on.
 */
package com.inet.xportal.thesis.ccache.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.ccache.WidgetCloudCache;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("WidgetCloudCacheBO")
public class WidgetCloudCacheBO extends MagicContentBO<WidgetCloudCache>
        implements BeanInitiateInvoke {

    @Inject
    protected WidgetCloudCacheBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        super(bf, "globalwidget");
    }

    // an entry with the same key is updated in place instead of added again
    @Override
    public String add(WidgetCloudCache b) throws WebOSBOException {
        WidgetCloudCache cache = loadByKey(b.getKey());
        // A null result means no widget has this key yet, so the base add creates one.
        if (cache != null) {
            update(cache.getUuid(), b);
            return cache.getUuid();
        }
        return super.add(b);
    }

    public boolean exists(String key){
        return super.count(new QueryImpl().field("key").equal(key)) > 0;
    }

    public boolean moduleExists(String module){
        // True when one or more widgets have this module; the same test on key is exists.
        return super.count(new QueryImpl().field("module").equal(module)) > 0;
    }

    public WidgetCloudCache loadByKey(String key) {
        return super.load(new QueryImpl().field("key").equal(key));
    }

    public void removeByKey(String key) {
        super.remove(new QueryImpl().field("key").equal(key));
    }

    public WidgetCloudCache loadByName(String name) {
        // Because names can repeat, this may match several records; the base load decides which is
        // returned.
        return super.load(new QueryImpl().field("name").equal(name));
    }
    public void removeByName(String name) {
        super.remove(new QueryImpl().field("name").equal(name));
    }
    public void removeByModule(String module) {
        super.remove(new QueryImpl().field("module").equal(module));
    }

    @Override
    protected Class<WidgetCloudCache> getClassConvetor() {
        return WidgetCloudCache.class;
    }

    @Override
    public void init() {
        this.ensureIndex("key");
        this.ensureIndex("module");
        this.ensureIndex("name");
    }
}
