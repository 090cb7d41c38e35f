/*
 * UPLOAD-TOTAL-SIZE restriction at cluster scope: sums the sizes of all uploaded files and blocks
 * the upload when the total exceeds the limit in whole megabytes.
 */
package com.inet.xportal.module.web.plugin.restriction;

import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;

import java.io.File;
import java.util.List;

import javax.inject.Named;

@Named("TotalSizeUploadRestrictionService")
@XPortalRestrictAction(type = "UPLOAD-TOTAL-SIZE", scope = "CLUSTER")
public class TotalSizeUploadRestrictionService extends UploadRestrictionAbstraction {

    @Override
    public boolean restriction(Integer value, PolicyContext ctx, AbstractBaseAction action, Object... params) {
        if (value != null && value > 0) {
            // The sum is kept as a long and floored only once, after adding: two 0.6 MiB files
            // give 1 MiB, which a limit of 1 still allows.
            long totalSize = 0;
            List<File> uploads = ((FileUploadAction) action).getFileUpload();
            for (File file : uploads) {
                if (file != null)
                    totalSize += file.length();
            }
            return value < ((int) (totalSize / 1048576L));
        }
        return false;
    }
}
