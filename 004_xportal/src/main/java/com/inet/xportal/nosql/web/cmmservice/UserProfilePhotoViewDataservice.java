package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Display user picture from branch.
 */
@Named ("userprofilephotoview")
@XPortalDataService (description = "Account Firm service")
@XPortalPageRequest (uri = "system/userprofile/photo", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class UserProfilePhotoViewDataservice extends UserPhotoViewAbstraction
{
}
