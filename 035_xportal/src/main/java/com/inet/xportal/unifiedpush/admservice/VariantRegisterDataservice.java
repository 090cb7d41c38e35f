/*
 * Admin endpoint that registers a new variant under an existing push application, inside a
 * transaction. It checks the application id, defaults the type to ANDROID, and confirms the
 * application exists. For iOS it reads the first uploaded file into the certificate, then saves
 * the variant through GenericVariantBO.add. After saving it triggers configReload for the current
 * principal and session and returns the variant.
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

@Named("unifiedvariantregister")
@XPortalDataService(roles = "$firm_admin", description = "Unified push service")
@XPortalPageRequest(uri = "unipush/variant/register", transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class VariantRegisterDataservice extends AbstractBaseService {

    private static final Logger logger = LoggerFactory.getLogger(VariantRegisterDataservice.class);

    @Inject
    private GenericVariantBO variantBO;

    @Inject
    private PushApplicationBO aplicationBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // The Variant is the model bound to the request action. Its applicationID must be
        // non-empty or the request fails before any lookup.
        Variant app = action.getModel(Variant.class);
        if (!StringUtils.hasLength(app.getApplicationID())) {
            logger.error("The application ID is required.");
            throw new WebOSBOException("Bad request!");
        }
        // A missing or empty type becomes "ANDROID". A variant sent without a type therefore never
        // reaches the iOS certificate branch.
        if (!StringUtils.hasLength(app.getType())) {
            app.setType(VariantType.ANDROID.name());
        }
        // The parent application must exist. A variant for an unknown id is rejected and nothing
        // is stored.
        PushApplication pa = aplicationBO.load(app.getApplicationID());
        if (pa == null) {
            logger.error("The application {} is not found.", app.getApplicationID());
            throw new WebOSBOException("Bad request!");
        }
        // if app is IOS then need load file upload to DB
        if (VariantType.IOS.name().equals(app.getType())) {
            // The page request names FileUploadAction as its action class, which is what makes
            // this cast valid for this URI.
            FileUploadAction uploadAction = (FileUploadAction) action;
            // Both an empty upload list and a null first entry are rejected. Only the first file
            // is ever read, and any others are ignored.
            if (CollectionUtils.isEmpty(uploadAction.getFileUpload()) || uploadAction.getFileUpload().get(0) == null) {
                logger.error("The certification data is required for {}.", app.getType());
                throw new WebOSBOException("Bad request!");
            }
            // try-with-resources closes the stream on every path. The whole file becomes the
            // certificate bytes, and both open and read failures end in the same "Bad request!"
            // error.
            try (FileInputStream input = new FileInputStream(uploadAction.getFileUpload().get(0))) {
                app.setCertificate(IOUtils.toByteArray(input));
            } catch (FileNotFoundException e) {
                logger.error("File is not found.", e);
                throw new WebOSBOException("Bad request!");
            } catch (IOException e) {
                logger.error("Couldn't read file data.", e);
                throw new WebOSBOException("Bad request!");
            }
        }
        // save variant
        String mID = variantBO.add(app);
        // The uuid is set only when add returns a non-empty id. The configuration reload that
        // follows runs only after the save has returned.
        if (StringUtils.hasLength(mID)) {
            app.setUuid(mID);
        }
        // reload configuration
        this.configReload(SecurityUtil.getPrincipal(), SecurityUtil.logginSession());

        // For an iOS variant, the returned object still holds the certificate bytes read from the
        // upload.
        return new ObjectWebDataservice(app);
    }

}
