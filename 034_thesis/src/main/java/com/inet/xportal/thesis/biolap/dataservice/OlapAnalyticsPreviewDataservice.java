/*
 * Couples a compiled analytics to a page's OLAP widget so it can be viewed as a preview. The
 * "pageUri" parameter is read and resolved to a page under the site prefix. That page's
 * "PageOlapBIContext" plugin is found, and the compiled value is registered against the plugin's
 * widget as an "OlapBIPreview" entry. Drafts are then saved, and by default the response redirects
 * to the page with the analytics name. Each lookup failure adds a violation and throws before any
 * coupling is written.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.bo.PagePluginBO;
import com.inet.xportal.nosql.web.bo.PagePluginSystemBO;
import com.inet.xportal.nosql.web.model.PagePlugin;
import com.inet.xportal.thesis.biolap.widget.OlapBIWidgetDeploy;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * OLAP Analytics create preview page
 */
@Named("olapanalyticspreview")
@XPortalDataService(roles = "$user_analytic", description = "Olap Analytics service")
@XPortalPageRequest(uri = "olapanalytics/preview", inherit = true, transaction = true, result = "json-xstream")
public class OlapAnalyticsPreviewDataservice extends OlapAnalyticsCompileAbstraction {
    @Inject
    public PagePluginBO pluginBO;
    @Inject
    private PagePluginSystemBO systemBO;

    /**
     * Returns the raw parameter value. A missing or empty value gives PREVIEW_PAGE_MISSED.
     */
    private String previewPage(AbstractBaseAction action, Map<String, Object> map) {
        String pageUri = XParamUtils.getString("pageUri", map);
        if (!StringUtils.hasLength(pageUri)) {
            logger.error("Plugin preview page is required.");
            action.getViolation().add(new ViolationDTO("PREVIEW_PAGE", "PREVIEW_PAGE", 1, "PREVIEW_PAGE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        return pageUri;
    }

    private PagePlugin getPagePlugin(List<String> pageIds, String pageUri, AbstractBaseAction action, Map<String, Object> map) {
        // No separator is inserted between prefix and uri, so with prefix "site1" a pageUri of
        // "/dash" resolves to "/site1/dash".
        String fullUri = "/" + action.getSitePrefix() + pageUri;
        PageDTO page = PageManager.INSTANCE.getPage(fullUri);
        if (page == null) {
            logger.error("Plugin preview page {} is not found.", pageUri);
            action.getViolation().add(new ViolationDTO("PREVIEW_PAGE", "PREVIEW_PAGE", 1, "PREVIEW_PAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // The plugin is matched by the page's uuid, the "PageOlapBIContext" type and the request's
        // pageIds. A page without such a plugin fails with PLUGIN_PAGE_NOT_FOUND.
        PagePlugin pagePlugin = pluginBO.loadPageID(page.getUuid(), "PageOlapBIContext", pageIds);
        if (pagePlugin == null) {
            logger.error("Plugin page {} is not found.", page.getUuid());
            action.getViolation().add(new ViolationDTO("PLUGIN_PAGE", "PLUGIN_PAGE", 1, "PLUGIN_PAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        return pagePlugin;
    }

    @Override
    protected WebDataService service(String organId, List<String> ids, List<String> pageIds, OlapAnalytics olapAnalytics, String compiled, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        String pageUri = previewPage(action, map);
        PagePlugin plugin = getPagePlugin(pageIds, pageUri, action, map);

        // plugin coupling
        String preview = systemBO.add(plugin.getWidgetID(), compiled, "OlapBIPreview");
        // A return value different from the compiled one is loaded as an analytics id. If that
        // analytics exists, its widget is redeployed using its own published flag.
        if (!compiled.equals(preview)) {
            OlapAnalytics old = analyticsBO.load(preview);
            if (old != null) {
                new OlapBIWidgetDeploy(analyticsBO, old.isPublished()).execute(
                        action.getServletContext(),
                        action.getSiteID(),
                        old.getUuid(),
                        "biolaptics",
                        OlapBIWidgetDeploy.widgetName(old)
                );
            }
        }

        // A published analytics is not rewritten here; only a draft is saved.
        if (!olapAnalytics.isPublished()) {
            analyticsBO.update(olapAnalytics.getUuid(), olapAnalytics);
        }

        // The redirect is on unless "direct" is sent as false. It uses the short pageUri, not the
        // prefixed form used for the lookup.
        if (XParamUtils.getBoolean("direct", map, true)) {
            action.addRedirectParam("name", olapAnalytics.getName());
            action.setRedirectPage(pageUri);
        }

        return new ObjectWebDataservice(olapAnalytics);
    }
}
