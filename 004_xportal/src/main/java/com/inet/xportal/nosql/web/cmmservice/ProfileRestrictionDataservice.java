/*
 * Returns the current site's firm restrictions as a JSON object. It loads the site record and
 * derives the firm's qualified name from that record and the request's firm prefix.
 * SiteProfileUtil.firmRestriction then fills an empty JSONObject, which is sent back as the
 * response.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * Processing retrieve firm restriction of site
 */
@Named("profilerestriction")
@XPortalDataService(description = "Site service")
@XPortalPageRequest(uri = "system/profile/restriction",
    inherit = true,
    result = "json-xstream")
public class ProfileRestrictionDataservice extends DataServiceMarker
{
    @Inject
    private SiteBO siteBO;
 
    protected WebDataService service(AbstractBaseAction webAction, Map<String, Object> args) throws WebOSBOException
    {
        SiteDataModel site = siteBO.load(webAction.getSiteID());
        
        // Starts empty and is filled in place by firmRestriction, so whatever that call adds is
        // exactly what the client receives.
        JSONObject json = new JSONObject();
        SiteProfileUtil.firmRestriction(json, SiteProfileUtil.getFirmFQN(site, webAction.getFirmPrefix()));
        
        return new ObjectWebDataservice(json);
    }
}
