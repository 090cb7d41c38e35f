/*
 * Serves the list of signatures stored for the current organisation as JSON under
 * plugin/firmsignature, for callers with the $firm_sign role. The sub-firm base class resolves the
 * site and sub-firm profile and then calls service, which queries FirmSignatureBO by organisation
 * id and wraps the SearchDTO result.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.FirmSignatureBO;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 *
 * Plugin full signature list for current firm
 *
 */
@Named("pluginfirmsignature")
@XPortalDataService(roles = "$firm_sign", description = "Signature service")
@XPortalPageRequest(uri = "plugin/firmsignature", inherit = true, result = "json-xstream")
public class PluginFirmSignatureDataservice extends PluginSubfirmAbstraction {

    @Inject
    private FirmSignatureBO signatureBO;

    @Override
    protected WebDataService service(SiteDataModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        SearchDTO dto = signatureBO.query(FirmServiceUtil.getOrganId(model, profile));
        // A null query result becomes an empty SearchDTO, so the client gets an empty result
        // object rather than a null payload.
        if (dto == null) {
            dto = new SearchDTO();
        }
        return new ObjectWebDataservice(dto);
    }

}
