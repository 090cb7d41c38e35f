package com.inet.xportal.module.web.management;

import com.inet.xportal.nosql.web.util.SiteProfileUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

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

	/**
	 * Address and port of this server's HTTP management interface, as its management model holds
	 * them (socket binding "management-http" of the standard socket group); null when they can't
	 * be read (not running inside the server).
	 */
	static String[] localInterface() {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName binding = new ObjectName(
					"jboss.as:socket-binding-group=standard-sockets,socket-binding=management-http");
			Object address = server.getAttribute(binding, "boundAddress");
			Object port = SiteProfileUtil.readPortValue(server, binding);
			if (address != null && port != null) {
				return new String[] { String.valueOf(address), String.valueOf(port) };
			}
		} catch (Throwable ex) {
			// not inside the server: no local management interface
		}
		return null;
	}

	static ModelNode execute(String host, String port, String username, String password, ModelNode operation)
			throws IOException {
		if (host == null || host.length() == 0 || port == null || port.length() == 0) {
			throw new IOException("The management interface of the server is unknown.");
		}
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
