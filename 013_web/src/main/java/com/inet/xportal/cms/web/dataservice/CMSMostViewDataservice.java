/*
 * Serves the most-viewed CMS items of the current site as a JSON list. The analytics business
 * object supplies a map from item uuid to view count for the firm's CMS prefix, capped by the item
 * configuration's mostly setting. Those uuids become store ids for one item query, and each loaded
 * item is wrapped with its count in a MostViewDTO before the list is sorted by that type's natural
 * order. When analytics returns nothing, or the query finds no items, the response is an empty
 * list.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSAnalyticsBO;
import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.data.MostViewDTO;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.xdb.business.BaseDBStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.bson.types.ObjectId;

/**
 * Get most view items
 *
 */
@Named(value = "cmspopular")
@XPortalDataService(description = "CMS Most view service")
@XPortalPageRequest(uri = "cms/popular", inherit = true, result = "json-xstream")
public class CMSMostViewDataservice extends CMSBaseAbstraction {

    @Inject
    private CMSAnalyticsBO analyticsBO;
    @Inject
    private CMSItemBO itemBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        List<MostViewDTO> items = new ArrayList<>();
        // The analytics lookup and the item query below both use the same CMS prefix, so the
        // counts and the items come from the same firm's content.
        Map<String, Integer> popular = analyticsBO.queryPopular(action.getSiteID(), getCMSPrefix(firm), itemBO.getConfigure().getMostly());
        logger.debug("popular maps {}",popular);
        if (!CollectionUtils.isEmpty(popular)){
            List<ObjectId> ids = new ArrayList<>();
            for (String uuid : popular.keySet()){
                // Each uuid key is converted to a store id so the whole set is fetched in a single
                // query rather than one load per item.
                ids.add(BaseDBStore.getId(uuid));
            }
            SearchDTO<CMSItemModel> search = itemBO.query(getCMSPrefix(firm), false, ids);
            if (search != null && search.getTotal() > 0) {
                for (CMSItemModel m : search.getItems()) {
                    items.add(new MostViewDTO(m, popular.get(m.getUuid())));
                }
                Collections.sort(items);
            }
        }
        // The list starts empty and is returned as is on every path that found nothing.
        return new ListWebDataservice(items);
    }
}
