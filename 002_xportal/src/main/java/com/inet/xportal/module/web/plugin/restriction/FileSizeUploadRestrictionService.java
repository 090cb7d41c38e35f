/*
 * UPLOAD-FILE-SIZE restriction at cluster scope: blocks an upload as soon as any single file
 * exceeds the limit in whole megabytes.
 */
package com.inet.xportal.module.web.plugin.restriction;

import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;

import java.io.File;
import java.util.List;

import javax.inject.Named;

@Named("FileSizeUploadRestrictionService")
@XPortalRestrictAction(type = "UPLOAD-FILE-SIZE", scope = "CLUSTER")
public class FileSizeUploadRestrictionService extends UploadRestrictionAbstraction {

    @Override
    public boolean restriction(Integer value, PolicyContext ctx, AbstractBaseAction action, Object... params) {
        if (value != null && value > 0) {
            List<File> uploads = ((FileUploadAction) action).getFileUpload();
            for (File file : uploads) {
                // Size is floored to whole MiB (1048576 bytes), so with a limit of 5 a 5.9 MiB
                // file counts as 5 and passes, while a 6 MiB file counts as 6 and is restricted;
                // null entries are skipped.
                if ((file != null) && (value < ((int) (file.length() / 1048576L))))
                    return true;
            }
            return false;
        }
        return false;
    }
}
