/*
 * Returns category values for the openmeta/category route, choosing the source by the category
 * parameter.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.bo.DataSSDatasetBO;
import com.inet.xportal.nosql.web.bo.DataSSMetaDataBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 * @dssdata browse metadata categories
 *
 */
@Named("openmetacategory")
@XPortalDataService(description = "OpenMeta service")
@XPortalPageRequest(uri = "openmeta/category", inherit = true, result = "json-xstream")
public class OpenMetaCategoryDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        String category = XParamUtils.getString("category", params);
        // The comparison ignores case, so format, Format and FORMAT all read categories from the
        // dataset store. Beans are fetched from the web context on each call instead of being
        // injected.
        if ("format".equalsIgnoreCase(category)) {
            DataSSDatasetBO metadataBO = WebContext.INSTANCE.cache().getBean(DataSSDatasetBO.class);
            return new ListWebDataservice(metadataBO.category(action.getOrganId()));
        } else {
            // Any other value, including a missing one, is passed as it is to the metadata store's
            // category lookup for the caller's organ.
            DataSSMetaDataBO metadataBO = WebContext.INSTANCE.cache().getBean(DataSSMetaDataBO.class);
            return new ListWebDataservice(metadataBO.category(action.getOrganId(), category));
        }
    }
}
