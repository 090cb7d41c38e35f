/*
 * Shared helpers for report data services: resolving the site a template belongs to, adding user
 * and site entries to a parameter map, and wrapping results as WebDataService objects.
 */
package com.inet.xportal.report.tmplservice;

import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseReportAbstraction extends DataServiceMarker {
    
    protected final static Logger logger = LoggerFactory.getLogger(BaseReportAbstraction.class);
    
    protected String getFirmContext(AbstractBaseAction action) {
        return action.getFirmPrefix();
    }
    
    /**
     * Prefers the organisation ID of the sub firm profile loaded for the current principal; when
     * there is no profile or its ID is empty, it falls back to the action's site ID.
     */
    protected String reportSiteID(AbstractBaseAction action, Map<String, Object> params) {
        SubFirmProfile sProfile = loadSubfirm(SecurityUtil.getPrincipal(), action, params);
        if( sProfile != null && StringUtils.hasLength(sProfile.getOrganiId()) )
            return sProfile.getOrganiId();
        
        return action.getSiteID();
    }
    
    /**
     * Returns a new map and leaves params untouched; the four underscore keys are put after the
     * copy, so they replace any input entries of the same name. params must not be null, because
     * the HashMap copy constructor rejects it.
     */
    protected Map<String, Object> paramsBuilder(String userCode, AbstractBaseAction action,
            Map<String, Object> params) {
        
        Map<String, Object> jExlParams = new HashMap<String, Object>(params);
        jExlParams.put("_userCode", userCode);
        jExlParams.put("_userAlias", SecurityUtil.getAlias());
        jExlParams.put("_siteID", action.getSiteID());
        jExlParams.put("_sitePrefix", action.getSitePrefix());
        
        return jExlParams;
    }
    
    /**
     * Load the sub firm profile for the given user
     * 
     * @param userCode - the user code
     * @param action - the current action
     * @param params - the request parameters
     * @return SubFirmProfile
     * @throws WebOSBOException
     */
    protected final SubFirmProfile loadSubfirm(String userCode, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        
        return SiteProfileUtil.lotusProxy().loadSubfirm(userCode, action, params);
    }
    
    /**
     * A String is taken as an identifier and wrapped in an IdentityDTO; any other object,
     * including null, is wrapped as it is.
     */
    protected final WebDataService dataService(Object obj) {
        if (obj instanceof String)
            return new ObjectWebDataservice(new IdentityDTO(XParamUtils.getString(obj)));
        
        return new ObjectWebDataservice(obj);
    }
}
