/*
 * Wraps one AsyncHttpClient that is configured once from CloudThesisConfig. The constructor reads
 * the config bean from the WebContext cache and builds the client from the config's SSL, thread,
 * connection and timeout settings. It then registers the instance with WebAutoCloseable.
 * leadership sends a GET through that client, and close releases the same client.
 */
package com.inet.xportal.thesis.druid.bo;

import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.asynclient.FutureAPIResponse;
import com.inet.xportal.web.asynclient.HttpClientContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.context.WebAutoCloseable;

import java.io.Closeable;

import javax.inject.Inject;
import javax.inject.Named;

import org.asynchttpclient.AsyncHttpClient;

/**
 * Talks to the Druid overlord at cloud.indexer.url through one async HTTP client, built and
 * released like DruidBrokerBO's.
 */
@Named("DruidOverlordBO")
public class DruidOverlordBO extends HttpClientContext implements Closeable {

    /**
     * Taken from the WebContext cache at construction. Both the client settings and the overlord
     * base URL in leadership come from it.
     */
    private final CloudThesisConfig configBO;
    private final AsyncHttpClient client;

    @Inject
    protected DruidOverlordBO() {
        // Requires a CloudThesisConfig bean already in the cache. The next line calls methods on
        // it without a null test.
        this.configBO = WebContext.INSTANCE.cache().getBean(CloudThesisConfig.class);
        this.client = client(configBO.asynUseOpenSsl(), configBO.asynThreadsCount(),
                configBO.asynMaxConnections(),
                configBO.asynMaxConnectionsPerHost(),
                configBO.asynConnectTimeout(),
                configBO.asynReadTimeout(),
                configBO.asynRequestTimeout());
        WebAutoCloseable.register(this);
    }

    @Override
    public final void close() {
        // Passes the client built in the constructor to the inherited close(AsyncHttpClient).
        close(client);
    }

    /**
     * The URL of the overlord currently leading, as the overlord answers it. Any status but 200, or
     * any failure, is thrown as WebOSBOException.
     */
    public String leadership() throws WebOSBOException {
        // Guards against a client that client() left null, which reports an unregistered engine.
        if (client == null) {
            throw new WebOSBOException("Engine is not registered!");
        }
        try {
            // The URL is the druidIndex() value with "/druid/indexer/v1/leader" appended.
            final FutureAPIResponse future = asyncGet(client, String.format("%s/druid/indexer/v1/leader", configBO.druidIndex()));
            if (future.get().getStatus() != 200) {
                // This exception is thrown inside the try, so the catch below wraps it again in
                // another WebOSBOException.
                throw new WebOSBOException(future.get().getStatus() + " " + future.get().getMessage());
            }
            // trim drops any surrounding whitespace or newline from the response body, so only the
            // bare URL is returned.
            return future.get().getMessage().trim();
        } catch (final Throwable ex) {
            throw new WebOSBOException(ex);
        }
    }
}
