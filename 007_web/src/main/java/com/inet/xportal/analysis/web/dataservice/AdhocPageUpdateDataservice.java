/*
 * Replaces the code and the attribute list of an existing adhoc page, chosen by the "page" uuid,
 * and then saves it through the BO update. Attributes are rebuilt from request parameters whose
 * names start with an underscore. As with delete, a missing or unknown page yields an empty
 * PageAdhoc and nothing is written.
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
 * This DataService updates an existing adhoc page. <br>
 * <p>
 * 
 * <b>Provide parameters for update adhoc page metrics:</b><br>
 * <blockquote> page, code; parameters prefixed with "_" become attributes </blockquote>
 * 
 */
@Named("analysisadhocpageupdate")
@XPortalDataService(roles = "$analysis_admin", description = "Analysis Data service")
@XPortalPageRequest(uri = "analysis/adhoc/update", transaction = true, result = "json-xstream")
public class AdhocPageUpdateDataservice extends DataServiceMarker
{
    @Inject
    private PageAdhocBO adhocBO;

    /**
     * Update an existing adhoc page.
     * 
     * @param action {@link AbstractBaseAction}
     * @param context Map of call
     * @return {@link PageAdhoc}
     */
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // Stays null unless a page is found, which skips the update and selects the empty
        // response.
        PageAdhoc adhoc = null;
        String pageuuid = XParamUtils.getString("page", context);
        if (StringUtils.hasLength(pageuuid))
        {
            adhoc = adhocBO.load(pageuuid);
            if (adhoc != null)
            {
                // Clearing first makes the request's underscore parameters the complete new
                // attribute set. Without it, old pairs would remain next to the new ones, possibly
                // with repeated keys.
                adhoc.getAttributes().clear();
                // The code is set from the request on every update, with no check for an empty
                // value.
                adhoc.setCode(XParamUtils.getString("code", context));
                for (String key : context.keySet())
                {
                    // For example, a key "_color" with the value " red " is stored as "color=red",
                    // and keys with empty values are skipped.
                    if (key.startsWith("_"))
                    {
                        String val = XParamUtils.getString(key, context);
                        if (StringUtils.hasLength(val))
                        {
                            adhoc.getAttributes().add(key.substring(1) + "=" + val.trim());
                        }
                    }
                }
                // The uuid comes from the loaded page, not straight from the request parameter.
                adhocBO.update(adhoc.getUuid(), adhoc);
            }
        }
        return new ObjectWebDataservice(adhoc == null ? new PageAdhoc() : adhoc);
    }

}
