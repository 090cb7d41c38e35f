package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.analysis.web.bo.PageAdhocBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This DataService returns list of adhoc pages.<br>
 * <p>
 * 
 * <b>Provide parameters for adhoc page metrics:</b><br>
 * <blockquote> code </blockquote>
 * 
 */
@Named("analysisadhocpagelist")
@XPortalDataService(roles = "$analysis_admin", description = "Analysis Data service")
@XPortalPageRequest(uri = "analysis/adhoc/list", result = "json-xstream")
public class AdhocPageListDataservice extends DataServiceMarker
{
    @Inject
    private PageAdhocBO adhocBO;

    /**
     * Query adhoc pages by code.
     * 
     * @param action {@link AbstractBaseAction}
     * @param context Map of call
     * @return query result
     */
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // The "code" parameter is passed as read, even when it is missing or empty. Unlike create,
        // update and delete, this request is not marked transactional.
        return new ObjectWebDataservice(adhocBO.query(XParamUtils.getString("code", context)));
    }

}
