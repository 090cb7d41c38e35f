/*
 * Serves one page of gallery images for the action's site. The page is selected by an optional tag
 * and by offset and limit parameters, and the ResourceImageBO result is wrapped as a single JSON
 * object.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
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

@Named("systemresourceallbum")
@XPortalDataService(description = "Resource Media service")
@XPortalPageRequest(uri = "system/resource/allbum", inherit = true, result = "json-xstream")
public class GalleryAllbumDataservice extends DataServiceMarker {

	@Inject
	private ResourceImageBO resourceBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Absent paging parameters default to offset 0 and limit 20, so a bare request returns the
		// first twenty items.
		int offset = XParamUtils.getInteger("offset", params, 0);
		int limit = XParamUtils.getInteger("limit", params, 20);
		// The tag may be null when the parameter is absent; it is passed on to the BO unchanged.
		String tag = XParamUtils.getString("tag", params);
		return new ObjectWebDataservice(resourceBO.gallery(action.getSiteID(), tag, offset, limit));
	}

}
