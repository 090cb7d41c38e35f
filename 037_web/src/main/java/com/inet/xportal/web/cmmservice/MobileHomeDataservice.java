/*
 * Builds the list of mobile home entries from MobileUriManager's URL cache. Absolute http or https
 * URLs are returned as cached, without an access check. Every other URI is resolved to a page
 * name, checked with PageAccessTag.pageAccess against the caller's context path and firm and site
 * prefixes, and, if allowed, returned as a copy whose prefix URI points at the page under the
 * current site.
 */
package com.inet.xportal.web.cmmservice;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("mobilehomeservice")
@XPortalDataService(roles = "*", description = "Mobile service")
@XPortalPageRequest(uri = "mobile/home/service", inherit = true, result = "json-xstream")
public class MobileHomeDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        final List<ApplicationDTO> apps = new ArrayList<ApplicationDTO>();
        for (String uri : MobileUriManager.INSTANCE.urls().getKeys()) {
            ApplicationDTO applicationDTO = MobileUriManager.INSTANCE.urls().getItem(uri);
            if (uri.toLowerCase().startsWith("http://") || uri.toLowerCase().startsWith("https://")) {
                apps.add(applicationDTO);
                continue;
            }
            // If the URI does not already start with the module, either as "crm/" or "/crm/" for
            // module "crm", it is joined to the module with PageUtil.uriBuilder; for example,
            // "home" becomes uriBuilder("crm", "home"), while "crm/home" is used as is.
            final String acessModuleName = !uri.startsWith(applicationDTO.getModule() + "/")
                    && !uri.startsWith("/" + applicationDTO.getModule() + "/")
                    ? action.getContextDTO().page(PageUtil.uriBuilder(applicationDTO.getModule(), uri))
                    : action.getContextDTO().page(uri);
            boolean accessable = PageAccessTag.pageAccess(acessModuleName,
                    action.getCtxPath(),
                    action.getFirmPrefix(),
                    action.getSitePrefix());
            if (!accessable) {
                continue;
            }

            // Each entry is a copy, so setting the per-request prefix URI never changes the DTO
            // shared in the MobileUriManager cache.
            final ApplicationDTO newDTO = new ApplicationDTO();
            newDTO.setFirmContext(applicationDTO.getFirmContext());
            newDTO.setHomepage(applicationDTO.getHomepage());
            newDTO.setIcon(applicationDTO.getIcon());
            newDTO.setModule(applicationDTO.getModule());
            newDTO.setName(applicationDTO.getName());
            newDTO.setPattern(applicationDTO.getPattern());
            newDTO.setPrefixUri(applicationDTO.getPrefixUri());
            // The stored prefix URI is the context path and site prefix joined with the URI plus
            // the configured page extension.
            newDTO.setPrefixUri(PageUtil.uriBuilder(action.getCtxPath(), action.getSitePrefix(), uri + XUriManager.INSTANCE.getExtension()));

            apps.add(newDTO);
        }

        return new ListWebDataservice<ApplicationDTO>(apps);
    }
}
