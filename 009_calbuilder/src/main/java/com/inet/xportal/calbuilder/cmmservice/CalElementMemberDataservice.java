/*
 * Collects the members of one calendar element into a list for the current principal. The element
 * is found by its id or, when no id is sent, by application and contextID. Both lookups pass the
 * request's state and notes through to the loader.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named( "calbuilderelementmember" )
@XPortalDataService(
        roles = { "$community" },
        description = "CalDepartment service" )
@XPortalPageRequest(
        uri = "calbuilder/element/member",
        inherit = true,
        result = "json-xstream" )
public class CalElementMemberDataservice extends CalElementAbstraction {

    @Override
    protected WebDataService biz( SiteDataModel siteDataModel, SubFirmProfile firmProfile, AbstractBaseAction base, Map<String, Object> params )
            throws WebOSBOException {
        // This raw list is filled in place by the inherited elementMembers; an element that yields
        // no members produces an empty list in the response.
        ArrayList members = new ArrayList<>();
        String id = XParamUtils.getString( "element", params );
        // With no "element" id, the lookup falls back to the application and contextID pair, so a
        // request that names an id ignores those two parameters.
        if( !StringUtils.hasLength( id ) ) {
            CalElement element = CalFactoryManager.INSTANCE.service().loadElement( XParamUtils.getString( "application", params ),
                    XParamUtils.getString( "contextID", params ), SecurityUtil.getPrincipal(), XParamUtils.getString( "state", params ),
                    XParamUtils.getString( "notes", params ) );
            elementMembers( siteDataModel, firmProfile, element, members, base );
        }
        else {
            // Members are collected the same way as in the other branch; only the loader overload
            // differs.
            elementMembers( siteDataModel, firmProfile, CalFactoryManager.INSTANCE.service().loadElement( id, SecurityUtil.getPrincipal(), XParamUtils.getString( "state", params ),
                    XParamUtils.getString( "notes", params ) ), members, base );
        }
        return new ListWebDataservice( members );
    }
}
