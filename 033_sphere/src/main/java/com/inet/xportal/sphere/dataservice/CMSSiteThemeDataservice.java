/*
 * Returns published CMS sites for the category given in the "category" request parameter. The
 * status is always PUBLISHED, and the result is never null.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSSite;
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

@Named("cmsdesignsitepublished")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/sitepublished", inherit = true, result = "json-xstream")
public class CMSSiteThemeDataservice extends DataServiceMarker {

	@Inject
	private CMSSiteBO siteBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		return new ObjectWebDataservice(publishedSites(XParamUtils.getString("category", parameters)));
	}

	/**
	 * Exposed to every user through ExposeAnnotation; category is passed to CMSSiteBO.query
	 * unchanged, so a null or empty category reaches the query as is.
	 */
	@ExposeAnnotation(everyone = true, inherit = true)
	public SearchDTO<CMSSite> publishedSites(String category) {
		SearchDTO<CMSSite> search = siteBO.query(StatusType.PUBLISHED, category);
		// A null query result becomes an empty SearchDTO, so the JSON response always holds an
		// object.
		if (search == null) {
			search = new SearchDTO<CMSSite>();
		}
		return search;
	}

}
