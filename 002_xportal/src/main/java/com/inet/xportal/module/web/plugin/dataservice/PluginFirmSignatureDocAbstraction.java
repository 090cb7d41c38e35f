/*
 * Supplies the issuer and verify values that SignDocAbstraction subclasses need to sign a document
 * with a firm's stored signature. The final signCode loads the signature named by the request's
 * "name" parameter for the current organisation and passes the output stream through to
 * FirmSignatureBO.loadSignature. It returns the two values as an array.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.FirmSignatureBO;
import com.inet.xportal.module.web.model.FirmSignature;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.io.OutputStream;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 *
 * Plugin Cloud signature for PDF
 *
 */
public abstract class PluginFirmSignatureDocAbstraction<T> extends SignDocAbstraction<T> {

    @Inject
    private FirmSignatureBO signatureBO;

    @Override
    protected final String[] signCode(SiteDataModel model, SubFirmProfile profile, OutputStream out, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        FirmSignature signature = signatureBO.loadSignature(FirmServiceUtil.getOrganId(model, profile), XParamUtils.getString("name", context), out);
        // A signature counts as found only when both fields are non-empty. One with an empty
        // issued or verify value is handled like a missing one: it records
        // FIRM_SIGNATURE_NOT_FOUND and throws.
        if (signature == null || !StringUtils.hasLength(signature.getSignIssued()) || !StringUtils.hasLength(signature.getSignVerify())) {
            logger.error("Firm singature is not found.");
            action.getViolation().add(new ViolationDTO("FIRM_SIGNATURE", "FIRM_SIGNATURE", 1, "FIRM_SIGNATURE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Callers rely on this order: index 0 is the issued value and index 1 is the verify value.
        return new String[]{signature.getSignIssued(), signature.getSignVerify()};
    }

}
