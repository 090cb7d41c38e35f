/*
 * Reads search-cluster connection settings from the cloud-bigindex properties through
 * CloudConfigAbstraction and builds a single Elasticsearch RestHighLevelClient from them, once, at
 * construction. The constructor combines hosts, port, scheme, an optional path prefix and optional
 * basic credentials into a RestClientBuilder. getEngine hands out the shared client, and release
 * closes it.
 */
package com.inet.xportal.bigindex.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanReleaseInvoke;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Arrays;
import java.util.List;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.shiro.util.StringUtils;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;

/**
 * BigIndex configuration file : cloud-bigindex.properties
 * 
 *
 */
@ApplicationContext(context = "BigIndexConfig")
@Named("BigIndexConfig")
@Default
@Singleton
public class BigIndexConfig extends CloudConfigAbstraction implements BeanReleaseInvoke {

    /**
     * Null when bigindex.hosts is empty, so callers of getEngine must handle a missing client.
     */
    private final RestHighLevelClient client;

    @Inject
    public BigIndexConfig(@ContentContext(context = "CloudPairValue") AbstractPairValueBO pairValueBO) {
        super(pairValueBO, "cloud-bigindex-config", "cloud-bigindex.properties");

        String hosts = hosts();
        if (StringUtils.hasLength(hosts)) {
            List<String> hs = Arrays.asList(hosts.split(","));
            int port = port();
            String schema = schema();

            HttpHost[] https = new HttpHost[hs.size()];
            for (int i = 0; i < hs.size(); i++) {
                https[i] = new HttpHost(hs.get(i), port, schema);
            }

            RestClientBuilder builder = RestClient.builder(https);
            // prefix() is read once for the check and again for the value; an empty prefix means
            // no path prefix is set on the builder.
            if (StringUtils.hasLength(prefix())) {
                builder.setPathPrefix(prefix());
            }
            // Basic authentication is set up only when a username is configured, and AuthScope.ANY
            // offers the same credentials to every host and realm.
            if (StringUtils.hasLength(getDbUsername())) {
                final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(AuthScope.ANY,
                        new UsernamePasswordCredentials(getDbUsername(), getDbPassword()));

                // The callback only adds the credentials provider to the HTTP client builder and
                // leaves its other settings alone.
                builder.setHttpClientConfigCallback(httpClientBuilder -> {
                    return httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                });
            }

            client = new RestHighLevelClient(builder);
        } else {
            client = null;
        }
    }

    public RestHighLevelClient getEngine() {
        return client;
    }

    private String hosts() {
        return getProperty("bigindex.hosts", "");
    }

    private int port() {
        return XParamUtils.getInteger(getProperty("bigindex.port", "9200"));
    }

    private String schema() {
        return getProperty("bigindex.schema", "http");
    }

    private String prefix() {
        return getProperty("bigindex.prefix", "");
    }

    public String getDbUsername() {
        return getProperty("bigindex.username", "");
    }

    public String getDbPassword() {
        return decryptData(getProperty("bigindex.password", ""));
    }

    @Override
    public void release() {
        // closeQuietly ignores a null client and swallows IOException, so release does no harm
        // when no hosts were configured.
        IOUtils.closeQuietly(client);
    }

}
