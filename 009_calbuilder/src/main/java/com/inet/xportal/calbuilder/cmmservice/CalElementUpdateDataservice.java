/*
 * Updates an existing calendar element loaded through the inherited loadElement and picks one of
 * two paths by the element's mode. Modes 0, 2 and 3 go through the normal update and save, with an
 * optional file upload. Any other mode goes through the owner update path instead. The request
 * runs in a transaction with a FileUploadAction.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.data.CalendarType;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named( "calbuilderelementupdate" )
@XPortalDataService(
        roles = { "$community" },
        description = "CalDepartment service" )
@XPortalPageRequest(
        uri = "calbuilder/element/update",
        inherit = true,
        transaction = true,
        action = "com.inet.xportal.web.action.FileUploadAction",
        result = "json-xstream" )
public class CalElementUpdateDataservice extends CalElementAbstraction {

    @Override
    protected WebDataService biz( SiteDataModel siteDataModel, SubFirmProfile firmProfile, AbstractBaseAction base, Map<String, Object> params )
            throws WebOSBOException {
        CalElement element = loadElement( firmProfile, base, params );
        // For example, mode 1 or 5 takes this branch: ownerUpdate applies the parameters and
        // ownerElement produces the returned element, while type and files are not handled here.
        if( element.getMode() != 0 && element.getMode() != 2 && element.getMode() != 3 ) {
            CalElementUtil.ownerUpdate( siteDataModel, element, base, params );
            element = ownerElement( siteDataModel, firmProfile, element, base, params );
        }
        else {
            String type = XParamUtils.getString( "type", params, "" );
            // A type parameter is applied only when it exactly matches one of the three enum
            // names; otherwise the stored type stays.
            if( CalendarType.ORGANIZATION.name().equals( type ) || CalendarType.COMMUNITY.name().equals( type ) || CalendarType.DEPARTMENT.name().equals( type ) )
                element.setType( type );
            // Only mode 0 lets the request rewrite the element's fields and attendees; modes 2 and
            // 3 keep them and change only type and mode.
            if( element.getMode() == 0 ) {
                CalElementUtil.elementUpdate( siteDataModel, element, base, params );
                CalElementUtil.attendeeBuilder( element, params );
            }
            // The element's current mode is passed to getMode alongside the parameters, and the
            // result is set before the save.
            element.setMode( getMode( params, element.getMode() ) );
            element = updateElement( siteDataModel, firmProfile, element, SecurityUtil.getPrincipal(), base, params );
            FileUploadAction action = (FileUploadAction)(Object)base;
            if( StringUtils.hasLength( element.getUuid() ) && !CollectionUtils.isEmpty( action.getFileUpload() ) )
                CalFactoryManager.INSTANCE.service().updateElement( element, action );
        }
        return new ObjectWebDataservice( element );
    }
}
