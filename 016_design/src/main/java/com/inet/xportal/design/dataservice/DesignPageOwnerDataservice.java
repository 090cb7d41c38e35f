/*
 * Lists the pages a user created, and can first hand that user's pages over to another user. The
 * "owner" parameter defaults to the signed-in principal. When "transferTo" is non-empty,
 * pageBO.transferOwner runs first and the list returned is the new owner's, so one call both
 * transfers and shows the result.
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
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * @description: 软件设计－页面分配给用户
 */
@Named(value = "designpageowner")
@XPortalDataService(description = "Page design service", roles = "$firm_admin")
@XPortalPageRequest(uri = "design/page/owner", transaction = true, inherit = true, result = "json-xstream")
public class DesignPageOwnerDataservice extends DataServiceMarker
{
    @Inject
    private DesignPageBO pageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // If "owner" is omitted, the caller's own pages are used.
        String owner = XParamUtils.getString("owner", context, SecurityUtil.getPrincipal());
        String transferTo = XParamUtils.getString("transferTo", context);
        if (StringUtils.hasLength(transferTo)) {
            pageBO.transferOwner(owner, transferTo);
            // The query runs after the transfer, so the pages just moved appear under transferTo
            // rather than under owner.
            return new ObjectWebDataservice(pageBO.queryByCreator(transferTo));
        }

        return new ObjectWebDataservice(pageBO.queryByCreator(owner));
    }
}
