package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Submit additional data
 * 
 *
 */
@Named("onegateexternaldatareqsubmit")
@XPortalDataService(roles = "$firm_user", description = "External Data service")
@PluginService(plugin = "cloud-cmmapp", type = PluginServiceType.TICKET_ADDITIONAL)
@XPortalPageRequest(uri = "onegate/externaldata/reqsubmit", inherit = true, transaction = true, result = "json-xstream")
public class DeptExternalREQSubmitDataservice extends DeptExternalREQSubmitAbstraction {

}
