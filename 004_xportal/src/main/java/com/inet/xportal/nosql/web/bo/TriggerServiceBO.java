/*
 * Keeps one trigger per application and service pair in icloudplatform-trigger-service. add writes
 * the trigger for a pair. For one service and a set of applications, triggers finds which
 * application owns each trigger and prefers the home application when several share one.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.TriggerModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("TriggerServiceBO")
public class TriggerServiceBO extends MagicContentBO<TriggerModel> implements BeanInitiateInvoke {

    @Inject
    protected TriggerServiceBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-trigger-service");
    }

    public void add(String application, String service, String trigger) {
        if(!StringUtils.hasLength(application)) {
            // An empty or null application falls back to the application cached in WebContext.
            application = WebContext.INSTANCE.cache().getApplication();
        }
        Query query = (Query) ((Query) new QueryImpl().field("application").equal(application)).field("service").equal(service);
        // Keyed by the application and service pair, the update sets only the trigger field.
        super.update((UpdateImpl) new UpdateImpl().set("trigger", trigger), (QueryImpl) query, true, false);
    }

    public Map<String, String> triggers(String service, String home, List<String> applications) {
        Map<String, String> map = new HashMap<>();
        SearchDTO<TriggerModel> result = super.query((QueryImpl) (Query) ((Query) new QueryImpl().field("service").equal(service))
                .field("application").in(applications));
        // A null result or a zero total returns an empty map.
        if(result != null && result.getTotal() > 0) {
            for (TriggerModel row : result.getItems()) {
                // When several applications use the same trigger, the first row seen keeps it
                // unless a later row is the home application. Example: rows (A, t1), (home, t1)
                // give t1 -> home, and rows (home, t1), (A, t1) also keep t1 -> home.
                if(map.containsKey(row.getTrigger())) {
                    if(row.getApplication().equals(home))
                        map.put(row.getTrigger(), row.getApplication());
                } else {
                    map.put(row.getTrigger(), row.getApplication());
                }
            }
        }
        return map;
    }

    @Override
    public void init() {
        // The service index serves triggers, and the application,service index serves add.
        this.ensureIndex("service");
        this.ensureIndex("application,service");
    }

    @Override
    protected Class<TriggerModel> getClassConvetor() {
        return TriggerModel.class;
    }
}
