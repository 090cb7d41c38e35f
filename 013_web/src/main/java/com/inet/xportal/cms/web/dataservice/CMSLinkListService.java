/*
 * Lists links by type and group, with a cache in front of the link query. The cache is keyed by
 * CMS prefix, language, type and group. On a cache hit the stored JSON is parsed back into link
 * models; on a miss the query runs, and a non-empty result is written to the cache as JSON. Either
 * way the list is wrapped in a SearchDTO whose total is the list size. loadLink returns null, so
 * no link id is required.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSLinkBO;
import com.inet.xportal.cms.web.model.CMSLinkModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cmslinklist")
@XPortalDataService(description = "CMS Link service")
@XPortalPageRequest(uri = "cms/link/list", inherit = true, result = "json-xstream")
public class CMSLinkListService extends CMSLinkAbstraction {

    @Override
    protected CMSLinkModel loadLink(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        return null;
    }

    @Override
    protected int cmsMode(AbstractBaseAction action, Map<String, Object> params) {
        return 2;
    }

    @Override
    protected WebDataService biz(CMSFirm firm, CMSLinkModel link, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String cms = getCMSPrefix(firm);
        String language = getLanguage(action, params);
        String type = XParamUtils.getString("type", params, "");
        String group = XParamUtils.getString("group", params, "");
        // Absent type or group count as empty strings, so all requests that omit them share one
        // cache entry.
        String id = CMSLinkBO.getCacheID(cms, language, type, group);

        List<CMSLinkModel> links = new ArrayList<>();
        String jsonStr = getCache(id);
        if (StringUtils.hasLength(jsonStr)) {
            try {
                // A cached string that fails to parse yields an empty list for this request, and
                // the query is not run instead.
                links = JSONUtils.transfer(jsonStr, CMSLinkModel.class);
            } catch (Throwable ex) {
                links = new ArrayList<>();
            }
        } else {
            SearchDTO result = linkBO.query(action.getSiteID(), cms, language, type, group);
            if (result == null) {
                result = new SearchDTO();
            } else if (result.getTotal() > 0) {
                setCache(id, JSONUtils.toString(result.getItems()));
            }
            if (result.getItems() != null) {
                links = (List<CMSLinkModel>) result.getItems();
            }

        }

        // The total is the number of links returned, not a count from the query; for example, a
        // cache hit with 3 links gives total 3.
        SearchDTO linkList = new SearchDTO(links, links.size());
        return new ObjectWebDataservice(linkList);
    }

}
