/*
 * Runs a text search over CMS items and returns the result as JSON. It reads paging, status,
 * keyword, tags, type, published value and top-news flag from the request parameters. It passes
 * them, with the site, CMS prefix, language and categories, to the item business object's search.
 * When no status is given, only the configured publish status is searched. A null search result is
 * replaced by an empty SearchDTO, so the wrapper never holds null.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("cmsitemtextsearch")
@XPortalDataService(description = "CMS search service")
@XPortalPageRequest(uri = "cms/item/textsearch", inherit = true, expose = 2, result = "json-xstream")
public class CMSItemTextSearchDataservice extends CMSBaseAbstraction {

    @Inject
    private CMSItemBO itemBO;

    @Override
    protected boolean requiredCateGrp(Map<String, Object> params) {
        // Reads the "allcategrp" flag, which is false when the parameter is absent.
        return XParamUtils.getBoolean("allcategrp", params, false);
    }

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        int page = getPageNumber(params);
        // When no page size is requested, the page size from the item configuration is used.
        int size = getPageSize(params, itemBO.getConfigure().getPage());

        List<String> status = new ArrayList<>();
        String stats = XParamUtils.getString("status", params, "");
        if (StringUtils.hasLength(stats)) {
            // A comma-separated value such as "draft,publish" becomes two statuses. The pieces are
            // not trimmed, so "a, b" keeps the leading space in " b".
            status.addAll(CollectionUtils.asList(stats.split(",")));
        } else {
            status.add(itemBO.getConfigure().publish());
        }
        logger.debug("cms status {} is finding.... ", status);
        // The offset argument is page * size, so page 0 starts at item 0 and page 2 with size 10
        // starts at item 20. When absent, type defaults to -1, published to 0 and topNews to
        // false.
        SearchDTO result = itemBO.search(action.getSiteID(), getCMSPrefix(firm), getLanguage(action, params), "", status,
                XParamUtils.getString("keyword", params, ""), categories(firm, action, params), "", XParamUtils.getString("tags", params, ""),
                XParamUtils.getInteger("type", params, -1), XParamUtils.getLong("published", params, 0L), XParamUtils.getBoolean("topNews", params, false),
                page * size, size);
        if (result == null) {
            result = new SearchDTO();
        }

        return new ObjectWebDataservice(result);
    }
}
