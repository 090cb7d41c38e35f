/*
 * Holds a global name/reference dictionary and seeds it at startup from a bundled JSON resource.
 * Changes go through broadcastInvoke, which drops the entry from the local PairValueManager cache
 * and broadcasts a message. When other nodes receive it, broadcast drops the same entry from their
 * caches.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.message.PairValueMessage;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.util.JSONUtil;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.util.ResourceUtil;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("GlobalDictionaryBO")
@ApplicationContext(context = "GlobalPairValue")
public class GlobalDictionaryBO extends AbstractPairValueBO implements BroadcastInvoke {

    @Inject
    protected GlobalDictionaryBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloudms-global-dictionary");
    }

    public boolean dictExists(String key, String reference) {
        return exists(key, reference);
    }

    public PairValueModel dictByName(String key, String reference) {
        // The arguments reach loadByName in reverse order, reference first and then key, while
        // dictExists passes them in the order received.
        return loadByName(reference, key);
    }

    @Override
    public void init() {
        super.init();
        // If the resource is missing or empty, only the base initialisation runs.
        String json = ResourceUtil.getResourceAsString("global-dictionary.json");
        if (StringUtils.hasLength(json)) {
            JSONArray jsonArray = ResourceUtil.getJsonAsArray(json);
            if (jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each array element must be a JSON object for this cast. Entries that lack a
                    // name or a reference are skipped.
                    PairValueModel pairValue = JSONUtil.json2Bean(PairValueModel.class,
                            (JSONObject) jsonArray.get(i));
                    if (StringUtils.hasLength(pairValue.getName()) && StringUtils.hasLength(pairValue.getReference())) {
                        add(pairValue);
                    }
                }
            }
        }
    }

    @Override
    protected void broadcastInvoke(String reference) {
        // The local cache entry is removed before the cluster message goes out.
        PairValueManager.INSTANCE.reference().removeItem(reference);
        MessageBroadcaster.INSTANCE
                .broadcast(new ClusterMessage(GlobalDictionaryBO.class, new PairValueMessage(reference)));
    }

    @Override
    public void broadcast(Object message) {
        if (message != null && message instanceof PairValueMessage) {
            // Receivers only drop their cache entry and do not broadcast again, so a message does
            // not bounce around the cluster. Messages of other types are ignored.
            PairValueManager.INSTANCE.reference().removeItem(((PairValueMessage) message).getReference());
        }
    }
}
