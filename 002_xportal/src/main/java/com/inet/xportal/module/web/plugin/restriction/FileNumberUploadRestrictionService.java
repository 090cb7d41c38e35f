/*
 * UPLOAD-FILE-NO restriction at cluster scope: blocks an upload that carries more files than the
 * configured limit.
 */
package com.inet.xportal.module.web.plugin.restriction;

import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;

import javax.inject.Named;

@Named("FileNumberUploadRestrictionService")
@XPortalRestrictAction(type = "UPLOAD-FILE-NO", scope = "CLUSTER")
public class FileNumberUploadRestrictionService extends UploadRestrictionAbstraction {

    @Override
    public boolean restriction(Integer value, PolicyContext ctx, AbstractBaseAction action, Object... params) {
        if (value != null && value > 0) {
            // Through RestrictionAbstraction a positive value only arises for FileUploadAction, so
            // the cast is reached only there; with a limit of 3, four files return true and three
            // return false.
            return value < ((FileUploadAction) action).getFileUpload().size();
        }
        return false;
    }
}
