/*
 * Base class for data services that call running vertx servers over HTTP. vertxServer asks the
 * injected business object for running servers. configReload builds one VertxRequestTask per
 * listed server against that server's "config" path, runs them together on a TaskExecutor sized to
 * the server count, then shuts the executor down. httpRequest posts JSON to a single server,
 * passing the API key and address as parameters and an optional body.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.concurence.TaskExecutor;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.bo.VertxServerBO;
import com.inet.xportal.unifiedpush.model.VertxServer;
import com.inet.xportal.unifiedpush.utils.VertxRequestTask;
import com.inet.xportal.unifiedpush.utils.VertxUtils;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base service implementation
 */
public abstract class AbstractBaseService extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(AbstractBaseService.class);

    @Inject
    private VertxServerBO vertxBO;

    /**
     * Query vertx servers
     *
     * @return {@link SearchDTO}
     */
    protected final SearchDTO<VertxServer> vertxServer() {
        return vertxBO.running();
    }

    protected final void configReload(String keyApi, String address) {
        SearchDTO<VertxServer> vertxServer = vertxServer();

        // With a null result or a total of zero, nothing is sent and no executor is created.
        if (vertxServer != null && vertxServer.getTotal() > 0) {
            // The array is sized from getTotal and filled in item order.
            VertxRequestTask[] tasks = new VertxRequestTask[vertxServer.getTotal()];
            int index = 0;
            for (VertxServer entity : vertxServer.getItems()) {
                tasks[index++] = new VertxRequestTask(VertxUtils.pathBuilder(entity, "config"), keyApi, address);
            }

            // One worker per server, so all config requests can run at once.
            TaskExecutor executor = new TaskExecutor(vertxServer.getTotal());
            executor.execute(tasks);
            executor.shutdown();
        }
    }

    protected final String httpRequest(VertxServer server, String path, String address, String keyapi) {
        return httpRequest(server, path, address, keyapi, null);
    }

    protected final String httpRequest(VertxServer server, String path, String address, String keyapi, Object object) {
        String uri = String.format("http://%s:%d/%s/%s", server.getName(), server.getPort(), server.getPrefix(), path);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("_keyapi", keyapi);
        parameters.put("_address", address);

        // A null object selects the overload without a body; otherwise the object is sent as the
        // JSON payload.
        return object == null ? RestEasy3Util.postJson(uri, parameters)
                : RestEasy3Util.postJson(uri, parameters, object);

    }
}
