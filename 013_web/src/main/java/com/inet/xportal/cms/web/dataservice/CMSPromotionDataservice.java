/*
 * Returns the hot-news or fast-news items of the current firm's CMS as a SearchDTO, chosen by the
 * type parameter. Results are cached as JSON text under a key made of a per-type prefix plus the
 * inherited category cache id. On a miss the item business object is queried for the first
 * configured page, and a non-empty result is written to the cache. Any other type yields an empty
 * result without a query.
 */
package com.inet.xportal.cms.web.dataservice;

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
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "cmspromotion")
@XPortalDataService(description = "CMS promotion service")
@XPortalPageRequest(uri = "cms/promotion", inherit = true, result = "json-xstream")
public class CMSPromotionDataservice extends CMSBaseAbstraction {

    @Inject
    private CMSItemBO itemBO;

    /**
     * Overrides the inherited group lookup with an empty string, so the cache id below is built
     * with a blank group whatever the request parameters say.
     */
    @Override
    protected String getGroup(Map<String, Object> parameter) {
        return "";
    }

    /**
     * Likewise forces a blank category into the cache id.
     */
    @Override
    protected String getCategory(Map<String, Object> parameter) {
        return "";
    }

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        // With no type parameter the service behaves as hotnews.
        String type = XParamUtils.getString("type", parameter, "hotnews");
        List<String> cates = categories(firm, action, parameter);

        String cacheKey;
        if ("hotnews".equalsIgnoreCase(type)) {
            cacheKey = "CMS-CACHE-HOTNEWS-";
        } else if ("fastnews".equalsIgnoreCase(type)) {
            cacheKey = "CMS-CACHE-FASTNEWS-";
        } else {
            // An unrecognised type leaves the key empty, which skips both the cache and the query
            // and returns an empty SearchDTO with total 0.
            cacheKey = "";
        }
        logger.debug("CacheType is {}", cacheKey);
        List<CMSItemModel> items = new ArrayList<>();
        if (StringUtils.hasLength(cacheKey)) {
            cacheKey = cacheKey + cateCacheID(firm, getGroup(parameter), getCategory(parameter), action, parameter);
            String data = getCache(cacheKey);
            if (StringUtils.hasLength(data)) {
                items = JSONUtils.transfer(data, CMSItemModel.class);
            } else {

                // The query always starts at the first item and fetches one configured page;
                // cateStart is passed on as -1.
                int start = 0;
                int cateStart = -1;
                int limit = itemBO.getConfigure().getPage();

                String siteId = action.getSiteID();
                String cmsId = getCMSPrefix(firm);
                String language = getLanguage(action, parameter);
                SearchDTO main = new SearchDTO();
                if ("hotnews".equalsIgnoreCase(type)) {
                    main = itemBO.queryHotnews(siteId, cmsId, cates, language, cateStart, start, limit);
                } else if ("fastnews".equalsIgnoreCase(type)) {
                    main = itemBO.queryFastnews(siteId, cmsId, cates, language, cateStart, start, limit);
                }
                if (main == null) {
                    items = new ArrayList<>();
                } else {
                    // Only non-empty results are cached, so an empty category is queried again on
                    // every request.
                    if (main.getTotal() > 0) {
                        items = main.getItems();
                        setCache(cacheKey, JSONUtils.toString(main.getItems()));
                    }
                }
                logger.debug("type {} have {} item(s)", type, items.size());
            }
        }
        // The total is the number of items returned here, not the store's full count.
        return new ObjectWebDataservice(new SearchDTO(items, items.size()));
    }
}
