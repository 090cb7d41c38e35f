/*
 * Builds a new calendar element from the posted model and request parameters and stamps it with
 * the caller's firm, the site organization and the cached application. It saves the element
 * through the inherited updateElement, then attaches uploaded files when the save produced a uuid.
 * The request is annotated to run in a transaction with a FileUploadAction, and the cast further
 * down relies on that action type.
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
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named( "calbuilderelementcreate" )
@XPortalDataService(
        roles = { "$community" },
        description = "CalDepartment service" )
@XPortalPageRequest(
        uri = "calbuilder/element/create",
        inherit = true,
        transaction = true,
        action = "com.inet.xportal.web.action.FileUploadAction",
        result = "json-xstream" )
public class CalElementCreateDataservice extends CalElementAbstraction {

    @Override
    protected WebDataService biz( SiteDataModel siteDataModel, SubFirmProfile firmProfile, AbstractBaseAction base, Map<String, Object> params )
            throws WebOSBOException {
        CalElement element = base.getModel( CalElement.class );
        // Blanks any uuid the client supplied; the uuid checked later is whatever updateElement
        // sets on the element it returns.
        element.setUuid( "" );
        element.setFirmUUID( firmProfile.getOrganiId() );
        element.setFirmName( firmProfile.getName() );
        element.setFirmPrefix( firmProfile.getPrefix() );
        // Type must exactly match one of three enum names, compared case-sensitively; an empty or
        // any other value falls back to ORGANIZATION, so "DEPARTMENT" is kept while "department"
        // or "TEAM" become ORGANIZATION.
        if( !StringUtils.hasLength( element.getType() ) || (!CalendarType.ORGANIZATION.name().equals( element.getType() ) && !CalendarType.COMMUNITY.name().equals( element.getType() )
                && !CalendarType.DEPARTMENT.name().equals( element.getType() )) )
            element.setType( CalendarType.ORGANIZATION.name() );
        // Department fields are cleared whatever the client sent.
        element.setDepartID( "" );
        element.setDepartName( "" );
        element.setApplication( WebContext.INSTANCE.cache().getApplication() );
        element.setOrganId( siteDataModel.getOrganiId() );

        element.setContextID( XParamUtils.getString( "contextID", params, "" ) );
        // pageBuilder runs only for a non-empty contextID; a missing path or base64Param arrives
        // as an empty string.
        if( StringUtils.hasLength( element.getContextID() ) )
            element.pageBuilder( XParamUtils.getString( "path", params, "" ), XParamUtils.getString( "base64Param", params, "" ) );
        CalElementUtil.attributeBuilder( element, params );
        // The attribute, creator and attendee builders all run before the save, so updateElement
        // receives the completed element.
        CalElementUtil.updateCreator( element, null );
        CalElementUtil.attendeeBuilder( element, params );
        element = updateElement( siteDataModel, firmProfile, element, SecurityUtil.getPrincipal(), base, params );

        // The double cast compiles for any base, but it throws ClassCastException at run time if
        // the action is not a FileUploadAction.
        FileUploadAction action = (FileUploadAction)(Object)base;
        // Files are stored only when the save returned a non-empty uuid and at least one upload is
        // present; otherwise the saved element is returned as updateElement produced it.
        if( StringUtils.hasLength( element.getUuid() ) && !CollectionUtils.isEmpty( action.getFileUpload() ) )
            element = CalFactoryManager.INSTANCE.service().updateElement( element, action );

        return new ObjectWebDataservice( element );
    }
}
