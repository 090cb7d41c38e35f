/*
 * Stores prediction templates in "prediction-template", each with an owning username, a status, an
 * event id and an embedded engines list. childrenConvertMap tells the base class to convert the
 * engines entries to PredictionTranied. Lookups fetch a template by id together with its owner, by
 * id and engine instance, or by name. queryByAddress goes from a host address through
 * EventSourceBO's event ids to the deployed templates tied to those events.
 */
package com.inet.xportal.thesis.ai.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.data.PredictionState;
import com.inet.xportal.thesis.data.PredictionTranied;
import com.inet.xportal.thesis.model.TemplatePrediction;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named(value = "TemplatePredictionBO")
public class TemplatePredictionBO extends MagicContentBO<TemplatePrediction> implements BeanInitiateInvoke {

    /**
     * Maps the embedded "engines" field to its element type; it is filled once in the static block
     * and shared by every instance.
     */
    private final static Map<String, Class<?>> children;

    static {
        children = new HashMap<>();
        children.put("engines", PredictionTranied.class);
    }

    @Override
    public void init() {
        ensureIndex("eventID,status");
        ensureIndex("name");
        ensureIndex("username");
        ensureIndex("username,engines");
    }

    @Inject
    protected TemplatePredictionBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        super(bf, "prediction-template");
    }

    public SearchDTO<TemplatePrediction> queryByUser(final String username) throws WebOSBOException {
        return super.query(new QueryImpl().field("username").equal(username));
    }

    public TemplatePrediction loadByID(final String id, final String username) throws WebOSBOException {
        // Matching username as well as _id means an id owned by another user gives null; the
        // string id goes through BaseDBStore.getId before it is compared with _id.
        return super.load(new QueryImpl().field("_id").equal(BaseDBStore.getId(id)).field("username").equal(username));
    }

    public TemplatePrediction loadByInstanceID(final String id, final String instanceId, final String username) throws WebOSBOException {
        // The template must also hold an entry under engines whose instanceId matches.
        return super.load(new QueryImpl().field("_id").equal(BaseDBStore.getId(id)).field("engines.instanceId").equal(instanceId).field("username").equal(username));
    }

    public TemplatePrediction loadByName(final String name) throws WebOSBOException {
        return super.load(new QueryImpl().field("name").equal(name));
    }

    public boolean exists(final String name) throws WebOSBOException {
        return super.count(new QueryImpl().field("name").equal(name)) > 0;
    }

    public SearchDTO<TemplatePrediction> queryByAddress(final String hostAddress) throws WebOSBOException {
        // EventSourceBO is fetched from the web cache here rather than injected.
        List<String> uuid = WebContext.INSTANCE.cache().getBean(EventSourceBO.class).events(hostAddress);
        if (!CollectionUtils.isEmpty(uuid)) {
            // Only templates with status DEPLOYED whose eventID is one of this host's events
            // count; each distinct value is turned back into an _id for the final query.
            List<String> templateID = super.distinct(new QueryImpl().field("status").equal(PredictionState.DEPLOYED.name())
                    .field("eventID").in(uuid));
            if (!CollectionUtils.isEmpty(templateID)) {
                List<Object> ids = new ArrayList<>();
                for (String id : templateID) {
                    ids.add(BaseDBStore.getId(id));
                }
                return super.query(new QueryImpl().field("_id").in(ids));
            }
        }
        // Returns null, not an empty result, when the host has no events or none of them has a
        // deployed template.
        return null;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    @Override
    protected Class<TemplatePrediction> getClassConvetor() {
        return TemplatePrediction.class;
    }
}
