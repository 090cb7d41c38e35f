/*
 * Returns the published CMS sites as a JSON search result. When the social configuration supplies
 * a non-empty first entry, that value is passed as an extra query argument to narrow the published
 * sites.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.utils.ApplicationUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsdesignsitepublished")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/sitepublished", result = "json-xstream")
public class CMSSiteThemeDataservice extends DataServiceMarker{

	@Inject
	private CMSSiteBO siteBO;
	@SuppressWarnings("unchecked")
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		// socialConfigure may return null; both null and short arrays are handled by the guard
		// below.
		String cfg[]=ApplicationUtil.socialConfigure();
		// The narrowed query needs at least two configuration entries and a non-empty first one. A
		// one-element array falls back to the plain published query.
		SearchDTO res=cfg!=null && cfg.length>1 && StringUtils.hasLength(cfg[0])?siteBO.query(StatusType.PUBLISHED,cfg[0]):siteBO.query(StatusType.PUBLISHED);
		// The response always carries a SearchDTO, which is empty instead of null when the query
		// returns nothing.
		if (res==null) {
			res=new SearchDTO();
		}
		return new ObjectWebDataservice(res);
	}
	


	
}
