/*
 * Deletes one calendar element, named by the "element" parameter, on behalf of the current
 * principal and then removes it from the index. Each failure records a violation on the action
 * before throwing, and the request runs in a transaction.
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

import org.apache.shiro.util.StringUtils;

@Named( "calbuilderelementdelete" )
@XPortalDataService(
        roles = { "$community" },
        description = "CalDepartment service" )
@XPortalPageRequest(
        uri = "calbuilder/element/delete",
        inherit = true,
        transaction = true,
        result = "json-xstream" )
public class CalElementDeleteDataservice extends CalElementAbstraction {

    @Override
    protected WebDataService biz( SiteDataModel siteDataModel, SubFirmProfile firmProfile, AbstractBaseAction base, Map<String, Object> params )
            throws WebOSBOException {
        String id = XParamUtils.getString( "element", params );
        // An absent or empty id is rejected with ELEMENT_MISSED before any service call is made.
        if( !StringUtils.hasLength( id ) ) {
            logger.error( "Element ID is required" );
            base.getViolation().add( new ViolationDTO( "ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED" ) );
            throw new WebOSBOException( "Bad request!" );
        }
        CalElement element = CalFactoryManager.INSTANCE.service().deleteElement( id, SecurityUtil.getPrincipal() );
        // A null result, or one without a uuid, counts as not deleted, so the index is left
        // untouched and ELEMENT_NOT_DELETED is reported.
        if( element == null || !StringUtils.hasLength( element.getUuid() ) ) {
            logger.error( "Element {} is not deleted!", id );
            base.getViolation().add( new ViolationDTO( "ELEMENT", "ELEMENT", 1, "ELEMENT_NOT_DELETED" ) );
            throw new WebOSBOException( "Bad request!" );
        }
        // The index entry is removed only after the delete succeeded, using the uuid returned by
        // the service rather than the raw request id; the deleted element is then echoed back.
        indexDelete( element.getUuid() );
        return new ObjectWebDataservice( element );
    }
}
