/*
 * Stores per-organization OpenAPI path mappings in the "icloudplatform-openapi" collection, using
 * a content backend from the CloudFirm context. Every lookup and removal filters on organId, so a
 * call only reaches records of the given organization. add skips storing when the organization
 * already has a mapping for the same path. init builds indexes that match these query shapes.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.OpenApiMap;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("OpenApiMapBO")
public class OpenApiMapBO extends MagicContentBO<OpenApiMap> implements BeanInitiateInvoke {

    @Inject
    protected OpenApiMapBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-openapi");
    }

    @Override
    public String add(OpenApiMap dto) throws WebOSBOException {
        // reuse an existing mapping for the same organ and path
        OpenApiMap rtn = load(new QueryImpl().field("organId").equal(dto.getOrganId())
                .field("path").equal(dto.getPath()));
        // This check ignores enabled, so a disabled mapping with the same organ and path also
        // blocks the insert. Its uuid is returned, and the new dto is neither stored nor merged.
        if (rtn != null) {
            return rtn.getUuid();
        }
        return super.add(dto);
    }

    public void remove(String organId, String id) throws WebOSBOException {
        // Because organId is matched as well as _id, an id from another organization removes
        // nothing.
        super.remove(new QueryImpl().field("organId").equal(organId).field("_id").equal(BaseDBStore.getId(id)));
    }

    public SearchDTO<OpenApiMap> query(String organId) {
        return super.query(new QueryImpl().field("organId").equal(organId));
    }
    

    public OpenApiMap loadById(String organId, String id) throws WebOSBOException {
        // Returns null when the id does not belong to this organization, as load does for any
        // non-match.
        return load(new QueryImpl().field("organId").equal(organId)
                .field("_id").equal(BaseDBStore.getId(id)));
    }

    /**
     * Unlike the duplicate check in add, this lookup only returns enabled mappings.
     */
    public OpenApiMap load(final String organId, final String path) {
        return load(new QueryImpl().field("organId")
                .equal(organId).field("path").equal(path)
                .field("enabled").equal(true));
    }

    @Override
    protected Class<OpenApiMap> getClassConvetor() {
        return OpenApiMap.class;
    }

    /**
     * organId serves query, organId,path serves add's duplicate check, and organId,path,enabled
     * serves load by path.
     */
    public void init() {
        ensureIndex("organId");
        ensureIndex("organId,path");
        ensureIndex("organId,path,enabled");
    }

}
