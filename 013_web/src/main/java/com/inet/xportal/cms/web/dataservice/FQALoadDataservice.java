/*
 * Loads one published FAQ item by the uuid in the "fqa" parameter, scoped to the request's site
 * and the firm's CMS prefix, and returns it as a single object.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.FQAItemBO;
import com.inet.xportal.cms.web.model.FQAItemModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Loads a published FQA item.
 */
@Named(value = "cmsfaqitemload")
@XPortalDataService(description = "FQA Information service")
@XPortalPageRequest(uri = "cmsfaq/load", inherit = true, result = "json-xstream")
public class FQALoadDataservice extends CMSContextAbstraction {

    @Inject
    private FQAItemBO fqaBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> serviceData) throws WebOSBOException {

        String uuid = XParamUtils.getString("fqa", serviceData);
        // The lookup is narrowed by site id and firm prefix as well as by the uuid.
        FQAItemModel model = fqaBO.loadPublished(uuid, action.getSiteID(), getCMSPrefix(firm));

        // When no item is found, an empty FQAItemModel is returned, so callers receive an object
        // rather than null.
        if (model == null) {
            model = new FQAItemModel();
        }

        return new ObjectWebDataservice(model);
    }
}
