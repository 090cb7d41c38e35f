package com.inet.xportal.module.web.management;

import java.io.IOException;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.jboss.dmr.ModelNode;

/**
 * Sends one operation to the HTTP management interface of the application server
 * (http://host:port/management, JSON body) and returns the server's answer.
 */
final class ManagementHttp {

	private ManagementHttp() {
	}

	static ModelNode execute(String host, String port, String username, String password, ModelNode operation)
			throws IOException {
		HttpClientBuilder builder = HttpClientBuilder.create();
		if (username != null && username.length() > 0) {
			CredentialsProvider credentials = new BasicCredentialsProvider();
			credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
			builder.setDefaultCredentialsProvider(credentials);
		}
		try (CloseableHttpClient client = builder.build()) {
			HttpPost post = new HttpPost("http://" + host + ":" + port + "/management");
			post.setEntity(new StringEntity(operation.toJSONString(true), ContentType.APPLICATION_JSON));
			try (CloseableHttpResponse response = client.execute(post)) {
				return ModelNode.fromJSONString(EntityUtils.toString(response.getEntity()));
			}
		}
	}
}
