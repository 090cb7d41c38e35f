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
 * This DataService adds a new {@link PageAdhoc}. <br>
 * <p>
 * 
 * <b>Provide parameters for create adhoc page metrics:</b><br>
 * <blockquote> model fields; parameters prefixed with "_" become attributes </blockquote>
 * 
 */
@Named("analysisadhocpagecreate")
@XPortalDataService(roles = "$analysis_admin", description = "Analysis Data service")
@XPortalPageRequest(uri = "analysis/adhoc/create", transaction = true, result = "json-xstream")
public class AdhocPageCreateDataservice extends DataServiceMarker
{
    @Inject
    private PageAdhocBO adhocBO;

    /**
     * Add a new adhoc page.
     * 
     * @param action {@link AbstractBaseAction}
     * @param context Map of call
     * @return {@link PageAdhoc}
     */
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // The model comes from the bound request fields. Attributes built below are appended to
        // whatever list it already holds.
        PageAdhoc adhoc = action.getModel(PageAdhoc.class);
        for (String key : context.keySet())
        {
            // Only keys with a leading underscore become attributes, stored as "name=value"
            // without the underscore. For example, "_color" with " red " gives "color=red".
            if (key.startsWith("_"))
            {
                String val = XParamUtils.getString(key, context);
                // Missing or empty values add nothing. A value of only spaces has length, so it is
                // kept and trims to "name=".
                if (StringUtils.hasLength(val))
                {
                    adhoc.getAttributes().add(key.substring(1) + "=" + val.trim());
                }
            }
        }
        // The id returned by add is set on the model so the response carries it.
        adhoc.setUuid(adhocBO.add(adhoc));
        return new ObjectWebDataservice(adhoc);
    }

}
