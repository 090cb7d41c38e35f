/*
 * Creates async HTTP clients from timeouts given in seconds and sends GET requests and JSON POST
 * requests through them. Each request gets a fresh handler that gathers status, headers and body
 * parts into an APIResponse, returned inside a FutureAPIResponse. The class holds no client:
 * callers create one, send requests with it and hand it to close when they are done.
 */
package com.inet.xportal.web.asynclient;

import com.google.gson.JsonParser;
import com.inet.xportal.web.exception.WebOSBOException;

import io.netty.handler.codec.http.HttpHeaders;

import java.nio.charset.StandardCharsets;

import org.apache.shiro.util.StringUtils;
import org.asynchttpclient.AsyncHandler;
import org.asynchttpclient.AsyncHttpClient;
import org.asynchttpclient.DefaultAsyncHttpClientConfig;
import org.asynchttpclient.Dsl;
import org.asynchttpclient.HttpResponseBodyPart;
import org.asynchttpclient.HttpResponseStatus;
import org.asynchttpclient.Response;

public class HttpClientContext {

    public static final int HTTP_OK      = 200;
    public static final int HTTP_CREATED = 201;

    protected final JsonParser parser    = new JsonParser();

    /**
     * Returns a new default {@link AsyncHttpClient}
     */
    public final AsyncHttpClient client() {

        // OpenSSL is turned off, so TLS runs on the JDK's own engine with the library's default
        // timeouts.
        DefaultAsyncHttpClientConfig.Builder configBuilder = new DefaultAsyncHttpClientConfig.Builder().setUseOpenSsl(false);

        return Dsl.asyncHttpClient(configBuilder.build());
    }

    /**
     * returns a new {@link AsyncHttpClient} with a specific connection, read,
     * request timeouts
     */
    public final AsyncHttpClient client(boolean useOpenSSL, int connectTimeout, int readTimeout, int requestTimeout) {

        // Timeouts arrive in seconds and are converted to milliseconds, so 30 becomes 30000; zero
        // or negative values pass through unchanged and keep whatever meaning the library gives
        // them.
        DefaultAsyncHttpClientConfig.Builder configBuilder = new DefaultAsyncHttpClientConfig.Builder().setUseOpenSsl(useOpenSSL)
                .setRequestTimeout(requestTimeout > 0 ? requestTimeout * 1000 : requestTimeout)
                .setReadTimeout(readTimeout > 0 ? readTimeout * 1000 : readTimeout)
                .setConnectTimeout(connectTimeout > 0 ? connectTimeout * 1000 : connectTimeout);

        return Dsl.asyncHttpClient(configBuilder.build());
    }

    /**
     * returns a new {@link AsyncHttpClient} with a specific io, connection,
     * read, request timeouts
     */
    public final AsyncHttpClient client(boolean useOpenSSL, int ieThreadsCount, int maxConnections, int maxConnectionsPerHost, int connectTimeout, int readTimeout, int requestTimeout) {

        // Besides the timeouts, this variant caps total connections and connections per host and
        // sets the number of I/O threads.
        DefaultAsyncHttpClientConfig.Builder configBuilder = new DefaultAsyncHttpClientConfig.Builder().setUseOpenSsl(useOpenSSL)
                .setMaxConnections(maxConnections)
                .setMaxConnectionsPerHost(maxConnectionsPerHost)
                .setRequestTimeout(requestTimeout > 0 ? requestTimeout * 1000 : requestTimeout)
                .setReadTimeout(readTimeout > 0 ? readTimeout * 1000 : readTimeout)
                .setConnectTimeout(connectTimeout > 0 ? connectTimeout * 1000 : connectTimeout)
                .setIoThreadsCount(ieThreadsCount);

        return Dsl.asyncHttpClient(configBuilder.build());
    }

    /**
     * Close the AsyncHttpClient
     */
    public final void close(AsyncHttpClient client) {

        // Errors from closing are ignored, so this call throws nothing, and a null or already
        // closed client is left alone.
        try {
            if ((client != null) && !client.isClosed())
                client.close();
        } catch (Throwable e) {

        } finally {
            client = null;
        }
    }

    /**
     * asynchronously performs a POST HTTP request to the given api url
     */
    public final FutureAPIResponse asyncPost(AsyncHttpClient client, String url,
            String body) {

        try {

            // A non-empty body is sent as UTF-8 bytes, and Content-Length counts bytes rather than
            // characters, so "é" counts as 2. A null or empty body sends a POST with only the
            // content type. Errors while the request is built or submitted become
            // WebOSBOException, while failures after submission arrive through the returned
            // future.
            return (StringUtils.hasLength(body)) ? new FutureAPIResponse(
                    client.preparePost(url).setBody(body.getBytes(StandardCharsets.UTF_8)).setHeader("Content-Type", "application/json")
                            .setHeader("Content-Length", "" + body.getBytes(StandardCharsets.UTF_8).length).execute(
                                    getHandler()))
                    : new FutureAPIResponse(
                            client.preparePost(url).setHeader("Content-Type", "application/json")
                                    .execute(getHandler()));

        } catch (Throwable e) {

            throw new WebOSBOException(e);
        }

    }

    /**
     * asynchronously performs a GET HTTP request to the given api url
     */
    public final FutureAPIResponse asyncGet(AsyncHttpClient client, String url) {


        try {

            return new FutureAPIResponse(client.prepareGet(url).execute(getHandler()));

        } catch (Throwable e) {

            throw new WebOSBOException(e);
        }

    }

    /**
     * Callback that accumulates the response and returns its status and body
     * as an {@link APIResponse}.
     */
    AsyncHandler<APIResponse> getHandler() {

        // A new handler is needed for each request because its builder collects that one response;
        // a shared handler would merge several responses together.
        return new AsyncHandler<APIResponse>() {

            private final Response.ResponseBuilder builder = new Response.ResponseBuilder();

            @Override
            public State onBodyPartReceived(HttpResponseBodyPart bodyPart) throws Exception {

                builder.accumulate(bodyPart);
                return State.CONTINUE;
            }

            @Override
            public APIResponse onCompleted() throws Exception {


                Response response = builder.build();

                // Only the status code and the body text reach APIResponse; the collected headers
                // are dropped.
                return new APIResponse(response.getStatusCode(), response.getResponseBody());
            }

            @Override
            public State onHeadersReceived(HttpHeaders headers) throws Exception {

                builder.accumulate(headers);

                return State.CONTINUE;
            }

            @Override
            public State onStatusReceived(HttpResponseStatus status) throws Exception {

                builder.accumulate(status);

                return State.CONTINUE;
            }

            @Override
            public void onThrowable(Throwable throwable) {


            }

        };
    }

}
