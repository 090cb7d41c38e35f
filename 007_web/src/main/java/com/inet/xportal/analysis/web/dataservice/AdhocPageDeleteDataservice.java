/*
 * Deletes one adhoc page, chosen by the uuid in the "page" request parameter. The page is loaded
 * first and removed only if it exists. The response is the page as it was before removal, or an
 * empty PageAdhoc when nothing was found.
 */
package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.analysis.web.bo.PageAdhocBO;
import com.inet.xportal.analysis.web.model.PageAdhoc;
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

import org.apache.shiro.util.StringUtils;

/**
 * This DataService deletes an adhoc page.<br>
 * <p>
 * 
 * <b>Provide parameters for deleting adhoc page metrics:</b><br>
 * <blockquote> page </blockquote>
 * 
 */
@Named("analysisadhocpagedelete")
@XPortalDataService(roles = "$analysis_admin", description = "Analysis Data service")
@XPortalPageRequest(uri = "analysis/adhoc/delete", transaction = true, result = "json-xstream")
public class AdhocPageDeleteDataservice extends DataServiceMarker
{
    @Inject
    private PageAdhocBO adhocBO;

    /**
     * Delete an adhoc page.
     * 
     * @param action {@link AbstractBaseAction}
     * @param context Map of call
     * @return {@link PageAdhoc}
     */
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // Stays null when the parameter is empty or no page matches, and that selects the empty
        // result at the end.
        PageAdhoc adhoc = null;
        String pageuuid = XParamUtils.getString("page", context);
        if (StringUtils.hasLength(pageuuid))
        {
            // Loading first means an unknown uuid never reaches remove, and it keeps the page
            // object that the response returns.
            adhoc = adhocBO.load(pageuuid);
            if (adhoc != null)
            {
                adhocBO.remove(pageuuid);
            }
        }
        // A missing or unknown page gives an empty PageAdhoc instead of null, so the response
        // always carries an object.
        return new ObjectWebDataservice(adhoc == null ? new PageAdhoc() : adhoc);
    }

}
