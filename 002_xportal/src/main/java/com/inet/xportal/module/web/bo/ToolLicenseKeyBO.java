/*
 * Stores one API key and secret per organisation and tool name in the "tool-license-key"
 * collection of the CloudMngm store. Register, unregister and load all address a record by organId
 * plus name, while query lists every record of an organisation by organId alone.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.ToolLicenseKey;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("ToolLicenseKeyBO")
public class ToolLicenseKeyBO extends MagicContentBO<ToolLicenseKey> implements BeanInitiateInvoke {

    @Inject
    protected ToolLicenseKeyBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "tool-license-key");
    }

    public void registered(String organId, String name, String keyapi, String secret) {
        Query query = new QueryImpl().field("organId").equal(organId).field("name").equal(name);
        // A null or empty secret is written as an empty string, so the field is always set; keyapi
        // is written as given.
        UpdateImpl updateOp = (UpdateImpl) new UpdateImpl().set("keyapi", keyapi).set("secret", StringUtils.hasLength(secret) ? secret : "");
        update(updateOp, (QueryImpl) query, true);
    }

    public void unregistered(String organId, String name) {
        Query query = new QueryImpl().field("organId").equal(organId).field("name").equal(name);
        remove((QueryImpl) query);
    }

    public ToolLicenseKey loadByName(String organId, String name) {
        Query query = new QueryImpl().field("organId").equal(organId).field("name").equal(name);
        return this.load((QueryImpl) query);
    }

    /**
     * Lists all tool keys of the organisation; the other lookups need both parts of the key.
     */
    public SearchDTO<ToolLicenseKey> query(String organId) {
        Query query = new QueryImpl().field("organId").equal(organId);
        return this.query((QueryImpl) query);
    }

    @Override
    public void init() {
        // organId leads the index, matching both the organId-plus-name filters and the
        // organId-only query.
        this.ensureIndex("organId,name");
    }

    @Override
    protected Class<ToolLicenseKey> getClassConvetor() {
        return ToolLicenseKey.class;
    }

}
