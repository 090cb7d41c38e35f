/*
 * Serves a task binary through the inherited binary stream with a long max age. It falls back to a
 * blank PNG with max age 0 when the ID is missing, resolves outside the upload directory, or loads
 * nothing. Both the binary and the blank image are first written to per-request files in the
 * upload directory. Unlike the download service, a bad ID gets the blank image instead of an
 * error.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.dataservice.AbstractBinaryDataservice;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

@Named("onegatebinaryview")
@XPortalDataService(roles = "$firm_user", description = "Dept Binary service")
@XPortalPageRequest(inherit = true, uri = "onegate/binary/view", action="com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class DeptBinaryViewDataservice extends AbstractBinaryDataservice {

    @Inject
    private TaskBinaryBO binaryBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramMap)
            throws WebOSBOException {
        File temp = null;
        try {
            String binaryId = XParamUtils.getString("binary", paramMap);
            File candidate = StringUtils.hasLength(binaryId)
                    ? new File(action.getUploadSaveDir(), binaryId + "." + UUID.randomUUID() + ".tmp") : null;
            // A missing ID leaves candidate null, and a path outside the upload directory fails
            // insideDir; both skip straight to the blank image.
            if (candidate != null && insideDir(action.getUploadSaveDir(), candidate)) {
                temp = candidate;
                FileDTO dto = binaryBO.getLast(binaryId, temp);
                if (dto != null && temp.exists() && temp.length() > 0) {
                    ((FileDownloadAction) (Object) action).setMaxAge(365*24*60*60);
                    service((FileDownloadAction) (Object) action, paramMap, temp, dto.getMimetype());
                    return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
                }
                // The empty or unloaded temp file is removed now because temp is reassigned to the
                // blank file next, and the finally block only sees that last value.
                temp.delete();
            }
            // Download Blank file
            temp = new File(action.getUploadSaveDir(), "blank-" + UUID.randomUUID() + ".png");
            // blank.png is copied from the classpath into a file private to this request. Copy
            // errors are ignored, so the file may still be missing when served.
            if (!temp.exists() || temp.length() <= 0) {
                InputStream in = null;
                FileOutputStream fOut = null;
                try {
                    in = ResourceUtil.getResourceAsInputStream("blank.png");
                    fOut = new FileOutputStream(temp);
                    IOUtils.copy(in, fOut);
                } catch (Throwable ex) {
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(fOut);
                }
            }
            ((FileDownloadAction) (Object) action).setMaxAge(0);
            // The served name is always blank.png, whatever binary was requested.
            service((FileDownloadAction) (Object) action, "image/png", "blank.png", temp);
            return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
        } finally {
            // This runs on both paths, so the per-request binary or blank copy is deleted after
            // serving, empty or not.
            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Same canonical-path check as in the download service: true only if file resolves under dir
     * plus a trailing separator, and false on IOException.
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
