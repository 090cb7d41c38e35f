/*
 * Runs one handler's query-then-execute cycle for a site and package as a Runnable, so each
 * resource kind can be deployed or removed on its own thread.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.web.deployer.DeployHandler;

import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

public class CMSThreadDeployProcess implements Runnable {

    private final DeployHandler handler;
    private final String siteID;
    private final String plugin;
    private final boolean deploy;

    public CMSThreadDeployProcess(DeployHandler handler, String siteID, String plugin, boolean deploy) {
        this.handler = handler;
        this.siteID = siteID;
        this.plugin = plugin;
        this.deploy = deploy;
    }

    /**
     * A null or empty map does nothing. With deploy true, each entry is executed with the key, the
     * site id and three data entries. With false, it gets the site id, the key and two data
     * entries.
     */
    @Override
    public void run() {
        Map<String, String[]> fonts = handler.query(null, siteID, plugin, deploy);
        if (!CollectionUtils.isEmpty(fonts)) {
            if (deploy) {
                for (String _key : fonts.keySet()) {
                    String[] data = fonts.get(_key);
                    handler.execute(null, _key, siteID, data[0], data[1], data[2]);
                }
            } else {
                for (String _key : fonts.keySet()) {
                    String[] data = fonts.get(_key);
                    handler.execute(null, siteID, _key, data[0], data[1]);
                }
            }
        }
    }

}
