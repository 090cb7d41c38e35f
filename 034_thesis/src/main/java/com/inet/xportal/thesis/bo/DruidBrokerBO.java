/*
 * Sends JSON query bodies to an Apache Druid broker and parses the JSON array reply into a list of
 * maps. The constructor builds one asynchronous HTTP client from the CloudThesisConfig settings
 * and registers the instance with WebAutoCloseable. close releases that client. Each query posts
 * to the configured base URL plus "/druid/v2" and blocks until the response arrives.
 */
package com.inet.xportal.thesis.bo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.asynclient.FutureAPIResponse;
import com.inet.xportal.web.asynclient.HttpClientContext;
import com.inet.xportal.web.context.WebAutoCloseable;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.Closeable;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.asynchttpclient.AsyncHttpClient;

@Named("DruidBrokerBO")
public class DruidBrokerBO extends HttpClientContext implements Closeable {

    private final CloudThesisConfig configBO;
    private final AsyncHttpClient client;
    
    @Inject
    protected DruidBrokerBO() {
        this.configBO = WebContext.INSTANCE.cache().getBean(CloudThesisConfig.class);
        // Connection pool, thread count, SSL mode and timeouts all come from CloudThesisConfig.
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
        close(client);
    }

    private String getBrokerURL() {
        // A base URL B from druidQuery gives B/druid/v2.
        return String.format("%s/druid/v2", configBO.druidQuery());
    }
    
    public List<Map<String, Object>> query(String queryBI) throws WebOSBOException {
        String brokerURL = getBrokerURL();
        return this.query(brokerURL, queryBI);
    }
    
    private List<Map<String, Object>> query(String brokerURL, String queryBI) throws WebOSBOException {
        if(client == null) { throw new WebOSBOException("Engine is not registered!"); } 
        
        try {
            final FutureAPIResponse future = asyncPost(client, brokerURL, queryBI);
            // future.get() blocks until the response is complete, so the second call returns the
            // same finished response.
            int statusCode = future.get().getStatus();
            final String content = future.get().getMessage();
            
            // Only status 200 is parsed; each map in the list is one top-level object of the JSON
            // array.
            if(statusCode == 200) {
                // Get OK
                return new ObjectMapper().readValue(content, 
                    new TypeReference<List<Map<String, Object>>>() {});
            }
            else {
                throw new WebOSBOException(statusCode + " " + content);
            }
        }
        catch(final Throwable ex) {
            throw new WebOSBOException(ex);
        }
    }
}
