/*
 * A data service at "cmsdesign/plugin/list", restricted to the designer role, returns one page of
 * plugin packages, optionally narrowed by the "keyword" parameter.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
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

@Named("cmsdesignpluginlist")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/list", result = "json-xstream")
public class CMSPluginDataservice extends DataServiceMarker {

    @Inject
    private CMSPackageBO packageBO;

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.action.DataServiceMarker#service(com.inet.xportal.action.AbstractBaseAction,
     * java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        int pageNumber = getPageNumber(params);
        int pageSize = getPageSize(params);
        // The offset is pageNumber * pageSize, so page 0 is the first page, and page 2 with size
        // 10 starts at item 20.
        SearchDTO packages = packageBO.query(PackageType.PLUGIN,
                XParamUtils.getString("keyword", params), pageNumber * pageSize, pageSize);
        // A null query result becomes an empty SearchDTO, so the client always receives an object
        // rather than null.
        if (packages == null) {
            packages = new SearchDTO();
        }
        return new ObjectWebDataservice(packages);
    }
}
