package com.inet.xportal.nosql.web.converge.dataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Converge Shared logic
 */
@Named("convergeshared")
@XPortalDataService(roles = "$community", description = "Converge Shared service")
@XPortalPageRequest(uri = "converge/shared", inherit = true, result = "json-xstream")
public class ConvergeSharedDataservice extends ConvergeSharedAbstraction {
}
