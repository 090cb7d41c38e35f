/*
 * Lists CMS packages in the plugin scope named by the "type" request parameter as JSON. The
 * request handler and the exposed pluginScope method share one path, and pluginScope guarantees a
 * non-null SearchDTO.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsdesignpluginscope")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/pluginscope", inherit = true, result = "json-xstream")
public class CMSPluginScopeDataservice extends DataServiceMarker {


	@Inject
	private CMSPackageBO packageBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		return new ObjectWebDataservice(pluginScope(XParamUtils.getString("type", parameters)));
	}

	/**
	 * Also callable directly by any user through ExposeAnnotation; type goes to
	 * CMSPackageBO.pluginScope unchanged, even when it is null or empty.
	 */
	@ExposeAnnotation(everyone = true, inherit = true)
	public SearchDTO<CMSPackage> pluginScope(String type) {
		SearchDTO<CMSPackage> search = packageBO.pluginScope(type);
		// A null result from the business object is replaced by an empty SearchDTO, so callers and
		// the JSON result always receive an object.
		if (search == null) {
			search = new SearchDTO<CMSPackage>();
		}
		return search;
	}

}
