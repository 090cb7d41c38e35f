/*
 * Admin endpoint that returns the installations registered to the variant named by "variantID". It
 * reads the page size and page number from the request and passes them to
 * InstallationBO.queryByVariant.
 */
package com.inet.xportal.unifiedpush.admservice;

import com.inet.xportal.module.web.bo.InstallationBO;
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

/**
 * Lists the installations of a variant, page by page.
 */
@Named("unifiedpushinstallationlist")
@XPortalDataService(roles = "$firm_admin", description = "Unified push service")
@XPortalPageRequest(uri = "unipush/installation/list", result = "json-xstream")
public class InstallationDataservice extends DataServiceMarker {
    @Inject
    private InstallationBO installBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        String variantID = XParamUtils.getString("variantID", params);
        int pageSize = getPageSize(params);
        int pageNumber = getPageNumber(params);
        // The offset counts pages from 1, so page 1 starts at 0 and page 3 of size 10 starts at
        // 20. queryByVariant takes the size before the offset, the reverse of the blacklist query.
        return new ObjectWebDataservice(installBO.queryByVariant(variantID, pageSize, (pageNumber - 1) * pageSize));
    }
}
