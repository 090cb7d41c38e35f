/*
 * Serves the theme/marketplace/load request. It looks up a ThemeProfile by the "code" parameter
 * and turns it into a JSON object describing the theme, the plugin placed in each area, and a site
 * entry. service validates the code, loads the profile and hands it to profileBuilder.
 * profileBuilder then makes further ApplicationSummary lookups through appBO, one for the theme
 * and one for each plugin. A missing code and an unknown code both add a violation and throw
 * WebOSBOException; they differ only in the reason code.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.bo.ApplicationSummaryBO;
import com.inet.xportal.cms.web.bo.ThemeProfileBO;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.model.ThemeProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("thememarketplaceload")
@XPortalDataService(description = "Theme Market service")
@XPortalPageRequest(uri = "theme/marketplace/load", inherit = true, result = "json-xstream")
public class ThemeProfileLoadDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(ThemeProfileLoadDataservice.class);

    @Inject
    private ThemeProfileBO profileBO;

    @Inject
    private ApplicationSummaryBO appBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String _code = XParamUtils.getString("code", params);
        if (!StringUtils.hasLength(_code)) {
            logger.error("Code is required.");
            action.getViolation().add(new ViolationDTO("CODE", "CODE", 1,
                    "CODE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The lookup is by code, not by uuid; a null result is reported as CODE_NOT_FOUND under
        // the same CODE field used for a missing value.
        ThemeProfile profile = profileBO.loadByCode(_code);
        if (profile == null) {
            logger.error("Code {} is not found.", _code);
            action.getViolation().add(new ViolationDTO("CODE", "CODE", 1,
                    "CODE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        return new ObjectWebDataservice(profileBuilder(profile));
    }

    /**
     * Builds up to three keys, each present only when its source resolves. "themes" holds one
     * object when the theme loads, "plugins" is added when the profile's plugin map is non-empty,
     * and "site" is added when the loaded theme has a non-empty name.
     */
    private JSONObject profileBuilder(ThemeProfile profile) {

        JSONObject result = new JSONObject();
        if (profile != null) {

            ApplicationSummary theme = null;
            // These start empty so that the site block below is skipped when the theme cannot be
            // loaded.
            String set_site = "";
            String set_brief = "";

            theme = appBO.load(profile.getTheme());
            if (theme != null) {
                JSONObject _theme = new JSONObject();

                _theme.put("path", theme.getUuid());
                _theme.put("name", theme.getName());

                result.put("themes", _theme);

                set_site = theme.getName();
                set_brief = theme.getBrief();
            }

            // plugins
            if (!CollectionUtils.isEmpty(profile.getPlugins())) {

                JSONArray _plugins = new JSONArray();
                // Each key is an area name and its value is the id of the plugin application.
                // Plugins whose id does not load are dropped, so the array can be shorter than the
                // map or even empty.
                for (String area : profile.getPlugins()
                        .keySet()) {
                    ApplicationSummary pluginApp = appBO.load(profile.getPlugins().get(area));

                    if (pluginApp != null) {
                        JSONObject _plugin = new JSONObject();
                        _plugin.put("path", pluginApp.getUuid());
                        _plugin.put("name", pluginApp.getName());
                        _plugin.put("area", area);

                        _plugins.add(_plugin);
                    }

                }

                result.put("plugins", _plugins);
            }

            // site
            if (StringUtils.hasLength(set_site)) {

                JSONObject site = new JSONObject();

                // Example: a theme named "shop" with brief "My Shop" gives site {name: "My Shop",
                // theme: "shop", homepage: true}. With an empty brief, name falls back to "shop".
                if (StringUtils.hasLength(set_brief)) {
                    site.put("name", set_brief);
                } else {
                    site.put("name", set_site);
                }

                site.put("theme", set_site);
                site.put("homepage", true);

                result.put("site", site);
            }

        }
        return result;
    }
}
