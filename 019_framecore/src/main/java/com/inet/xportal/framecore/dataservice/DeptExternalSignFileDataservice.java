/*
 * Accepts signed files posted for a task as one signdata string, decodes each into a temporary
 * file in the action's upload directory, and attaches them to the task's request. pluginBuilder
 * validates the string and walks it two segments at a time. It builds one Attachment per usable
 * pair, tagged with the fileId parameter, hands the whole list to the inherited requestBO in a
 * single updateFile call, and then deletes the temporary files. A missing or malformed string, or
 * any failure while writing a file, records a SIGN_DATA violation on the action and aborts with
 * WebOSBOException.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.base.util.FileUtils;
import com.inet.edxml.attachment.Attachment;
import com.inet.xportal.itask.bizdataservice.FirmTaskLoadAbstraction;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("onegateexternaldatasignfile")
@XPortalDataService(roles = "$firm_user", description = "External Data service")
@XPortalPageRequest(uri = "onegate/externaldata/signfile", transaction = true, result = "json-xstream", inherit = true)
public class DeptExternalSignFileDataservice extends FirmTaskLoadAbstraction {

    @Override
    protected WebDataService pluginBuilder(TaskOpenDTO task, AbstractBaseAction action, Map<String, Object> vars)
            throws WebOSBOException {
        String fileID = XParamUtils.getString("fileId", vars);

        //file sign result
        String sign = XParamUtils.getString("signdata", vars);
        if (!StringUtils.hasLength(sign)) {
            logger.error("Sign content is empty!");
            action.getViolation().add(new ViolationDTO("SIGNATURE", "SIGN_DATA", 1, "SIGN_DATA_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        //sign file format validate
        String[] items = sign.split(";");
        // Segments come in pairs, a key=name segment followed by its key=Base64 content segment,
        // so the count must be even and at least two. For example "a=x.pdf;c=QUJD" gives 2 and
        // passes, while "a=x.pdf" gives 1 and "a;b;c" gives 3, and both of those are rejected.
        if (items.length < 2 || items.length % 2 != 0) {
            logger.error("Sign content is invalidate!");
            action.getViolation().add(new ViolationDTO("SIGNATURE", "SIGN_DATA", 1, "SIGN_DATA_BAD"));
            throw new WebOSBOException("Bad request!");
        }

        List<Attachment> files = new ArrayList<Attachment>();
        for (int i = 0; i < items.length; i = i + 2) {
            logger.debug("data {}", items[i]);
            // An empty first segment, as from a doubled semicolon, skips the pair. A pair whose
            // two segments do not each split into exactly two parts on '=' is also skipped
            // silently rather than rejected.
            if (StringUtils.hasLength(items[i])) {
                String[] fileFig = items[i].split("=");
                String[] fileCrt = items[i + 1].split("=");
                if (fileFig.length == 2 && fileCrt.length == 2) {
                    logger.debug("File {} with content {} is saving...", fileFig[1], fileFig[0]);
                    String tmpName = fileFig[0] + " .tmp";
                    // File.getName drops any directory part, so the equality holds only when the
                    // content name has no path separator. This keeps the temporary file directly
                    // inside the upload directory, and a pair that fails the check is skipped with
                    // a warning.
                    if (!tmpName.equals(new File(tmpName).getName())) {
                        logger.warn("File {} has invalid content name {}", fileFig[1], fileFig[0]);
                        continue;
                    }
                    try {
                        File target = new File(action.getUploadSaveDir(), tmpName);
                        // The value of the second segment is Base64-decoded to raw bytes; a decode
                        // or write failure falls into the catch below and fails the whole request.
                        FileUtils.write(target, Base64.decode(fileCrt[1]));

                        Attachment file = new Attachment();
                        file.setContentId(fileID);
                        file.setContent(target);
                        file.setFieldName(fileFig[1]);
                        file.setName(fileFig[1]);
                        // Every attachment is labelled as PDF, whatever bytes were decoded.
                        file.setMimeType("application/pdf");
                        files.add(file);

                    } catch (Throwable e) {
                        logger.warn("File {} saved fail: {}", fileFig[1], e);
                        action.getViolation().add(new ViolationDTO("SIGNATURE", "SIGN_DATA", 1, "SIGN_DATA_BAD"));
                        throw new WebOSBOException("Bad request!");
                    }
                }
            }
        }

        // The temporary files are removed only after updateFile has returned, because each
        // Attachment still references its file as content until then.
        if (!CollectionUtils.isEmpty(files)) {
            requestBO.updateFile(task.getRequest(), files);
            for (Attachment file : files) {
                file.getContent().delete();
            }
        }
        return new ObjectWebDataservice(task);
    }
}
