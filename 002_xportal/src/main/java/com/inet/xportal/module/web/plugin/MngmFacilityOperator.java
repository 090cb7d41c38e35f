/*
 * Builds authenticated REST calls to the management service's facility endpoints. The constructors
 * fix either a site and firm or a ready header map, and oauthRestfull turns whichever was given
 * into request headers.
 */
package com.inet.xportal.module.web.plugin;

import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.restapi.RestOperatorService;

import java.util.Map;

/**
 * Mngm facility operator service.
 */
public class MngmFacilityOperator extends RestOperatorService {
	private final SiteDataModel item;
	private final FirmProfileDTO firm;
	private final Map<String, String> aouthHeaders;
	
	public MngmFacilityOperator() {
		this(null, null, null);
	}
	
	public MngmFacilityOperator(final SiteDataModel item) {
		this(item, null, null);
	}
	
	public MngmFacilityOperator(SiteDataModel item, FirmProfileDTO firm) {
		this(item, firm, null);
	}
	
	public MngmFacilityOperator(final Map<String, String> headers) {
		this(null, null, headers);
	}
	
	public MngmFacilityOperator(SiteDataModel item, FirmProfileDTO firm, final Map<String, String> headers) {
		// The site is loaded from the current context only when all three arguments are null; for
		// example, new MngmFacilityOperator((SiteDataModel) null) also loads it.
		this.item = (item == null && firm == null && headers == null) ? WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext() : item;
		this.firm = firm;
		this.aouthHeaders = headers;
	}
	
	protected final Map<String, String> oauthRestfull(Map<String, String> headers) {
		// Headers given at construction take precedence over the site and firm.
		if (this.aouthHeaders == null) {
			return FirmServiceUtil.headerBuilder(this.item, this.firm, headers);
		}
		return FirmServiceUtil.headerBuilder(this.aouthHeaders, headers);
	}

	/**
	 * Resolves the path under the "facility" service of the cloud REST root.
	 */
	public String serviceBuilder(String path) {
		return FirmServiceUtil.cloudRestPath("facility", path);
	}
	
}
