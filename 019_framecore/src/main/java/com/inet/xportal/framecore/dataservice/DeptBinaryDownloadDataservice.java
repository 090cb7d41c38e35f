/*
 * Streams a stored binary back to a firm user as a file download. TaskBinaryBO or StorageBinaryBO
 * first writes the binary into a temporary file in the action's upload directory. The file then
 * goes to the inherited download stream with the returned mimetype and file value. Any failure,
 * including a path that leaves the upload directory, becomes a DOWNLOAD_FAIL violation and a
 * WebOSBOException.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.framecore.bo.StorageBinaryBO;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.dataservice.AbstractDownloadDataservice;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegatebinarydownload")
@XPortalDataService(roles = "$firm_user", description = "Dept Binary service")
@XPortalPageRequest(inherit = true, uri = "onegate/binary/download", action="com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class DeptBinaryDownloadDataservice extends AbstractDownloadDataservice {

    protected static final Logger logger = LoggerFactory
            .getLogger(DeptBinaryDownloadDataservice.class);

    @Inject
    private TaskBinaryBO taskBinaryBO;

    @Inject
    private StorageBinaryBO storageBinaryBO;

    /**
     * Streams a stored binary through a per-request "<binary>.<random>.tmp" in the upload dir. role "processor", the
     * default, reads task binaries, and any other value reads storage binaries. A missing ID or an
     * empty load still returns SUCCESS with nothing streamed.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramMap)
            throws WebOSBOException {
        File temp = null;
        try {
            String binaryId = XParamUtils.getString("binary", paramMap);
            String role = XParamUtils.getString("role", paramMap, "processor");
            if (StringUtils.hasLength(binaryId)) {
                // The random UUID in the name gives each request its own temp file, so two
                // downloads of the same binary never write to the same file.
                File candidate = new File(action.getUploadSaveDir(), binaryId + "." + UUID.randomUUID() + ".tmp");
                // The binary ID becomes part of a file name, so the resolved path is checked. The
                // WebOSBOException thrown here is caught below and reported as DOWNLOAD_FAIL.
                if (!insideDir(action.getUploadSaveDir(), candidate)) {
                    throw new WebOSBOException("Bad request!");
                }
                temp = candidate;
                FileDTO dto;
                if ("processor".equals(role)) {
                    dto = taskBinaryBO.getLast(binaryId, temp);
                } else {
                    dto = storageBinaryBO.getLast(binaryId, temp);
                }
                logger.debug("Load binary {} into file {}",binaryId, dto);
                // Only a returned DTO backed by a non-empty temp file is streamed; its mimetype
                // and file value are passed on with an input stream over the temp file.
                if (dto != null && temp.exists() && temp.length() > 0) {
                    logger.debug("File {} has mimetype: {}",dto.getFile(), dto.getMimetype());
                    service((FileDownloadAction) (Object) action, dto.getMimetype(), dto.getFile(), new FileInputStream(temp));
                }
            }
            
            return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
        } catch (Throwable ex) {
            logger.error("Couldn't download file: {}",ex);
            action.getViolation().add(
                    new ViolationDTO("DOWNLOAD_FAIL", "DOWNLOAD_FAIL",
                            1, "DOWNLOAD_FAIL"));
            throw new WebOSBOException("Bad request!");
        } finally {
            // The per-request temp file is deleted after streaming, empty or not.
            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Returns true only when file's canonical path lies under dir. The trailing separator stops
     * sibling-prefix matches: with dir /data/up the base becomes /data/up/, so /data/upload/x.tmp
     * is rejected. A binary ID of ../x resolves to /data/x.<uuid>.tmp and is rejected too. An
     * IOException during canonicalisation counts as outside.
     */
    private static boolean insideDir(String dir, File file) {
        try {
            String base = new File(dir, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            return false;
        }
    }

}
