/*
 * Serves paged marketplace searches over application summaries and turns each result page into
 * AppSummaryDTO entries built for the current firm. The request path reads paging and filter
 * parameters and calls marketApplication. The exposed firmApplication searches by package ids, and
 * firmTheme first collects package ids from published sites using the given themes. All three end
 * in dataBuilder, which returns an empty SearchDTO whenever there is nothing to show.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.data.AppSummaryDTO;
import com.inet.xportal.cms.web.data.CMSSummaryType;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.util.ApplicationUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("applicationsummarylist")
@XPortalPageRequest(uri = "application/summary/list", inherit = true, result = "json-xstream")
@XPortalDataService(description = "Application service")
public class ApplicationSummaryDataservice extends ApplicationSummaryBase {

    /**
     * Replaces the inherited uuid, packageId and theme lookup, and its violations, with a plain
     * null, because a listing does not depend on a single application.
     */
    @Override
    protected ApplicationSummary  applicationLoad(CMSFirm cmsFirm, OrganizationDTO organizationDTO, AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        return null;
    }

    @Override
    protected final WebDataService service(CMSFirm cmsFirm, OrganizationDTO organizationDTO, ApplicationSummary applicationSummary, AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        // Multiplying the page number by the page size gives the row offset. For example, page 2
        // with the default size 10 starts at offset 20, and a missing page number means offset 0.
        int pageSize = getPageSize(prop, 10);
        int offset = getPageNumber(prop, 0) * pageSize;
        // The type defaults to the APPLICATION summary type, while category, keyword and order
        // default to empty strings.
        String type = XParamUtils.getString("type", prop, CMSSummaryType.APPLICATION.name());
        String category = XParamUtils.getString("category", prop, "");
        String keyword = XParamUtils.getString("keyword", prop, "");
        String order = XParamUtils.getString("order", prop, "");

        return new ObjectWebDataservice(marketApplication(type, category, keyword, order, offset, pageSize));
    }

    @ExposeAnnotation(everyone = true)
    public SearchDTO<AppSummaryDTO> marketApplication(String type, String category, String keyword, String order, int offset, int pageSize) {
        // Note the argument order: appBO.query takes offset and pageSize before order, unlike this
        // method's own signature.
        return dataBuilder(appBO.query(type, category, keyword, offset, pageSize, order));
    }

    @ExposeAnnotation(everyone = true)
    public SearchDTO<AppSummaryDTO> firmApplication(List<String> pkgIds) {
        logger.debug("pkgIds {} is finding ....", pkgIds);
        return dataBuilder(appBO.query(pkgIds, ""));
    }

    @ExposeAnnotation(everyone = true)
    public SearchDTO<AppSummaryDTO> firmTheme(List<String> themes) {
        logger.debug("theme {} is finding ....", themes);
        // Only sites whose status is PUBLISHED and whose themeName appears in the given list are
        // matched. distinct then yields the values used as package ids.
        Query query = (Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
        query = (Query) query.field("themeName").in(themes);
        // The site business object is fetched from the web context cache rather than injected.
        CMSSiteBO cmsSiteBO = WebContext.INSTANCE.cache().getBean(CMSSiteBO.class);
        List<String> pkgIds = cmsSiteBO.distinct((QueryImpl) query);
        // When no published site uses these themes, an empty SearchDTO is returned without
        // querying any summaries.
        if (!CollectionUtils.isEmpty(pkgIds)) {
            return firmApplication(pkgIds);
        }
        return new SearchDTO<>();
    }

    /**
     * Converts raw summaries into DTOs for the firm whose prefix is the current application in the
     * web context. A null search, a zero total or a null list from ApplicationUtils each give an
     * empty SearchDTO. Otherwise the original total is kept, so paging counts the whole match set
     * rather than just this page.
     */
    public SearchDTO<AppSummaryDTO> dataBuilder(SearchDTO<ApplicationSummary> searchSummary) {
        if (searchSummary != null && searchSummary.getTotal() > 0) {
            CMSFirmBO firmBO = WebContext.INSTANCE.cache().getBean(CMSFirmBO.class);
            CMSFirm cmsFirm = firmBO.loadByPrefix(WebContext.INSTANCE.cache().getApplication());
            List<AppSummaryDTO> list = ApplicationUtils.dataBuilder(cmsFirm, searchSummary);
            if (list != null) {
                return new SearchDTO<>(list, searchSummary.getTotal());
            }
        }
        return new SearchDTO<>();
    }

}
