/*
 * Answers the system/csspath JSON request with the stylesheet item named by the "name" parameter
 * for the current site. The item is looked up in the CSS cache by name and site ID. When it is
 * found, either the item itself or a path built by PageUtil is returned. Otherwise the response is
 * a placeholder item carrying only the requested name.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The page style path request. Generate the web browser the page style.
 */
@Named("systemcsspath") //contract-name
@XPortalDataService(description = "CSS Path service")
@XPortalPageRequest(uri = "system/csspath", inherit = true, result = "json-xstream")
public class CSSPathDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        // A missing name becomes the empty string, which skips the lookup and goes straight to the
        // placeholder.
        String name = XParamUtils.getString("name", map, "");
        if (StringUtils.hasLength(name)) {
            CSSItemDTO cssItem = CSSManager.INSTANCE.getByName(name, action.getSiteID());
            // If no item exists for this name and site, control falls through to the placeholder
            // instead of failing the request.
            if (cssItem != null) {
                // the path of css item
                PageUtil.pathBuilder(action, action.getSite(), cssItem);
                // A web file that already includes a domain is returned as the cached item. Any
                // other item is answered with the value PageUtil.pathBuilder builds from the
                // action, site and item.
                if (PageUtil.domainIncluded(cssItem.getWebfile())) {
                    return new ObjectWebDataservice(cssItem);
                } else {
                    return new ObjectWebDataservice(PageUtil.pathBuilder(action, action.getSite(), cssItem));
                }
            }
        }
        // The placeholder's second constructor argument is the requested name, so the front end
        // always gets an object and can see which name had no match.
        return new ObjectWebDataservice(new CSSItemDTO("", name, "", ""));
    }
}
