/*
 * Pages through plugin packages for designers, filtered by the area and keyword request
 * parameters, and returns the search result as JSON.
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


    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        int page = getPageNumber(params);
        int size = getPageSize(params);
        // The offset is page times size, e.g. page 2 with size 10 starts at record 20; area and
        // keyword are passed through as read.
        SearchDTO output = packageBO.query(PackageType.PLUGIN, XParamUtils.getString("area", params), XParamUtils.getString("keyword", params), page * size, size);
        // A null search result becomes an empty SearchDTO so the response always holds an object.
        if (output == null) {
            output = new SearchDTO();
        }
        return new ObjectWebDataservice(output);
    }
}
