/*
 * Creates a CMS site from a theme name and fills it from that theme's package. The request model
 * is bound to a CMSSite, the creator defaults to the current principal, and the theme name is
 * required and becomes the site name. A name already in use is rejected with a violation before
 * anything is stored. After the site is added, a package with the theme's name supplies the home
 * index, and its page templates are copied into pages of the new site. When no site used the theme
 * before, a CMSThemeMessage goes to the cluster and is applied on this node through broadcast.
 * That publishes the package's resources for each site that SiteBO.query returns.
 */
package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.deployer.impl.CMSPluginDeployHandler;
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
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsdesignsitecreate")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/site/create", transaction = true, result = "json-xstream")
public class CMSSiteCreateDataservice extends DataServiceMarker implements BroadcastInvoke {
    
    private static final Logger logger = LoggerFactory.getLogger(CMSSiteCreateDataservice.class);
    
    @Inject
    private CMSSiteBO cmsSiteBO;
    
    @Inject
    private CMSPackageBO packageBO;
    
    @Inject
    private CMSTemplateBO themeBO;
    
    @Inject
    private CMSPageBO pageBO;

    @Inject
    private CMSPluginDeployHandler pluginBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        
        // Fields come from the request through the action's model binding. The name is overwritten
        // below from the theme, so any name sent in is ignored.
        CMSSite site = action.getModel(CMSSite.class);

        if (!StringUtils.hasLength(site.getCreator())) {
            site.setCreator(SecurityUtil.getPrincipal());
        }

        if (!StringUtils.hasLength(site.getThemeName())) {
            logger.error("Theme name is required.");
            action.getViolation().add(new ViolationDTO("SITE_NAME", "SITE_NAME", 1, "SITE_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        
        site.setName(site.getThemeName());

        // Because the name now equals the theme name, a second site on the same theme fails here
        // with SITE_DUPLICATED.
        if (cmsSiteBO.loadByName(site.getName()) != null) {
            logger.error("The site name {} is existed.", site.getName());
            action.getViolation().add(new ViolationDTO("SITE_NAME", "SITE_NAME", 1, "SITE_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }

        // Read before the new site is added, so it reflects only sites stored earlier. It decides
        // whether the theme broadcast happens.
        boolean themeExisted = false;

        if (StringUtils.hasLength(site.getThemeName())) {
            themeExisted = cmsSiteBO.existedTheme(site.getThemeName());
        }

        // The message key falls back to the site name, which here is the theme name.
        if (!StringUtils.hasLength(site.getMessgeKey())) {
            site.setMessgeKey(site.getName());
        }

        // add returns the stored identifier. It is written back so the index update and each
        // copied page point at this site.
        site.setUuid(cmsSiteBO.add(site));
        
        if (StringUtils.hasLength(site.getThemeName())) {
            // load the theme
            CMSPackage cmspackage = packageBO.loadByName(site.getThemeName());
            // Without a package of that name the site is kept with no index and no pages, and no
            // broadcast is sent.
            if (cmspackage != null) {
                // set the default index
                site.setIndex(cmspackage.getHomeIndex());
                // update the index
                cmsSiteBO.update(site.getUuid(), site);
                
                // Only templates of kind page are copied, and each item is cast to CMSTemplate.
                SearchDTO searchDTO = themeBO.queryByTheme(site.getThemeName(), "page");
                if (searchDTO != null && searchDTO.getTotal() > 0) {
                    for (Object object : searchDTO.getItems()) {
                        CMSTemplate template = (CMSTemplate) object;
                        CMSPage page = new CMSPage();
                        page.setPage(template.getName());
                        page.setThemeName(site.getThemeName());
                        page.setCreator(SecurityUtil.getPrincipal());
                        page.setLayout(template.isLayout());
                        page.setDesignHTML(template.getContent());
                
                        // Layout templates get only design HTML. Other templates use their content
                        // as both design and compiled HTML.
                        if (!template.isLayout()) {
                            page.setCompiledHTML(template.getContent());
                        }
                
                        page.setSiteID(site.getUuid());
                
                        page.setAttributes(template.getAttributes());
                        page.setStyles(template.getStyles());
                        
                        pageBO.add(page);
                    }

                    // Skipped when the theme already had a site, so adding further sites on the
                    // same theme does not publish the resources again.
                    if (!themeExisted) {
                        CMSThemeMessage message = new CMSThemeMessage(site.getThemeName(), true);
                        // The cluster message names this class together with the message. The
                        // direct call below applies the same message on this node.
                        MessageBroadcaster.INSTANCE.broadcast(
                                new ClusterMessage(CMSSiteCreateDataservice.class, message));
                        broadcast(message);
                    }
                }
            }
        }

        // The returned site carries the new identifier and, when a package was found, its home
        // index.
        return new ObjectWebDataservice(site);
    }

    /**
     * Loads the package by the message's theme name and, when it exists, calls publishedResource
     * with each portal site's identifier and the package identifier. Messages of other types, a
     * missing package or an empty site query do nothing. SiteBO is fetched from the web context
     * cache on every call rather than injected.
     */
    @Override
    public void broadcast(Object message) {
        if (message instanceof CMSThemeMessage) {
            CMSThemeMessage themeMessage = (CMSThemeMessage) message;
            CMSPackage cmspackage = packageBO.loadByName(themeMessage.getThemeName());
            if (cmspackage != null) {
                SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
                SearchDTO searchDTO = siteBO.query();
                if (searchDTO != null && searchDTO.getTotal() > 0) {
                    for (Object object : searchDTO.getItems()) {
                        SiteDataModel model = (SiteDataModel) object;
                        pluginBO.publishedResource(model.getUuid(), cmspackage.getUuid());
                    }
                }
                
            }
        }
    }

}
