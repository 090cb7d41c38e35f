/*
 * Builds the header's application tiles from the applicationlist service and gives each principal
 * and appname combination its own cache key. pluginBuilder fills the supplied widget map with the
 * system tiles and with each listed application's widget.
 */
package com.inet.xportal.web.action;

import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * This class provides Home page header registered apps.
 * 
 */
public class ApplicationBarAction extends RespiratorAbstractAction {

    private static final long serialVersionUID = 2712118178419967703L;

    public ApplicationBarAction() {
    }

    /**
     * constructor.
     * 
     * @param isStrut
     *            Whether struts2.
     */
    public ApplicationBarAction(boolean isStrut) {
        super(isStrut);
    }

    @Override
    public String keyCache() {
        // E.g. principal u1 with appname crm gives u1/applicationlist/crm; without appname the key
        // is u1/applicationlist.
        String appname = getAppName();
        if (StringUtils.hasLength(appname)) {
            return SecurityUtil.getPrincipal() + "/applicationlist/" + appname;
        } else {
            return SecurityUtil.getPrincipal() + "/applicationlist";
        }
    }

    public String getAppName() {
        return XParamUtils.getString("appname", getRequestParams());
    }

    @Override
    protected Map<String, JSONObject> pluginBuilder(Map<String, JSONObject> insideWidget) {
        ListDTO listDTO = (ListDTO) serviceExecute("applicationlist", true);

        if (listDTO == null || CollectionUtils.isEmpty(listDTO.getElements())) {
            // no applications available, show the system tiles only
            systemTiles(insideWidget);
            return insideWidget;
        }

        // System tiles are added only when no appname is requested, so a request for one
        // application gets its widgets alone.
        if (!StringUtils.hasLength(getAppName())) {
            systemTiles(insideWidget);
        }

        for (ApplicationDTO app : (List<ApplicationDTO>) listDTO.getElements()) {
            // Applications without a widget add nothing.
            if (StringUtils.hasLength(app.getWidget())) {
                widgetBuilder(insideWidget, app.getWidget());
            }
        }

        return insideWidget;
    }
}
