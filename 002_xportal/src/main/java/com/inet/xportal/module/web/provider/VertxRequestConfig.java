/*
 * Asks each listed Vert.x server to reload its configuration by posting an empty JSON body to the
 * path VertxUtils builds for it. It does nothing when the list is null or its total is zero. A
 * failure on one server is logged and does not stop the others.
 */
package com.inet.xportal.module.web.provider;

import com.inet.xportal.module.web.model.VertxServer;
import com.inet.xportal.module.web.util.VertxUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VertxRequestConfig implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(VertxRequestConfig.class);

    private final SearchDTO<VertxServer> servers;

    public VertxRequestConfig(final SearchDTO<VertxServer> servers) {
        this.servers = servers;
    }

    @Override
    public void run() {
        // The reported total, not the item list, decides whether there is work.
        if (this.servers == null || this.servers.getTotal() <= 0) {
            return;
        }
        for (VertxServer server : (List<VertxServer>) (List) this.servers.getItems()) {
            try {
                String vertxPath = VertxUtils.vertxPath(server);
                logger.debug("Reload configure from {}", vertxPath);
                RestEasy3Util.postJson(vertxPath, "");
            } catch (Throwable ex) {
                logger.warn("Reload configure fail!", ex);
            }
        }
    }

}
