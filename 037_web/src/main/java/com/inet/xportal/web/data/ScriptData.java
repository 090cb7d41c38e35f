package com.inet.xportal.web.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored script of a widget or module: its script text, the resources it loads and the data services it calls.
 */
public class ScriptData {

    private String script;
    private List<String> resources = new ArrayList<>();
    private Map<String, String> services = new HashMap<>();

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public List<String> getResources() {
        return resources;
    }

    public Map<String, String> getServices() {
        return services;
    }
}
