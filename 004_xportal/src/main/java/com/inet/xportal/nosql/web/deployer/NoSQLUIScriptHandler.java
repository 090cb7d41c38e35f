/*
 * Keeps UI script data for a widget in the store through ScriptDataBO, keyed by site and widget
 * uuid, and returns stored entries as ScriptData.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.ScriptDataBO;
import com.inet.xportal.nosql.web.model.ScriptDataModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ScriptData;
import com.inet.xportal.web.deployer.UIScriptHandler;

import java.util.List;
import java.util.Map;

public class NoSQLUIScriptHandler extends UIScriptHandler {

    private final ScriptDataBO scriptBO = WebContext.INSTANCE.cache().getBean(ScriptDataBO.class);

    /**
     * Builds a new model from the script, its resources and its service map, and adds it on every
     * call instead of updating an existing entry.
     */
    public void save(String site, String uuid, String script, List<String> resources, Map<String, String> services) {
        ScriptDataModel uiScript = new ScriptDataModel();
        uiScript.setScript(script);
        uiScript.setSite(site);
        uiScript.setWidgetID(uuid);
        uiScript.getResources().addAll(resources);
        uiScript.getServices().putAll(services);
        scriptBO.add(uiScript);
    }

    public ScriptData load(String site, String uuid) {
        // Looks the entry up by site and widget uuid.
        return scriptBO.loadByCode(site, uuid);
    }

    public void remove(String site, String uuid) {
        // Deletes the entry by site and widget uuid.
        scriptBO.removeByCode(site, uuid);
    }
}
