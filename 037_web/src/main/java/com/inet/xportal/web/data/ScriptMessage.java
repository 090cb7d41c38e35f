/*
 * Holds four immutable strings, uuid, site, module and name, in a serializable value; the
 * constructor takes site second and module third, which differs from the field declaration order.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

public class ScriptMessage implements Serializable {

    private static final long serialVersionUID = -2548843245208321613L;

    private final String uuid, module, name, site;

    public ScriptMessage(String uuid, String site, String module, String name) {
        this.uuid = uuid;
        this.site = site;
        this.module = module;
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSite() {
        return site;
    }

    public String getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

}
