/*
 * Exposes the inherited CMSApplicationDataservice behaviour unchanged under the
 * onegate/deptapplication/list uri for the xgate_admin role, and adds no code of its own.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.sphere.admservice.CMSApplicationDataservice;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("onegateddeptapplicationlist")
@XPortalDataService(roles = { "$xgate_admin" }, description = "Application service")
@XPortalPageRequest(uri = "onegate/deptapplication/list", result = "json-xstream")
public class DeptApplicationDataservice extends CMSApplicationDataservice {

}
