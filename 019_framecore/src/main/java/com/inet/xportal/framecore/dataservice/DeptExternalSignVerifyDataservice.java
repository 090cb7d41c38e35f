/*
 * Supplies the PDF that the inherited signature verification works on, by loading the stored file
 * named by the fileId parameter into a temporary file in the action's upload directory. The id
 * must be present and must not carry a path, and the loaded file must exist with a non-zero
 * length. Otherwise a FILE_SIGN_MISSED violation is recorded and WebOSBOException is thrown.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.signature.AbstractVerifyDataservice;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("onegateexternaldatasignverify")
@XPortalDataService(roles = "$firm_user", description = "External Data service")
@XPortalPageRequest(uri = "onegate/externaldata/signverify", inherit = true, result = "json-xstream")
public class DeptExternalSignVerifyDataservice extends AbstractVerifyDataservice {

    @Inject
    private TaskRequestBO requestBO;

    @Override
    protected File loadPDFFile(AbstractBaseAction action, Map<String, Object> vars) throws WebOSBOException {
        String fileID = XParamUtils.getString("fileId", vars);
        if (!StringUtils.hasLength(fileID)) {
            logger.error("Sign content is empty!");
            action.getViolation().add(new ViolationDTO("FILE_SIGN", "FILE_SIGN", 1, "FILE_SIGN_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        String tmpName = fileID + ".tmp";
        // Comparing with File.getName rejects any id that contains a directory part, so the
        // temporary file stays directly in the upload directory.
        if (!tmpName.equals(new File(tmpName).getName())) {
            logger.error("Sign file name is invalid!");
            action.getViolation().add(new ViolationDTO("FILE_SIGN", "FILE_SIGN", 1, "FILE_SIGN_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        try {
            File file = new File(action.getUploadSaveDir(), tmpName);
            // Three checks run in order: loadFile must return non-null, then the target must
            // exist, then it must hold at least one byte.
            if (requestBO.loadFile(file, fileID) == null || !file.exists() || file.length() <= 0) {
                logger.error("Sign content is empty!");
                action.getViolation().add(new ViolationDTO("FILE_SIGN", "FILE_SIGN", 1, "FILE_SIGN_MISSED"));
                throw new WebOSBOException("Bad request!");
            }
            return file;

        } catch (WebOSBOException e) {
            // The exception is rethrown as is, so the violation already added above is not added a
            // second time by the general handler below.
            throw e;
        } catch (Throwable e) {
            logger.error("Sign content fail: {}", e);
            action.getViolation().add(new ViolationDTO("FILE_SIGN", "FILE_SIGN", 1, "FILE_SIGN_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
    }
}
