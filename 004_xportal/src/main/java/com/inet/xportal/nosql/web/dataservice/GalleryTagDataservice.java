/*
 * Tags or untags an image resource for gallery display within the current site, using the resource
 * id bound on the action's model, and echoes that id back.
 */
package com.inet.xportal.nosql.web.dataservice;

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

/**
 * This service will bind with resource to be tag for gallery view.
 */
@Named("systemgallerytag")
@XPortalPageRequest(uri = "system/gallery/tag", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Resource Media service")
public class GalleryTagDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(GalleryTagDataservice.class);

	@Inject
	private ResourceImageBO resourceBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> xViewParam) throws WebOSBOException {
		// The action's model is cast to UUIDModel, so this service expects its model to be bound
		// as that type.
		UUIDModel model = (UUIDModel) action.getModel();
		// A missing id is rejected with an exception, but, unlike the department and form
		// services, without recording a violation.
		if (!StringUtils.hasLength(model.getId())) {
			logger.debug("The resource UUID is required");
			throw new WebOSBOException("Bad request!");
		}
		String tag = XParamUtils.getString("tag", xViewParam);
		// A non-empty tag parameter tags the resource with that tag and true; without a tag, the
		// three-argument form is called with false.
		if (StringUtils.hasLength(tag)) {
			resourceBO.galleryTag(action.getSiteID(), model.getId(), tag, true);
		} else {
			resourceBO.galleryTag(action.getSiteID(), model.getId(), false);
		}
		return new ObjectWebDataservice(new IdentityDTO(model.getId()));
	}

}
