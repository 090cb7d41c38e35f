package com.inet.xportal.nosql.web.converge.dataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Converge Shared logic
 */
@Named("convergesharedupload")
@XPortalDataService(roles = "$community", description = "Converge shared service")
@XPortalPageRequest(uri = "converge/sharedupload", inherit = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class ConvergeSharedUploadDataservice extends ConvergeSharedAbstraction {
}
