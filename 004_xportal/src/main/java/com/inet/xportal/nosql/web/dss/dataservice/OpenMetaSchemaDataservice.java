/*
 * Loads one metadata record by its code for the openmeta/schema route.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * @dssdata loads a metadata schema by code
 *
 */
@Named("openmetaschema")
@XPortalDataService(description = "OpenMeta service")
@XPortalPageRequest(uri = "openmeta/schema", inherit = true, result = "json-xstream")
public class OpenMetaSchemaDataservice extends DataServiceMarker {

    @Inject
    private DataSSMetaDataBO metaBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        DataSSMetaData md = null;
        String code = XParamUtils.getString("code", params);
        // The store is queried only when code is non-empty, and the lookup is scoped to the
        // caller's organ.
        if (StringUtils.hasLength(code)) {
            md = metaBO.loadByCode(action.getOrganId(), code);
        }
        // A missing code or an unknown record returns an empty DataSSMetaData rather than an
        // error, so callers must check its fields to detect a miss.
        return new ObjectWebDataservice(md != null ? md : new DataSSMetaData());
    }

}
