/*
 * Queries the elements of one group within an application for the current principal. It always
 * answers with a SearchDTO, which is empty when the query is skipped or returns nothing. Unlike
 * the writing services, its request carries no transaction flag.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named( "calbuilderelementgroup" )
@XPortalDataService(
        roles = { "$community" },
        description = "CalDepartment service" )
@XPortalPageRequest(
        uri = "calbuilder/element/group",
        inherit = true,
        result = "json-xstream" )
public class CalElementGroupDataservice extends CalElementAbstraction {

    @Override
    protected WebDataService biz( SiteDataModel siteDataModel, SubFirmProfile firmProfile, AbstractBaseAction base, Map<String, Object> params )
            throws WebOSBOException {
        SearchDTO result = null;
        String app = XParamUtils.getString( "application", params );
        String groupId = XParamUtils.getString( "groupID", params );
        // Both application and groupID must be non-empty; if either is missing, no query runs and
        // result stays null.
        if( StringUtils.hasLength( app ) && StringUtils.hasLength( groupId ) ) {
            result = CalFactoryManager.INSTANCE.service().queryElement( app, groupId, SecurityUtil.getPrincipal() );
        }
        // Replacing null with an empty SearchDTO gives the JSON response the same shape whether
        // the query was skipped or found nothing.
        if( result == null )
            result = new SearchDTO();
        return new ObjectWebDataservice( result );
    }
}
