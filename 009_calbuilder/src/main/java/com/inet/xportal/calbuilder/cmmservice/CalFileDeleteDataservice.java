/*
 * Removes one or more files from a calendar element for the current principal and returns the
 * element the service gives back. Both the element id and the file ids are required, and a missing
 * one is reported as its own violation before a WebOSBOException. The request runs in a
 * transaction.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named( "calbuilderfiledelete" )
@XPortalDataService(
        roles = { "$community" },
        description = "CalDepartment service" )
@XPortalPageRequest(
        uri = "calbuilder/file/delete",
        inherit = true,
        transaction = true,
        result = "json-xstream" )
public class CalFileDeleteDataservice extends CalElementAbstraction {

    @Override
    protected WebDataService biz( SiteDataModel siteDataModel, SubFirmProfile firmProfile, AbstractBaseAction base, Map<String, Object> params )
            throws WebOSBOException {
        String id = XParamUtils.getString( "element", params );
        // The element id is checked first, so a request missing both values reports only
        // ELEMENT_MISSED.
        if( !StringUtils.hasLength( id ) ) {
            logger.error( "Element ID is required" );
            base.getViolation().add( new ViolationDTO( "ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED" ) );
            throw new WebOSBOException( "Bad request!" );
        }
        String fileId = XParamUtils.getString( "fileID", params );
        if( !StringUtils.hasLength( fileId ) ) {
            logger.error( "FileID is required" );
            base.getViolation().add( new ViolationDTO( "FILE_ID", "FILE_ID", 1, "FILE_MISSED" ) );
            throw new WebOSBOException( "Bad request!" );
        }
        // fileID may list several ids separated by commas, so "f1,f2" becomes [f1, f2].
        // String.split drops trailing empty entries, so "f1,f2," gives the same two, while
        // "f1,,f2" keeps an empty middle entry.
        CalElement element = CalFactoryManager.INSTANCE.service().deleteFile( id, SecurityUtil.getPrincipal(), CollectionUtils.asList( fileId.split( "," ) ) );
        return new ObjectWebDataservice( element );
    }
}
