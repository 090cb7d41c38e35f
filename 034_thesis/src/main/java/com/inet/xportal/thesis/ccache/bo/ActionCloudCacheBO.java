/*
 * Keeps one stored record per action name for cached cloud actions, on top of the generic content
 * store base class bound to the CloudThesis context. Every lookup, count and delete is a single
 * equality match on the action field, which init indexes. add looks the action up first, so a
 * second add for the same action rewrites the record rather than creating another. getKeys lists
 * the distinct action names across all records.
 */
package com.inet.xportal.thesis.ccache.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.ccache.ActionCloudCache;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ActionCloudCacheBO")
public class ActionCloudCacheBO extends MagicContentBO<ActionCloudCache>
        implements BeanInitiateInvoke {

    @Inject
    protected ActionCloudCacheBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        super(bf, "globalaction");
    }

    // an entry with the same action is updated in place instead of added again
    @Override
    public String add(ActionCloudCache b) throws WebOSBOException {
        // The uuid returned is the existing record's, so repeated adds of one action give callers
        // a stable id.
        ActionCloudCache action = loadByKey(b.getAction());
        if (action != null) {
            update(action.getUuid(), b);
            return action.getUuid();
        }
        return super.add(b);
    }

    public boolean exists(String action){
        return super.count(new QueryImpl().field("action").equal(action)) > 0;
    }

    public ActionCloudCache loadByKey(String action) {
        return super.load(new QueryImpl().field("action").equal(action));
    }

    public void removeByKey(String action) {
        super.remove(new QueryImpl().field("action").equal(action));
    }

    public List<String> getKeys() {
        return super.distinct("action", new QueryImpl());
    }

    @Override
    protected Class<ActionCloudCache> getClassConvetor() {
        return ActionCloudCache.class;
    }

    @Override
    public void init() {
        this.ensureIndex("action");
    }
}
