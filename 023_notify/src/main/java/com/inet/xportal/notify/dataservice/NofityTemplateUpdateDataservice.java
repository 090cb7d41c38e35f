/*
 * Updates the message and subject of one notification template, named by the "template" parameter,
 * within the resolved firm. The template is loaded with the firm prefix and changed only if found.
 * Its language is filled in only when the stored one is empty. The response carries the updated
 * template or a blank one.
 */
package com.inet.xportal.notify.dataservice;

import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.notify.bo.NotifyTemplateBO;
import com.inet.xportal.notify.model.NotifyTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("notifytemplateupdate")
@XPortalDataService(roles = "$firm_user", description = "Notify Template service")
@XPortalPageRequest(uri = "notify/template/update", inherit = true, transaction = true, xssLevel = -1, result =
        "json-xstream")
public class NofityTemplateUpdateDataservice extends NofityTemplateAbstraction {
    @Inject
    private NotifyTemplateBO templateBO;

    /**
     * <p>Constructor for NofityTemplateUpdateDataservice.</p>
     */
    public NofityTemplateUpdateDataservice() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    protected WebDataService service(FirmProfileDTO firm, AbstractBaseAction action, Map<String, Object> parameters)
            throws WebOSBOException {
        // A blank template is returned when no template id is supplied.
        NotifyTemplate result = new NotifyTemplate();
        String templateUUID = XParamUtils.getString("template", parameters);
        if (StringUtils.hasLength(templateUUID)) {
            // The firm prefix scopes the load, so only a template found for this firm is updated.
            result = templateBO.load(templateUUID, firm.getPrefix());
            if (result != null) {
                // A stored language is never changed here, and the request or action language is
                // used only to fill a missing one.
                if (!StringUtils.hasLength(result.getLanguage())) {
                    result.setLanguage(XParamUtils.getString("language", parameters, action.getMultilangual()));
                }
                // Message and subject are taken from the request on every update, while fields not
                // set here keep their stored values.
                result.setMessage(XParamUtils.getString("message", parameters));
                result.setSubject(XParamUtils.getString("subject", parameters));
                // The update is keyed by the template id and writes the whole modified model.
                templateBO.update(templateUUID, result);
            }
        }
        return new ObjectWebDataservice(result);
    }
}
