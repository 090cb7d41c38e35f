/*
 * Returns the page type names from pageBO.typeOfPage() as the JSON result. A null or empty result
 * is replaced by a new empty list, so the client always receives a list and never null.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * @description: 获取软件设计的页面类别信息
 */
@Named(value = "designpagetype")
@XPortalDataService(description = "Page design service", roles = "$firm_designer")
@XPortalPageRequest(uri = "design/page/type", inherit = true, result = "json-xstream")
public class DesignPageTypeDataservice extends DataServiceMarker
{
    @Inject
    private DesignPageBO pageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        List<String> types = pageBO.typeOfPage();
        // CollectionUtils.isEmpty is true for both null and an empty list, so one check covers
        // both cases.
        if (CollectionUtils.isEmpty(types)) {
            types= new ArrayList<>();
        }
        // The list is wrapped for the json-xstream result declared on the class.
        return new ObjectWebDataservice(types);
    }
}
