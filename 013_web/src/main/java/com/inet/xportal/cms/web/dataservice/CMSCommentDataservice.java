/*
 * Serves cms/comment/list by loading the item named by the item parameter, with the same site,
 * prefix and publish settings the create service uses, and returning its comments as a SearchDTO.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSCommentBO;
import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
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

/**
 * CMS Comment data service class
 *
 */
@Named("cmscmlist")
@XPortalDataService(description = "CMS comment service")
@XPortalPageRequest(uri = "cms/comment/list", inherit = true, result = "json-xstream")
public class CMSCommentDataservice extends CMSContextAbstraction {

	@Inject
	private CMSCommentBO commentBO;
	@Inject
	private CMSItemBO itemBO;

	@Override
	protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> req)
			throws WebOSBOException {

		CMSItemModel model = itemBO.load(XParamUtils.getString("item", req), action.getSiteID(), getCMSPrefix(firm),
				itemBO.getConfigure().publish());
		SearchDTO dto = null;
		if (model != null) {
			// Comments are looked up by the loaded item's uuid, not the raw parameter, under the
			// configured comment-publish setting.
			dto = commentBO.query(model.getUuid(), itemBO.getConfigure().commentPublish());
		}
		// An unknown item and a null query result both yield an empty SearchDTO.
		if (dto == null) {
			dto = new SearchDTO();
		}
		return new ObjectWebDataservice(dto);
	}
}
