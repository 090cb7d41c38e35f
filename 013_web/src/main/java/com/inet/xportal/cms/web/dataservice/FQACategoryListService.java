/*
 * Pages through FAQ categories under one parent prefix. Paging, keyword, group and language come
 * from the request, FQACategoryBO.query does the filtering, and its result is returned as one
 * object.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.FQACategoryBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "cmsfqacatelist")
@XPortalDataService(description = "FQA Category List service")
@XPortalPageRequest(uri = "fqa/cate/list", inherit = true, result = "json-xstream")
public class FQACategoryListService extends CMSContextAbstraction {

    @Inject
    private FQACategoryBO fqaCategoryBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> serviceData) throws WebOSBOException {
        // Page size defaults to 10 and page number to 0. The offset is page number times size, so
        // page 2 with size 10 starts at record 20.
        int pageSize = getPageSize(serviceData, 10);
        int offset = getPageNumber(serviceData, 0) * pageSize;

        List<String> parentIds = new ArrayList<String>();
        parentIds.add(XParamUtils.getString("prefix", serviceData, getCMSPrefix(firm)));

        // An empty keyword and the group GROUP_FQA are used when those parameters are missing.
        return new ObjectWebDataservice(fqaCategoryBO.query(parentIds, getLanguage(action, serviceData), XParamUtils.getString("keyword", serviceData, ""), XParamUtils.getString("group",
                serviceData, "GROUP_FQA"), offset, pageSize));
    }
}
