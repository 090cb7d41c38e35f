/*
 * Caches tile entries in the CloudThesis content context, keyed by a single key field that init
 * indexes. add looks the key up first: a match is rewritten under its existing uuid and that uuid
 * is returned, otherwise the base add stores a new record. exists, loadByKey and removeByKey all
 * filter on equality with the key, so they see the same records add deduplicates against.
 */
package com.inet.xportal.thesis.ccache.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.ccache.TileCloudCache;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("TileCloudCacheBO")
public class TileCloudCacheBO extends MagicContentBO<TileCloudCache> implements BeanInitiateInvoke {
    @Inject
    protected TileCloudCacheBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        super(bf,"globaltile");
    }

    // an entry with the same key is updated in place instead of added again
    @Override
    public String add(TileCloudCache b) throws WebOSBOException {
        TileCloudCache cache = loadByKey(b.getKey());
        if(cache!=null){
            update(cache.getUuid(),b);
            return cache.getUuid();
        }
        return super.add(b);
    }

    public boolean exists(String key){
        // Counts instead of loading, so no record is read just to test presence.
        return super.count(new QueryImpl().field("key").equal(key)) > 0;
    }

    public TileCloudCache loadByKey(String key){
        return super.load(new QueryImpl().field("key").equal(key));
    }

    public void removeByKey(String key){
        super.remove(new QueryImpl().field("key").equal(key));
    }

    @Override
    protected Class<TileCloudCache> getClassConvetor() {
        return TileCloudCache.class;
    }

    @Override
    public void init() {
        this.ensureIndex("key");
    }

}
