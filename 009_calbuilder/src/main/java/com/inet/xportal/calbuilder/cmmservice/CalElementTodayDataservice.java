/*
 * Searches the day view of calendar elements for the site's organization and returns a SearchDTO,
 * which is empty when the search yields null. biz resolves the organization id and hands the
 * parameters to assistance, which runs the actual search.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named( "calbuilderelementtoday" )
@XPortalDataService(
        roles = { "$community" },
        description = "CalBuilder service" )
@XPortalPageRequest(
        uri = "calbuilder/element/today",
        inherit = true,
        result = "json-xstream" )
public class CalElementTodayDataservice extends CalElementAbstraction {

    @Override
    protected WebDataService biz( SiteDataModel siteDataModel, SubFirmProfile firmProfile, AbstractBaseAction base, Map<String, Object> params )
            throws WebOSBOException {
        SearchDTO result = assistance( FirmServiceUtil.getOrganId( siteDataModel, firmProfile ), params );
        if( result == null )
            result = new SearchDTO();
        return new ObjectWebDataservice( result );
    }

    // Public and annotated with application xschedule, separate from biz; it needs only an
    // organization id and the parameter map.
    @ConvergeAnnotation(
            application = "xschedule" )
    public SearchDTO<CalElement> assistance( String organID, Map<String, Object> params ) {
        // ymwd() is read once, so the default year and the index 3 value come from the same call.
        // A "year" parameter overrides index 0, while index 3 always comes from ymwd, the scope is
        // fixed as "day" and the last argument is fixed at 0.
        int[] ymwd = CalElementUtil.ymwd();
        return CalFactoryManager.INSTANCE.service().search(organID, XParamUtils.getString( "department", params ), "day", SecurityUtil.getPrincipal(), getMode( params ), XParamUtils.getInteger("year", params, ymwd[0]),
                ymwd[3], 0 );
    }
}
