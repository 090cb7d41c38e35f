/*
 * Shared groundwork for the firm customization data services, all tied to the theme of one firm
 * service. The service method first builds an area-to-plugin mapping for that theme, cached per
 * session, and a list of FirmAreaPluginDTO rows, then hands both to the subclass's abstract
 * service overload. Mapping values are layered from empty defaults, then package-wide area
 * defaults, then the site's own custom areas, and finally the firm's per-language custom plugins.
 * Helpers work out which page ids a request targets, either the single page in scope or all pages
 * of the site. Other helpers decide which areas are customizable, by default those whose template
 * state is SphereTilesContext, and attach package details to plugin rows.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PagePluginCustom;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.FirmAreaPluginDTO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.dataservice.CMSFirmThemeAbstract;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.HttpSession;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class CMSFirmCustomAbstract extends CMSFirmThemeAbstract {

    /**
     * Template store queried for a theme's area names and for each area's state; that state map
     * drives customizable.
     */
    @Inject
    private CMSTemplateBO templateBO;

    /**
     * Collects the customizable area names into {@code areaNames} and returns the page ids in scope.
     */
    protected final List<String> customScopeBuilder(List<String> areaNames, ServiceDTO dto, //
            List<FirmAreaPluginDTO> areaPlugins, Map<String, String> customMapping, //
            AbstractBaseAction action, Map<String, Object> parameters) {
        // With a page in scope, the result holds only that page id, and areaNames gets the
        // customizable areas of that page's template. Otherwise every page returned by pageIDList
        // is in scope, and areaNames gets the customizable areas among the plugin rows. areaNames
        // is filled in place, so callers pass an empty list and read it afterwards.
        List<String> pageIds = new ArrayList<>();
        Map<String, String> areaState = templateBO.customAreas(dto.getTheme());
        String pageID = pageIDScope(dto, action, parameters);
        if (StringUtils.hasLength(pageID)) {
            pageIds.add(pageID);
            List<String> pageAreas = pageAreas(loadCMSSite(dto), dto, pageID);
            for (String areaName : pageAreas) {
                if (customizable(areaName, areaState)) {
                    areaNames.add(areaName);
                }
            }
        } else {
            Map<String, String[]> pageMap = pageIDList(loadCMSSite(dto), action, parameters);
            if (!CollectionUtils.isEmpty(pageMap)) {
                pageIds.addAll(pageMap.keySet());
            }
            for (FirmAreaPluginDTO areaPlugin : areaPlugins) {
                if (customizable(areaPlugin.getAreaName(), areaState)) {
                    areaNames.add(areaPlugin.getAreaName());
                }
            }
        }
        return pageIds;
    }
    
    /**
     * Returns the areas the theme declares for the page's template name. When the page id does not
     * resolve in the site it returns an empty list, so callers can iterate without a null check.
     */
    protected final List<String> pageAreas(CMSSite cmsSite, ServiceDTO dto, String pageID){
        CMSPage cMSPage = loadCMSPage(cmsSite, pageID);
        return cMSPage != null ? templateBO.queryAreas(dto.getTheme(), cMSPage.getPage()) : new ArrayList<>();
    }

    /**
     * Maps page uuid to a pair of template page name and title. A requested page id that resolves
     * yields one entry. An id equal to the action's own page key that does not resolve counts as
     * no selection, so every page of the site is listed. Any other unresolved id is reported as a
     * PAGE_THEME field error.
     */
    protected final Map<String, String[]> pageIDList(CMSSite cmsSite, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        Map<String, String[]> pageMap = new HashMap<>();
        String pageID = pageIDScope(cmsSite, action, parameters);
        if (StringUtils.hasLength(pageID)) {
            CMSPage cMSPage = loadCMSPage(cmsSite, pageID);
            if (cMSPage != null) {
                pageMap.put(cMSPage.getUuid(), new String[]{cMSPage.getPage(), cMSPage.getTitle()});
            } else if (!pageID.equals(action.getPageData().getKey())) {
                logger.error("Page {} of theme is not found.", pageID);
                action.fieldError("PAGE_THEME", "PAGE_THEME_MISSED");
            } else {
                // Clearing the id sends the request down the all-pages branch below.
                pageID = "";
            }
        }
        if (!StringUtils.hasLength(pageID)) {
            SearchDTO allPages = pageBO.query(cmsSite.getUuid(), false);
            if (allPages != null && allPages.getTotal() > 0) {
                for (CMSPage cMSPage : (List<CMSPage>) allPages.getItems()) {
                    pageMap.put(cMSPage.getUuid(), new String[]{cMSPage.getPage(), cMSPage.getTitle()});
                }
            }
        } else if (pageMap.size() == 0) {
            CMSPage cMSPage = loadCMSPage(cmsSite, pageID);
            if (cMSPage != null) {
                pageMap.put(cMSPage.getUuid(), new String[]{cMSPage.getPage(), cMSPage.getTitle()});
            }
        }
        return pageMap;
    }

    /**
     * Queries the firm's saved plugin customizations for the service's application and theme in
     * the given language.
     */
    protected final SearchDTO<PagePluginCustom> customPlugin(CMSFirm firm, String language, ServiceDTO dto) {
        return getPluginBO().query(firm.getOwner(), firm.getPrefix(), "", dto.getApplication(), language, dto.getTheme());
    }
    
    /**
     * Attaches package details to the given rows in place and returns the same list. With a page
     * in scope, only rows whose area appears on that page's template are considered; with no page,
     * all rows are. Rows are keyed by plugin name, so rows sharing a plugin name collapse to the
     * last one, and only that row receives setPlugin.
     */
    protected final List<FirmAreaPluginDTO> pluginDetail(List<FirmAreaPluginDTO> areaPlugins, ServiceDTO dto, AbstractBaseAction action, Map<String, Object> parameters){
        if(!CollectionUtils.isEmpty(areaPlugins)){
            Map<String, FirmAreaPluginDTO> areaPluginMap = new HashMap<>();
            String pageID = pageIDScope(dto, action, parameters);
            List<String> pageAreas = StringUtils.hasLength(pageID) ? pageAreas(loadCMSSite(dto), dto, pageID) : null;
            for(FirmAreaPluginDTO areaPlugin : areaPlugins){
                if(pageAreas == null || pageAreas.contains(areaPlugin.getAreaName())){
                    areaPluginMap.put(areaPlugin.getPluginName(), areaPlugin);
                }
            }
            // A single batched lookup covers all plugin names, and each returned package is
            // matched back to its row by name.
            SearchDTO searchDTO = packageBO.queryPluginByNames(areaPluginMap.keySet());
            if(searchDTO != null && searchDTO.getTotal() > 0){
                for(CMSPackage cmsp : (List<CMSPackage>)searchDTO.getItems()){
                    areaPluginMap.get(cmsp.getName()).setPlugin(cmsp);
                }
            }
        }
        return areaPlugins;
    }

    /**
     * Builds the area to plugin mapping of the theme and caches it in the session.
     */
    protected final Map<String, String> mappingAreas(CMSFirm firm, ServiceDTO dto, AbstractBaseAction action, Map<String, Object> parameters) {
        // Each theme gets two session attributes, one for its area list and one for the resolved
        // mapping. For theme t1 the keys are "__themeAreas" + t1 and "__mappingAreas" + t1, so one
        // theme's cache is never read for another.
        HttpSession session = action.getHttpServletRequest().getSession();
        String key = "__mappingAreas" + dto.getTheme();
        String keyareas = "__themeAreas" + dto.getTheme();
        List<String> listMap = (List<String>) session.getAttribute(keyareas);
        if (listMap == null) {
            listMap = themeAreas(dto);
            // An empty area list is not cached, so it is queried again on the next call.
            if (listMap != null && listMap.size() > 0) {
                session.setAttribute(keyareas, listMap);
            }
        }
        Map<String, String> mappingAreas = (Map<String, String>) session.getAttribute(key);
        if (mappingAreas == null) {
            mappingAreas = new HashMap<>();
            // Later writes win: every area starts empty, package defaults override that, and the
            // site's custom areas override both. For example, an area with package default a and
            // site custom value b maps to b. Areas the theme does not list are never added.
            if (!CollectionUtils.isEmpty(listMap)) {
                for (String area : listMap) {
                    mappingAreas.put(area, "");
                }
                Map<String, String> areafirm = packageBO.areaDefMap();
                if (!CollectionUtils.isEmpty(areafirm)) {
                    for (String area : listMap) {
                        if (areafirm.containsKey(area)) {
                            mappingAreas.put(area, areafirm.get(area));
                        }
                    }
                }
                CMSSite cmsSite = loadCMSSite(dto);
                if (cmsSite != null && !CollectionUtils.isEmpty(cmsSite.getCustomArea())) {
                    for (String area : listMap) {
                        if (cmsSite.getCustomArea().containsKey(area)) {
                            mappingAreas.put(area, cmsSite.getCustomArea().get(area));
                        }
                    }
                }
                // Only a mapping built from a non-empty area list is cached; otherwise an empty
                // map is rebuilt on each call. The cached instance itself is returned, so callers
                // copy it before changing it, as service does.
                session.setAttribute(key, mappingAreas);
            }
        }

        return mappingAreas;
    }
    
    protected final List<String> themeAreas(ServiceDTO dto) {
        return templateBO.queryAreas(dto.getTheme());
    }
    
    /**
     * Returns the plugin package's index id, or an empty string when no package has that name;
     * callers test the result with hasLength.
     */
    protected final String loadByIndex(String name){
        CMSPackage cmsp = packageBO.loadPluginByName(name);
        return cmsp != null ? cmsp.getIndexID() : "";
    }
    
    /**
     * An area counts only if the template state map holds it with the value SphereTilesContext;
     * absent areas and any other value give false. Subclasses may override this rule.
     */
    protected boolean customizable(String name, Map<String, String> mappingArea){
        if(mappingArea.containsKey(name)){
            return "SphereTilesContext".equals(mappingArea.get(name));
        }
        return false;
    }

    @Override
    protected final WebDataService service(CMSFirm firm, ServiceDTO dto, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        if (dto == null) {
            logger.error("CMSFirm is not registered with application.");
            action.fieldError("APPLICATION", "APPLICATION_MISSED");
        }
        // The mapping is copied so that the per-request custom plugin overrides below stay out of
        // the session-cached map.
        Map<String, String> customMapping = new HashMap<>(mappingAreas(firm, dto, action, parameters));

        List<FirmAreaPluginDTO> areaPlugins = new ArrayList<>();
        if (!CollectionUtils.isEmpty(customMapping)) {
            Map<String, String> mappingArea = templateBO.customAreas(dto.getTheme());
            SearchDTO matchChain = customPlugin(firm, action.getMultilangual(), dto);
            Map<String, PagePluginCustom> pluginCustoms = new HashMap<>();
            if (matchChain != null && matchChain.getTotal() > 0) {
                for (PagePluginCustom pagePluginCustom : (List<PagePluginCustom>) matchChain.getItems()) {
                    // Only areas the theme already maps are overridden, and custom plugins for
                    // other areas are ignored. A later entry for the same area replaces an earlier
                    // one.
                    if (customMapping.containsKey(pagePluginCustom.getArea())) {
                        customMapping.put(pagePluginCustom.getArea(), pagePluginCustom.getCustomName());
                        pluginCustoms.put(pagePluginCustom.getArea(), pagePluginCustom);
                    }
                }
            }
            // One row is built per mapped area, carrying the area, its plugin name, the custom
            // entry's page id (empty if there is none), the customizable flag and the activation
            // flag (false without a custom entry).
            for (String area : customMapping.keySet()) {
                PagePluginCustom pluginCustom = pluginCustoms.containsKey(area) ? pluginCustoms.get(area) : null;
                areaPlugins.add(new FirmAreaPluginDTO(area, //
                        customMapping.get(area), //
                        pluginCustom != null ? pluginCustom.getPageID() : "", //
                        customizable(area, mappingArea), //
                        pluginCustom != null && pluginCustom.isActivate()));
            }
        }
        // Dispatches to the subclass with the rows and this request's overridden mapping.
        return service(firm, dto, areaPlugins, customMapping, action, parameters);

    }

    /**
     * Each endpoint implements this overload. areaPlugins is empty when the theme yields no
     * mapping.
     */
    protected abstract WebDataService service(CMSFirm firm,
            ServiceDTO dto,
            List<FirmAreaPluginDTO> areaPlugins,
            Map<String, String> customMapping,
            AbstractBaseAction action,
            Map<String, Object> parameters)
            throws WebOSBOException;

}
