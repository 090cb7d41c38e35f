/*
 * Creates or updates a metadata definition identified by the code parameter within the caller's
 * organisation, then returns it as a JSON object. A new definition is bound from the request model
 * and checked for industry and group. An existing one takes each field from its parameter and
 * keeps the stored value where the parameter is absent. Both paths then apply tags and
 * underscore-prefixed schema entries, set the masdata flag, store through metaBO and call
 * metaBO.init.
 */
package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.nosql.web.bo.DataSSMetaDataBO;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * {@link DataSSOpenMetaDefDataservice} Data Service
 */
@Named("opendatassmetadefine")
@XPortalDataService(roles = "$subfirm_dss", description = "OpenMeta service")
@XPortalPageRequest(uri = "opendatass/metadefine", inherit = true, transaction = true,
        expose = 1, result = "json-xstream")
public class DataSSOpenMetaDefDataservice extends DataServiceMarker {

    @Inject
    private DataSSMetaDataBO metaBO;

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     *      java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        DataSSMetaData meta = null;
        String code = XParamUtils.getString("code", params);
        // Without a code nothing is loaded or stored, and an empty DataSSMetaData is returned.
        if (StringUtils.hasLength(code)) {
            meta = metaBO.loadByCode(action.getOrganId(), code);
            if (meta == null) {
                // Binding from the request model is used only for a definition not yet stored; an
                // existing one is changed field by field below.
                meta = action.getModel(DataSSMetaData.class, params);
                meta.setOrganId(action.getOrganId());
                // verification
                if (!StringUtils.hasLength(meta.getIndustry())) {
                    logger.error("Industry is not enpty");
                    action.fieldError("META_INDUSTRY", "META_INDUSTRY");
                }
                if (!StringUtils.hasLength(meta.getGroup())) {
                    logger.error("Group is not enpty");
                    action.fieldError("META_GROUP", "META_GROUP");
                }
                meta.setCreated(System.currentTimeMillis());
                meta.setUpdated(System.currentTimeMillis());
            } else {
                meta.setUpdated(System.currentTimeMillis());
                // The third argument is the fallback, so with no 'name' parameter getName() is
                // written back unchanged; the same holds for each field below.
                meta.setName(XParamUtils.getString("name", params, meta.getName()));
                meta.setLake(XParamUtils.getString("lake", params, meta.getLake()));
                meta.setGroup(XParamUtils.getString("group", params, meta.getGroup()));
                meta.setIndustry(XParamUtils.getString("industry", params, meta.getIndustry()));
                meta.setBrief(XParamUtils.getString("brief", params, meta.getBrief()));
                meta.setSource(XParamUtils.getString("source", params, meta.getSource()));
                meta.setPublisher(XParamUtils.getString("publisher", params, meta.getPublisher()));
                meta.setModifier(XParamUtils.getString("modifier", params, meta.getModifier()));
                meta.setLicense(XParamUtils.getString("license", params, meta.getLicense()));
            }
            String tags = XParamUtils.getString("tags", params);
            if (StringUtils.hasLength(tags)) {
                // Tags replace the whole list and are split on commas without trimming, so "a, b"
                // gives "a" and " b"; an empty or absent parameter leaves the tags as they were.
                meta.setTags(Arrays.asList(tags.split(",")));
            }
            for (String key : params.keySet()) {
                String value = XParamUtils.getString(params.get(key));
                // Any parameter whose key starts with an underscore edits schemas under the key
                // minus that underscore: '_price=number' sets price, and an empty '_price' removes
                // it.
                if (key.startsWith("_")) {
                    if (StringUtils.hasLength(value)) {
                        meta.getSchemas().put(key.substring(1), value);
                    } else {
                        meta.getSchemas().remove(key.substring(1));
                    }
                }
            }
            // masdata is true exactly when no schema entries remain after the edits above.
            meta.setMasdata(meta.getSchemas().isEmpty());
            // A uuid marks a stored definition, so it is updated; otherwise it is added.
            if (StringUtils.hasLength(meta.getUuid())) {
                metaBO.update(meta.getUuid(), meta);
            } else {
                metaBO.add(meta);
            }
            metaBO.init();
        }
        return new ObjectWebDataservice(meta != null ? meta : new DataSSMetaData());
    }

}
