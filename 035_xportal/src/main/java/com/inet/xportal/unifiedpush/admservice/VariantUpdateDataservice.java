/*
 * Handles an admin request that updates one push variant and returns it as JSON. It checks the
 * submitted variant's UUID and application ID, then loads the stored variant and its application,
 * and answers "Bad request!" if any of these is missing. Before writing, it copies the stored
 * variant ID and secret onto the submitted object. For an iOS variant it also sets the
 * certificate, either from the first uploaded file or from the stored record. After the update it
 * calls configReload and returns the submitted object.
 */
package com.inet.xportal.unifiedpush.admservice;

import com.inet.xportal.unifiedpush.api.VariantType;
import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.unifiedpush.bo.PushApplicationBO;
import com.inet.xportal.unifiedpush.dataservice.AbstractBaseService;
import com.inet.xportal.module.web.model.PushApplication;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("unifiedvariantupdate")
@XPortalDataService(description = "Unified push service", roles = { "$firm_admin" })
@XPortalPageRequest(uri = "unipush/variant/update", action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream", transaction = true)
public class VariantUpdateDataservice extends AbstractBaseService {
    
    private static final Logger logger = LoggerFactory.getLogger(VariantUpdateDataservice.class);
    
    @Inject
    private GenericVariantBO variantBO;
    
    @Inject
    private PushApplicationBO aplicationBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameterMap) throws WebOSBOException {
        // The Variant is the model bound to this request, so only the fields the client sent are
        // set on it.
        Variant variant = action.getModel(Variant.class);
        if (!StringUtils.hasLength(variant.getUuid())) {
            logger.error("The variant UUID is required.");
            throw new WebOSBOException("Bad request!");
        }
        if (!StringUtils.hasLength(variant.getApplicationID())) {
            logger.error("The application ID is required.");
            throw new WebOSBOException("Bad request!");
        }
        // The stored record is looked up by the submitted UUID, and that same UUID is the update
        // key later on.
        Variant currentVariant = variantBO.load(variant.getUuid());
        if (currentVariant == null) {
            logger.error("The variant ID {} is not found.", variant.getUuid());
            throw new WebOSBOException("Bad request!");
        }
        // A blank type becomes ANDROID here, before the iOS check, so a request with no type never
        // enters the certificate branch.
        if (!StringUtils.hasLength(variant.getType())) {
            variant.setType(VariantType.ANDROID.name());
        }
        // The application is only checked for existence; nothing from it is copied onto the
        // variant.
        PushApplication application = aplicationBO.load(variant.getApplicationID());
        if (application == null) {
            logger.error("The application {} is not found.", variant.getApplicationID());
            throw new WebOSBOException("Bad request!");
        }
        // the variant ID and secret are never changed by an update
        variant.setVariantID(currentVariant.getVariantID());
        // The submitted object overwrites the stored record, so the secret has to be copied back
        // here or the client would need to send it.
        variant.setSecret(currentVariant.getSecret());
        if (VariantType.IOS.name().equals(variant.getType())) {
            // The page request names FileUploadAction as its action, and this cast depends on that
            // mapping.
            FileUploadAction fileUploadAction = (FileUploadAction) action;
            // Only the first uploaded file is read. An empty upload list, or a null first entry,
            // falls through to keeping the stored certificate.
            if (!CollectionUtils.isEmpty(fileUploadAction.getFileUpload()) && fileUploadAction.getFileUpload().get(0) != null ) {
                // The whole file is read into a byte array, and try-with-resources closes the
                // stream on both success and failure.
                try (FileInputStream certificateStream = new FileInputStream(fileUploadAction.getFileUpload().get(0))) {
                    variant.setCertificate(IOUtils.toByteArray(certificateStream));
                } catch (FileNotFoundException exp) {
                    logger.error("File is not found.", exp);
                    throw new WebOSBOException("Bad request!");
                } catch (IOException exp) {
                    logger.error("Couldn't read file data.", exp);
                    throw new WebOSBOException("Bad request!");
                }
            } else {
                // no new certificate uploaded, keep the stored one
                variant.setCertificate(currentVariant.getCertificate());
            }
        }
        // For non-iOS variants the certificate is whatever the request carried, because this
        // branch does not copy it from the stored record.
        variantBO.update(variant.getUuid(), variant);
        // This runs only after the update returns; any exception thrown earlier skips it.
        configReload(SecurityUtil.getPrincipal(), SecurityUtil.logginSession());
        // The response is the submitted object with the carried-over fields, not a fresh read from
        // the store.
        return new ObjectWebDataservice(variant);
    }

}
