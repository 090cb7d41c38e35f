package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSThemeDeployHandler;
import com.inet.xportal.sphere.design.DesignParserContext;
import com.inet.xportal.sphere.message.CMSItemMessage;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.PageBuilder;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MessageUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named(value = "cmsdesignsitepublish")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/site/publish", transaction = true, result = "json-xstream")
public class CMSSitePublishDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(CMSSitePublishDataservice.class);

    @Inject
    private CMSSiteBO cmsSiteBO;

    @Inject
    private CMSPageBO pageBO;

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSThemeDeployHandler themeDeploy;

    /**
     * Passed to the cache's setInjectAction in broadcast. It starts true, and each service call
     * replaces it with whether the action has no HTTP servlet request. It is instance state, so it
     * keeps the value from the most recent service call.
     */
    private boolean injectAction = true;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
        String siteID = XParamUtils.getString("site", requestParams);
        if (!StringUtils.hasLength(siteID)) {
            logger.error("The site ID is required.");
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        CMSSite site = cmsSiteBO.load(siteID);
        if (site == null) {
            logger.error("The site ID {} is not found.", siteID);
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Publishing twice is a no-op. An already-published site is returned as is, with no page
        // compile, no save and no broadcast.
        if (StatusType.PUBLISHED.name().equals(site.getStatus())) {
            return new ObjectWebDataservice(site);
        }

        // The check uses the theme name of a site that is not yet PUBLISHED. A true result fails
        // the request with SITE_IS_PUBLISHED, so at most one site publishes a given theme through
        // this path.
        if (cmsSiteBO.existedPublished(site.getThemeName())) {
            logger.error("Theme {} has been published by another site.", site.getThemeName());
            action.getViolation().add(new ViolationDTO("SITE_PUBLISHED", "SITE_PUBLISHED", 1, "SITE_IS_PUBLISHED"));
            throw new WebOSBOException("Bad request!");
        }

        // The status is stored before siteDeploy compiles the pages, so the saved site is already
        // PUBLISHED when page updates and broadcasts run.
        site.setStatus(StatusType.PUBLISHED.name());
        cmsSiteBO.update(site.getUuid(), site);

        siteDeploy(site);

        // inject into instance
        CMSItemMessage message = new CMSItemMessage(site.getUuid());

        // The message carries only the site UUID. The ClusterMessage names this class, and the
        // same work runs on this node through the direct broadcast call further down.
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CMSSitePublishDataservice.class, message));
        // This must run before the local broadcast call, which reads the field. It is true only
        // when the action has no HTTP servlet request.
        injectAction = action.getHttpServletRequest() == null;
        broadcast(message);

        // refresh action menu
        action.setRefreshAction(true);

        return new ObjectWebDataservice(site);
    }

    @Override
    public void broadcast(Object message) {
        if (message instanceof CMSItemMessage) {
            CMSItemMessage msg = (CMSItemMessage) message;
            SearchDTO sDTO = WebContext.INSTANCE.cache().getBean(SiteBO.class).query();
            if (sDTO != null && sDTO.getTotal() > 0) {
                // getItems is cast unchecked to a list of SiteDataModel, so any other element type
                // fails with ClassCastException inside the loop.
                for (SiteDataModel site : (List<SiteDataModel>) sDTO.getItems()) {
                    // site setup
                    themeDeploy.published(site.getUuid(), msg.getItemID());
                }
                MessageUtil.reload();
                WebContext.INSTANCE.cache().setInjectAction(injectAction);
            }
        }
    }

    /**
     * Compiles each layout page of the site. Pages are queried by site UUID with a true flag, and
     * each layout page's design HTML is run through the cloud parser. The parser context is built
     * from the area map, the page styles, the page attributes and the theme name. The output is
     * stored as the compiled HTML, with the current time in milliseconds as the published time.
     * Pages that are not layouts are left untouched.
     */
    private void siteDeploy(CMSSite site) {
        SearchDTO sDTO = pageBO.query(site.getUuid(), true);
        if (sDTO != null && sDTO.getTotal() > 0) {
            // The site-level area map is built once from the package area definitions. Each page's
            // own areas are then layered on by the second areaMapBuilder call inside the loop.
            Map map = PageBuilder.areaMapBuilder(packageBO.areaDefMap(), site);
            for (CMSPage page : (List<CMSPage>) sDTO.getItems()) {
                if (page.isLayout()) {
                    DesignParserContext pContext = new DesignParserContext(PageBuilder.areaMapBuilder(map, page),
                            PageBuilder.styleBuilder(site.getStyles(), page), page.getAttributes(), site.getThemeName(), "");
                    // A fresh StringWriter per page keeps one page's output from carrying into the
                    // next.
                    StringWriter sw = new StringWriter();
                    CloudParserEngine.INSTANCE.cache().parser(pContext, pContext.getContext(), page.getDesignHTML(), sw);
                    page.setCompiledHTML(sw.toString());
                    logger.debug("Compile HTML: {}", page.getCompiledHTML());

                    page.setPublishedTime(new Date().getTime());
                    pageBO.update(page.getUuid(), page);
                }
            }
        }
    }

}
