/*
 * Loads the caller's site record, turns it into a JSON object and adds two derived domain fields
 * before returning it as the response.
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
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * Biz service for load site profile with its account and organization domains.
 * 
 */
@Named("siteprofile")
@XPortalDataService(roles = "$community", description = "Site service")
@XPortalPageRequest(uri = "system/siteprofile", inherit = true, result = "json-xstream")
public class SiteProfileDataservice extends DataServiceMarker {

    @Inject
    private SiteBO siteBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramap) throws WebOSBOException {
        SiteDataModel site = siteBO.load(action.getSiteID());
        // The model is converted first so that the two extra keys sit beside the model's own
        // serialized fields in the JSON, not on the model itself.
        JSONObject jsonSite = JSONUtil.getJSONObject(site);
        // Both domains are computed from the loaded model rather than read from storage.
        // JSONObject.put replaces any serialized property that already uses the same key.
        jsonSite.put("accountDomain", SiteProfileUtil.getAccountDomain(site));
        jsonSite.put("orgDomain", SiteProfileUtil.getOrgDomain(site));
        return new ObjectWebDataservice(jsonSite);
    }

}
