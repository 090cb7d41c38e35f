/*
 * Builds the list of mobile applications the current user may open. It starts from the
 * comma-separated denied-application names and goes through each key in MobileUriManager's URL
 * cache, skipping applications whose name is denied. Keys that are absolute http or https URLs are
 * added as the cached DTO itself. Other keys pass a page-access check and are then copied into a
 * fresh DTO whose prefix URI is rebuilt for this site. Output order follows the cache's key order.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MobileUriManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.security.tag.PageAccessTag;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("mobilehomeservice")
@XPortalDataService(roles = "$community", description = "Mobile service")
@XPortalPageRequest(uri = "mobile/home/service", inherit = true, result = "json-xstream")

public class MobileHomeDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        List<ApplicationDTO> list = new ArrayList<ApplicationDTO>();
        List<String> denied = new ArrayList<String>();
        // Names are split on commas and compared exactly, without trimming, so " b" does not match
        // "b"; an empty value disables filtering.
        String deniedApp = SecurityUtil.deniedAppliactions();
        if (StringUtils.hasLength(deniedApp)) {
            denied.addAll(CollectionUtils.asList(deniedApp.split(",")));
        }

        for (String key : MobileUriManager.INSTANCE.urls().getKeys()) {
            ApplicationDTO app = MobileUriManager.INSTANCE.urls().getItem(key);
            // Denial matches on the application name, not on the URL key.
            if (!CollectionUtils.isEmpty(denied) && denied.contains(app.getName())) {
                continue;
            }
            if (key.toLowerCase().startsWith("http://") || key.toLowerCase().startsWith("https://")) {
                list.add(app);
            } else {
                // A key already rooted in its module is looked up as is: for module "crm",
                // "crm/list" and "/crm/list" are used directly. A bare "list" goes through
                // PageUtil.uriBuilder("crm", "list") first.
                if (PageAccessTag.pageAccess(
                        key.startsWith(app.getModule() + "/") || key.startsWith("/" + app.getModule() + "/") ? action.getContextDTO().page(key) : action.getContextDTO().page(PageUtil.uriBuilder(app.getModule(), key)),
                        action.getCtxPath(),
                        action.getFirmPrefix(),
                        action.getSitePrefix())) {
                    // A new DTO is filled so that rewriting the prefix URI leaves the cached item
                    // unchanged.
                    ApplicationDTO dto = new ApplicationDTO();
                    dto.setFirmContext(app.getFirmContext());
                    dto.setHomepage(app.getHomepage());
                    dto.setIcon(app.getIcon());
                    dto.setModule(app.getModule());
                    dto.setName(app.getName());
                    dto.setPattern(app.getPattern());
                    dto.setPrefixUri(app.getPrefixUri());
                    // Overwrites the value set on the previous line with context path, site
                    // prefix, and the key plus the configured extension.
                    dto.setPrefixUri(PageUtil.uriBuilder(
                            action.getCtxPath(), action.getSitePrefix(),
                            key + XUriManager.INSTANCE.cache().getExtension()
                    ));
                    list.add(dto);
                } else {
                    // Pages the user cannot access are dropped without being reported.
                    continue;
                }
            }


        }

        // May be empty when every entry is denied or inaccessible.
        return new ListWebDataservice<ApplicationDTO>(list);
    }
}
