/*
 * Stores API definitions per application, organization and path. Each add, update and remove is
 * followed by a cluster broadcast of the item. Nodes receiving it evict the open API cache entry
 * for the item's organization, so cached definitions for that organization are dropped on each
 * change. The "params" child field is mapped to `SwaggerParam` for the base class.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.dss.CloudOAuthApiDefinition;
import com.inet.xportal.nosql.web.model.DataSSOpenApi;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.swagger.SwaggerParam;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("DataSSOpenApiBO")
public class DataSSOpenApiBO extends MagicContentBO<DataSSOpenApi> implements BeanInitiateInvoke, BroadcastInvoke {

    /**
     * Shared by all instances and filled once when the class loads.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static {
        childrenConvert.put("params", SwaggerParam.class);
    }

    @Inject
    public DataSSOpenApiBO(@ContentContext(context = "CloudFirm") MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-datass-openapi");
    }

    @Override
    public void update(String uuid, DataSSOpenApi item) throws WebOSBOException {
        // The store is written before the broadcast, so receivers that reload after eviction see
        // the new data.
        super.update(uuid, item);
        this.broadcastInvoke(item);
    }

    @Override
    public String add(DataSSOpenApi item) throws WebOSBOException {
        String uuid = super.add(item);
        // The new uuid is set on the item before broadcasting, so the message carries it.
        item.setUuid(uuid);
        this.broadcastInvoke(item);
        return uuid;
    }

    /**
     * The broadcast carries the removed item so that receivers can still read its organization.
     */
    public void remove(DataSSOpenApi item) throws WebOSBOException {
        super.remove(item.getUuid());
        this.broadcastInvoke(item);
    }

    /**
     * Lists the distinct paths defined for one application and organization.
     */
    public List<String> paths(String application, String organId) {
        return super.distinct("path", ((Query) new QueryImpl().field("application").equal(application)).field("organId").equal(organId));

    }

    /**
     * Application, organization and path together identify one definition.
     */
    public DataSSOpenApi loadByPath(String application, String organID, String path) {
        return super.load(((Query) ((Query) new QueryImpl().field("application").equal(application)).field("organId").equal(organID)).field("path").equal(path));
    }

    public SearchDTO<DataSSOpenApi> query(String application, String organID) {
        return super.query(((Query) new QueryImpl().field("application").equal(application)).field("organId").equal(organID));
    }

    public SearchDTO<DataSSOpenApi> queryByMetaID(String organID, String metaID) {
        return super.query(((Query) new QueryImpl().field("organId").equal(organID)).field("metaID").equal(metaID));
    }

    /**
     * The index covers the fields used by the lookups here plus several descriptive fields.
     */
    public void init() {
        this.ensureIndex("application,organId,path,metaID,industry,group,publisher,tags,license");
    }

    @Override
    protected Class<DataSSOpenApi> getClassConvetor() {
        return DataSSOpenApi.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    /**
     * Sends the whole item; only its organization is read in `broadcast`.
     */
    public final void broadcastInvoke(DataSSOpenApi item) {
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(DataSSOpenApiBO.class, item));
    }

    @Override
    public void broadcast(Object data) {
        if (data != null && data instanceof DataSSOpenApi) {
            DataSSOpenApi item = (DataSSOpenApi) data;
            // Eviction is per organization, so a change to one path drops every cached definition
            // of that organization.
            CloudOAuthApiDefinition.ApiDefinitionManager.INSTANCE.openapi().removeItem(item.getOrganId());
        }
    }

}
