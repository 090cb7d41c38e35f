/*
 * Lists HTML elements, filtered by group when the "group" parameter is present. A non-empty group
 * calls elementBO.query(group); a missing or empty one falls back to the unfiltered
 * elementBO.query(). The chosen list is returned as the JSON result.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.HtmlElementBO;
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
 * @description: 获取Element元素列表
 */
@Named(value = "designhtmlelementlist")
@XPortalDataService(description = "Element service", roles = "$firm_designer")
@XPortalPageRequest(uri = "design/htmlelm/list", inherit = true, result = "json-xstream")
public class HtmlElementDataservice extends DataServiceMarker
{
    @Inject
    private HtmlElementBO elementBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        String group = XParamUtils.getString("group", context);
        // StringUtils.hasLength treats null and "" alike, so a request with "group=" behaves like
        // one with no group at all.
        if (StringUtils.hasLength(group)){
            return new ObjectWebDataservice(elementBO.query(group));
        }
        return new ObjectWebDataservice(elementBO.query());
    }
}
