/*
 * Deletes one service category by the id in the request's UUIDModel and returns that id in an
 * IdentityDTO. A request that carries no usable id ends in a WebOSBOException.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.service.web.bo.ServiceCategoryBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Remove dataservice
 * 
 */
@Named("categoryremove")
@XPortalDataService(roles = "admin", description = "Category remove service")
@XPortalPageRequest(uri = "system/category/remove", transaction = true, dispatch = true, model = "com.inet.xportal.web.model.UUIDModel")
public class CategoryRemoveDataservice extends DataServiceMarker {

	/**
	 * Category business object that receives the id to delete.
	 */
	@Inject
	private ServiceCategoryBO categoryBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> filters) throws WebOSBOException {
		Object model = action.getModel();
		// A model of another type and an id without length both fall through to the same exception
		// below. The only success reply is therefore one that carries the removed id.
		if (model instanceof UUIDModel) {
			String id = ((UUIDModel) model).getId();
			if (StringUtils.hasLength(id)) {
				categoryBO.remove(((UUIDModel) model).getId());
				return new ObjectWebDataservice(new IdentityDTO(id));
			}
		}
		throw new WebOSBOException("Could not delete this category.");
	}
}
