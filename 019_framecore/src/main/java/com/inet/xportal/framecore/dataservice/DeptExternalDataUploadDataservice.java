/*
 * Exposes the upload logic of DeptExternalDataUploadAbstraction at onegate/externaldata/upload.
 * The request is transactional, handled by FileUploadAction with xssLevel -1, and registered as a
 * TICKET_UPDATE plugin service. The class adds no code of its own.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@PluginService(plugin = "cloud-cmmapp", type = PluginServiceType.TICKET_UPDATE)
@Named("onegateexternaldataupload")
@XPortalDataService(roles = {"$firm_user"}, description = "External Data service")
@XPortalPageRequest(uri = "onegate/externaldata/upload", inherit = true, transaction = true, xssLevel = -1, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class DeptExternalDataUploadDataservice extends DeptExternalDataUploadAbstraction {
}
