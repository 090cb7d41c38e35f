/*
 * Builds a list of unique gallery tags for the action's site. Each gallery entry is treated as a
 * comma-separated tag string, split into its tags, and the tags are returned in first-seen order.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("systemresourcegallery")
@XPortalDataService(description = "Resource Media service")
@XPortalPageRequest(uri = "system/resource/gallery", inherit = true, result = "json-xstream")
public class GalleryCategoryDataservice extends DataServiceMarker {

	@Inject
	private ResourceImageBO resourceBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Each element is cast to String below, so queryGallery must return strings or the cast
		// throws ClassCastException.
		List<?> galleries = resourceBO.queryGallery(action.getSiteID());
		List<String> tags = new ArrayList<>();
		if (!CollectionUtils.isEmpty(galleries)) {
			for (Object object : galleries) {
				// Null or empty entries are skipped rather than split.
				if (StringUtils.hasLength((String) object)) {
					// Splitting does not trim, so "a, b" yields "a" and " b" as distinct tags.
					for (String tag : ((String) object).split(",")) {
						// A linear contains check removes duplicates while keeping order, e.g.
						// entries "a,b" and "b,c" give [a, b, c].
						if (!tags.contains(tag)) {
							tags.add(tag);
						}
					}
				}
			}
		}
		return new ListWebDataservice(tags);
	}

}
