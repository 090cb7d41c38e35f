/*
 * Serves the cloud/application/index request as JSON, returning the home index of an application
 * cluster loaded through ApplicationClusterBO.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.datacenter.bo.ApplicationClusterBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@XPortalDataService(description="Application Home service")
@XPortalPageRequest(uri="cloud/application/index", result="json-xstream")
@Named("cloudapplicationindex")
public class ApplicationHomeDataservice extends DataServiceMarker {

	@Inject
	private ApplicationClusterBO clusterBO;
	
	/**
	 * The cluster comes from the alias parameter. When alias is missing or empty, the configured
	 * collaboration service context is used instead. A null home index is returned as an empty
	 * string rather than null, so the response always wraps a string.
	 */
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String cluster = XParamUtils.getString("alias", params);
		if (!StringUtils.hasLength(cluster)) {
			cluster = ConfigureLoader.INSTANCE.serviceContext().collaborataion();
		}
		return new ObjectWebDataservice(Objects.toString(clusterBO.homeIndex(cluster), ""));
	}
}
