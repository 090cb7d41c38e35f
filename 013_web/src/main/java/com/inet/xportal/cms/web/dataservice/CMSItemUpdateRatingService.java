/*
 * Changes an item's rating, saves the item under its uuid and returns the updated item as JSON.
 * updateRating receives the item together with the request parameters.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("cmsitemupdaterating")
@XPortalDataService(description = "CMS Item Update Rating service")
@XPortalPageRequest(uri = "cms/item/updaterating", inherit = true, result = "json-xstream")
public class CMSItemUpdateRatingService extends CMSItemAbstraction {

    @Override
    protected WebDataService service(CMSFirm firm, CMSItemModel item, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // The rating is changed on the in-memory item only, so the update call that follows is
        // what stores it.
        updateRating(item, action, params);
        itemBO.update(item.getUuid(), item);
        return new ObjectWebDataservice(item);
    }

}
