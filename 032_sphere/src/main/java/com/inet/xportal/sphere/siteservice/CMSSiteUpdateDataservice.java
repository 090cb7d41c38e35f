package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSPluginDeployHandler;
import com.inet.xportal.sphere.design.tagimpl.CMSBodyStyleTag;
import com.inet.xportal.sphere.message.CMSThemeMessage;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named(value = "cmsdesignsiteupdate")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/site/update", transaction = true, result = "json-xstream")
public class CMSSiteUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(CMSSiteUpdateDataservice.class);

    @Inject
    private CMSSiteBO cmsSiteBO;

    @Inject
    private SiteBO siteBO;

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSTemplateBO themeBO;

    @Inject
    private CMSPageBO pageBO;

    @Inject
    private CMSPluginDeployHandler pluginBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
        String siteID = XParamUtils.getString("site", requestParams);
        if (!StringUtils.hasLength(siteID)) {
            logger.error("The site IS is required.");
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        CMSSite site = cmsSiteBO.load(siteID);
        if (site == null) {
            logger.error("The site ID {} is not found.", siteID);
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        if (StatusType.PUBLISHED.name().equals(site.getStatus())) {
            logger.error("The site is published.", siteID);
            action.getViolation().add(new ViolationDTO("SITE_PUBLISHED", "SITE_PUBLISHED", 1, "SITE_IS_PUBLISHED"));
            throw new WebOSBOException("Bad request!");
        }

        // change theme
        String oldTheme = site.getThemeName();
        // oldTheme is read before the theme can change, so it can be checked after the save.
        // themeName is optional and causes a switch only when it is non-empty and differs from the
        // current theme.
        String themeName = XParamUtils.getString("themeName", requestParams);
        if (StringUtils.hasLength(themeName) && !themeName.equals(site.getThemeName())) {
            // The package is looked up by the new theme name. If it is missing, the theme
            // stays unchanged and no pages are removed or added.
            CMSPackage pk = packageBO.loadByName(themeName);
            if (pk != null) {
                // This is checked before the site is saved under the new theme, so the result
                // reflects stored sites only. When it is true, no publish message is sent below.
                boolean updated = cmsSiteBO.existedTheme(themeName);
                // This uses the old theme name because setThemeName has not run yet. Swapping
                // these two lines would target the new theme's pages instead.
                pageBO.removeByTheme(site.getUuid(), site.getThemeName());
                site.setThemeName(themeName);
                site.setIndex(pk.getHomeIndex());
                SearchDTO sDTO = themeBO.queryByTheme(themeName, "page");
                // If the theme has no page templates, no pages are created. Because the publish
                // message sits inside this block, no publish message is sent either, even when no
                // other site uses the theme.
                if (sDTO != null && sDTO.getTotal() > 0) {
                    for (CMSTemplate theme : (List<CMSTemplate>) sDTO.getItems()) {
                        CMSPage page = new CMSPage();
                        page.setPage(theme.getName());
                        page.setThemeName(themeName);
                        // The creator is the current security principal. Design HTML, layout flag,
                        // attributes and styles are all copied from the template.
                        page.setCreator(SecurityUtil.getPrincipal());
                        page.setLayout(theme.isLayout());
                        page.setDesignHTML(theme.getContent());
                        page.setSiteID(site.getUuid());
                        page.setAttributes(theme.getAttributes());
                        page.setStyles(theme.getStyles());
                        pageBO.add(page);
                    }
                    // site.getThemeName() already returns the new theme here, so the publish
                    // message names the new theme.
                    if (!updated) {
                        // resource for theme
                        CMSThemeMessage message = new CMSThemeMessage(site.getThemeName(), true);
                        // The cluster message is addressed by service name and class, and the
                        // direct broadcast call applies the same change on this node.
                        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("cmsdesignsiteupdate", CMSSiteUpdateDataservice.class, message));
                        broadcast(message);
                    }
                }
            }
        }

        // ATTRIBUTES maps request parameter names to style keys. Each parameter present in the
        // request is stored in the site's styles under its mapped key.
        for (String param : CMSBodyStyleTag.ATTRIBUTES.keySet()) {
            if (requestParams.containsKey(param)) {
                site.getStyles().put(CMSBodyStyleTag.ATTRIBUTES.get(param), XParamUtils.getString(param, requestParams));
            }
        }

        // A site with no message key gets its name as the key.
        if (!StringUtils.hasLength(site.getMessgeKey())) {
            site.setMessgeKey(site.getName());
        }

        // The site's current values are passed as the third argument, so these fields keep their
        // values when the request gives no new ones.
        site.setInherit(XParamUtils.getInteger("inherit", requestParams, site.getInherit()));
        site.setCategory(XParamUtils.getString("category", requestParams, site.getCategory()));

        cmsSiteBO.update(site.getUuid(), site);

        // This runs after the save, so existedTheme sees this site under its new theme. Without a
        // theme change, the saved site still holds oldTheme. The old theme's resources are
        // unpublished only when existedTheme reports false.
        if (StringUtils.hasLength(oldTheme) && !cmsSiteBO.existedTheme(oldTheme)) {
            // resource for theme
            CMSThemeMessage message = new CMSThemeMessage(oldTheme, false);
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("cmsdesignsiteupdate", CMSSiteUpdateDataservice.class, message));
            broadcast(message);
        }

        return new ObjectWebDataservice(site);
    }

    @Override
    public void broadcast(Object message) {
        if (message instanceof CMSThemeMessage) {
            CMSThemeMessage msg = (CMSThemeMessage) message;
            CMSPackage pk = packageBO.loadByName(msg.getThemeName());
            if (pk != null) {
                SearchDTO sDTO = siteBO.query();
                if (sDTO != null && sDTO.getTotal() > 0) {
                    for (SiteDataModel site : (List<SiteDataModel>) sDTO.getItems()) {
                        if (msg.isPublished()) {
                            pluginBO.publishedResource(site.getUuid(), pk.getUuid());
                        } else {
                            pluginBO.unpublishedResource(site.getUuid(), pk.getUuid());
                        }
                    }
                }
            }
        }
    }

}
