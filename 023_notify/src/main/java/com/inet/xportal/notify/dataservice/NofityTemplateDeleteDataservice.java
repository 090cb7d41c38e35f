/*
 * Deletes one notification template, named by the "template" parameter, within the resolved firm.
 * The template is loaded with the firm prefix first and removed only if that load finds it, so the
 * lookup limits deletion to the firm's own templates. The response carries the loaded template or
 * a blank one.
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

@Named("notifytemplatedelete")
@XPortalDataService(roles = "$firm_user", description = "Notify Template service")
@XPortalPageRequest(uri = "notify/template/delete", inherit = true, transaction = true, result = "json-xstream")
public class NofityTemplateDeleteDataservice extends NofityTemplateAbstraction {
    @Inject
    private NotifyTemplateBO templateBO;

    /**
     * <p>Constructor for NofityTemplateDeleteDataservice.</p>
     */
    public NofityTemplateDeleteDataservice() {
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
            // The load is scoped by firm prefix, so an id belonging to another firm finds nothing
            // here.
            result = templateBO.load(templateUUID, firm.getPrefix());
            if (result != null) {
                // Removal is by id alone, which is why the firm-scoped load above must succeed
                // first.
                templateBO.remove(templateUUID);
            }
        }
        // The response carries the template as it was loaded before removal.
        return new ObjectWebDataservice(result);
    }
}
