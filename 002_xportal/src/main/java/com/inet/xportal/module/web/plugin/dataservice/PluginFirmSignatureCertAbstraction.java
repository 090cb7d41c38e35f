/*
 * Turns a firm signature, looked up by organisation and the request's "name" parameter, into a
 * SignatureDTO for subclasses of the signature-profile base class. The final signatureProfile
 * fills the DTO with the picture's file server path, the verify value and the whole signature as
 * JSON. When no signature matches, it records a FIRM_SIGNATURE violation and throws.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.FirmSignatureBO;
import com.inet.xportal.module.web.model.FirmSignature;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SignatureDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONObject;

/**
 *
 * Plugin get signature certification json format data
 *
 */
public abstract class PluginFirmSignatureCertAbstraction extends SignatureProfileAbstraction {

    @Inject
    private FirmSignatureBO signatureBO;

    @Override
    protected final SignatureDTO signatureProfile(SiteDataModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        SignatureDTO dto = new SignatureDTO();
        // The organisation id is derived from both the site model and the sub-firm profile, and
        // the signature name is read straight from the request context.
        FirmSignature signature = signatureBO.loadByName(FirmServiceUtil.getOrganId(model, profile), XParamUtils.getString("name", context));
        if (signature == null) {
            logger.error("Firm singature is not found.");
            action.getViolation().add(new ViolationDTO("FIRM_SIGNATURE", "FIRM_SIGNATURE", 1, "FIRM_SIGNATURE_NOT_FOUND"));
            // The violation is added before throwing, so the action carries the
            // FIRM_SIGNATURE_NOT_FOUND code alongside the generic exception message.
            throw new WebOSBOException("Bad request!");
        }
        dto.setSignPictureID(signature.getSignPicFSPath()); // File Server Path
        dto.setSignVerify(signature.getSignVerify());
        // JSONObject.fromObject serializes the signature's readable bean properties, so the cert
        // profile mirrors the FirmSignature object.
        dto.setCertProfile(JSONObject.fromObject(signature));
        return dto;
    }

}
