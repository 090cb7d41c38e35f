/*
 * Answers requests for an administrative form's detail and picks the source from the parameters.
 * An "id" loads a stored form directly. Otherwise a "form" and "firm" pair is resolved through the
 * firm. A firm with a remote URI has the procedure fetched from that gate and turned into a form
 * model, while a local firm loads the form from storage. An unknown firm or missing parameters
 * come back as marker identities rather than errors.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.web.ws.onegate.data.ap.AdministrativeProcedureDetail;
import com.inet.web.ws.onegate.data.ap.Material;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.bo.AdministrativeFormBO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.model.AdministrativeFormModel;
import com.inet.xportal.service.web.task.OGateDetailProcedureTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("admtdetail")
@XPortalDataService(description = "Administrative Form service")
@XPortalPageRequest(uri = "administrative/form/detail", dispatch = true, result = "json-xstream")
public class AdministrativeDetailDataservice extends DataServiceMarker
{
    @Inject
    private AdministrativeFormBO formBO;
    
    @Inject
    private AdministrativeFirmBO firmBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        String uuid = XParamUtils.getString("id", vals);
        String form = XParamUtils.getString("form", vals);
        // An "id" takes precedence, and when it is present "form" and "firm" are not read.
        if (StringUtils.hasLength(uuid))
        {
            return new ObjectWebDataservice(formBO.load(uuid));
        }
        else if (StringUtils.hasLength(form))
        {
            String firm = XParamUtils.getString("firm", vals);
            if (StringUtils.hasLength(firm))
            {
                AdministrativeFirmModel firmModel = firmBO.load(firm);
                if (firmModel == null)
                {
                    return new ObjectWebDataservice(new IdentityDTO("FIRM-IS-NOT-EXITS"));
                }
                else if (StringUtils.hasLength(firmModel.getRemoteURI()))
                {
                    // the firm is served by a remote gate, so fetch the procedure detail from it
                    final Long formId = XParamUtils.getLong("form", vals);
                    try
                    {
                        // The task runs synchronously on this thread through call(). Any
                        // exception, including a ClassCastException from the cast, is wrapped in a
                        // WebOSBOException by the catch below.
                        AdministrativeProcedureDetail procedureDetail = (AdministrativeProcedureDetail) new OGateDetailProcedureTask(firmModel.getRemoteURI(), formId).call();
                        
                        AdministrativeFormModel formModel = new AdministrativeFormModel();
                        formModel.setDetail(procedureDetail.getHtml());
                        
                        Map<String, String> attachments = new HashMap<>();
                        // Attachments are keyed by material uuid, with a display name built from
                        // name and extension. For example, a material "form1" with extension "pdf"
                        // becomes "form1.pdf", and a repeated uuid keeps the last name.
                        for (Material m : procedureDetail.getMaterials())
                        {
                            attachments.put(m.getUuid(), m.getName() + "." + m.getExtension());
                        }
                        formModel.setAttachments(attachments);
                        
                        return new ObjectWebDataservice(formModel);
                    }
                    catch (Exception e)
                    {
                        throw new WebOSBOException("Could not queried ProcedureDetail.", e);
                    }
                }
                else
                {
                    // For a firm without a remote URI, the "form" value is used as the key of the
                    // stored form.
                    return new ObjectWebDataservice(formBO.load(form));
                }
            }

        }
        // Reached when neither "id" nor "form" is given, and also when "form" is given without
        // "firm".
        return new ObjectWebDataservice(new IdentityDTO("MISSING-FIELDS"));
    }
    
}
