/*
 * Registers the inherited deploy and undeploy flow as a named data service limited to the
 * sub-admin role.
 */
package com.inet.xportal.module.web.plugin.service;

import com.inet.xportal.web.annotation.XPortalDataService;

import javax.inject.Named;

@Named("CloudApplicationDeploy")
@XPortalDataService(roles = "$sub_admin", description = "Application deployment service")
public class CloudApplicationDeploy extends DeployServiceAbstraction {

}
