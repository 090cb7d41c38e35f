/*
 * Applies the ResourceImageBO gallery tag call to one media resource of the current site. The
 * resource id comes from the action's bound UUIDModel. When it is empty, the request fails without
 * adding any violation. A non-empty tag parameter is passed along with true; otherwise the
 * tag-less call is made with false. The response only echoes the resource id.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("systemgallerytag")
@XPortalDataService(roles = "$firm_admin", description = "Resource Media service")
@XPortalPageRequest(uri = "system/gallery/tag", transaction = true, result = "json-xstream")
public class GalleryTagDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(GalleryTagDataservice.class);

	@Inject
	private ResourceImageBO resourceBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The cast requires the action to have bound a UUIDModel for this request.
		UUIDModel model = (UUIDModel) action.getModel();

		if (!StringUtils.hasLength(model.getId())) {
			logger.debug("The resource UUID is required");
			throw new WebOSBOException("Bad request!");
		}

		String tag = XParamUtils.getString("tag", params);
		if (StringUtils.hasLength(tag)) {
			// Unlike the account and department services, this call is scoped by the site id
			// rather than by firm and site prefixes.
			resourceBO.galleryTag(action.getSiteID(), model.getId(), tag, true);
		} else {
			resourceBO.galleryTag(action.getSiteID(), model.getId(), false);
		}
		return new ObjectWebDataservice(new IdentityDTO(model.getId()));
	}
}
