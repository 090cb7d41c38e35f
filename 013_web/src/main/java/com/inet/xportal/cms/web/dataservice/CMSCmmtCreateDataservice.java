/*
 * Handles cms/comment/create in a transaction by finding the item named in the request, filling in
 * the bound comment's defaults and item link, storing it, and then calling commentUpdate on the
 * item with 1. The same model is returned whether or not it was saved.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSCommentBO;
import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.data.StatusType;
import com.inet.xportal.cms.web.model.CMSCommentModel;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * CMS Comment create data service class
 *
 */
@Named("cmscmcreate")
@XPortalDataService(description = "CMS comment service")
@XPortalPageRequest(uri = "cms/comment/create", inherit = true, transaction = true, result = "json-xstream")
public class CMSCmmtCreateDataservice extends CMSContextAbstraction {

	@Inject
	private CMSCommentBO commentBO;
	@Inject
	private CMSItemBO itemBO;

	@Override
	protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> req)
			throws WebOSBOException {
		CMSCommentModel model = action.getModel(CMSCommentModel.class);
		CMSItemModel item = itemBO.load(XParamUtils.getString("item", req), action.getSiteID(), getCMSPrefix(firm),
				itemBO.getConfigure().publish());
		// Nothing is stored when the item is not found or has a social reference, and the model
		// then goes back without a uuid set here.
		if (item != null && !StringUtils.hasLength(item.getSocialref())) {
			if (!StringUtils.hasLength(model.getStatus())) {
				model.setStatus(StatusType.CREATED.name());
			}
			// A created time of zero or less counts as unset and is replaced by the current epoch
			// milliseconds.
			if (model.getCreated() <= 0l) {
				model.setCreated(System.currentTimeMillis());
			}
			model.setItemSubject(item.getSubject());
			model.setItem(item.getUuid());
			// The uuid returned by add is written back, so the response carries the new comment's
			// id.
			model.setUuid(commentBO.add(model));
			itemBO.commentUpdate(item, 1);
		}
		return new ObjectWebDataservice(model);
	}
}
