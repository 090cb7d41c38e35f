/*
 * Registers the fixed set of supported OAuth client names and builds a pac4j configuration for one
 * of them. clientExists checks a name against that registry. getConfig matches a name, ignoring
 * case, to the corresponding pac4j client and gives it the callback URL from CloudSecurityContext.
 * It then wraps the client in a Config that uses the same callback URL. Missing credentials or an
 * unrecognised name both yield null rather than an exception.
 */
package com.inet.xportal.web.security.config;

import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.security.profile.Cloud2Client;
import com.inet.xportal.web.security.profile.VDXPClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.pac4j.core.client.IndirectClient;
import org.pac4j.core.config.Config;
import org.pac4j.oauth.client.DropBoxClient;
import org.pac4j.oauth.client.FacebookClient;
import org.pac4j.oauth.client.GitHubClient;
import org.pac4j.oauth.client.Google2Client;
import org.pac4j.oauth.client.LinkedIn2Client;
import org.pac4j.oauth.client.TwitterClient;
import org.pac4j.oauth.client.WindowsLiveClient;
import org.pac4j.oauth.client.YahooClient;

public class ClientOauthConfig {

	/**
	 * Name of shiro authentication client
	 */
	public static final String GOOGLE = "google@inetcloud.vn";
	public static final String FACEBOOK = "facebook@inetcloud.vn";
	public static final String TWITTER = "twitter@inetcloud.vn";
	public static final String DROPBOX = "dropbox@inetcloud.vn";
	public static final String GITHUB = "github@inetcloud.vn";
	public static final String LINKEDIN = "linkedin@inetcloud.vn";
	public static final String WINDOWSLIVE = "windowslive@inetcloud.vn";
	public static final String YAHOO = "yahoo@inetcloud.vn";
	public static final String OPENID = "openid@inetcloud.vn";
	public static final String VDXPID = "vdxpid@vdxp.vn";

	/**
	 * List of name shiro authentication client
	 */
	public static final List<String> clients = new ArrayList<>();

	static {
		clients.add(DROPBOX);
		clients.add(FACEBOOK);
		clients.add(GITHUB);
		clients.add(GOOGLE);
		clients.add(LINKEDIN);
		clients.add(TWITTER);
		clients.add(WINDOWSLIVE);
		clients.add(YAHOO);
		clients.add(OPENID);
		clients.add(VDXPID);
	}

	/**
	 * Determine if a client exists
	 * 
	 * @param client client name
	 * @return true if client exists
	 */
	public static boolean clientExists(String client) {
		// The argument is lower-cased before the lookup, so an upper- or mixed-case form of a
		// registered name still matches. A null argument throws NullPointerException.
		return clients.contains(client.toLowerCase());
	}

	/**
	 * pac4j Configuration
	 * 
	 * @param clientName Shiro authentication client name
	 * @param cliendId Oauth client id
	 * @param secret Secret key
	 * @return pac4j configuration
	 */
	public Config getConfig(final String clientName, final String cliendId, final String secret) {
		// Both credentials must be non-empty. A null or empty id or secret returns null before any
		// client is created.
		if (!StringUtils.hasLength(cliendId) || !StringUtils.hasLength(secret)) {
			return null;
		}

		IndirectClient<?, ?> client = null;

		if (GOOGLE.equalsIgnoreCase(clientName)) {
			client = new Google2Client(cliendId, secret);
		} else if (FACEBOOK.equalsIgnoreCase(clientName)) {
			client = new FacebookClient(cliendId, secret);
		} else if (TWITTER.equalsIgnoreCase(clientName)) {
			client = new TwitterClient(cliendId, secret);
		} else if (DROPBOX.equalsIgnoreCase(clientName)) {
			client = new DropBoxClient(cliendId, secret);
		} else if (GITHUB.equalsIgnoreCase(clientName)) {
			client = new GitHubClient(cliendId, secret);
		} else if (LINKEDIN.equalsIgnoreCase(clientName)) {
			client = new LinkedIn2Client(cliendId, secret);
		} else if (WINDOWSLIVE.equalsIgnoreCase(clientName)) {
			client = new WindowsLiveClient(cliendId, secret);
		} else if (YAHOO.equalsIgnoreCase(clientName)) {
			client = new YahooClient(cliendId, secret);
		} else if (OPENID.equalsIgnoreCase(clientName)) {
			client = new Cloud2Client(cliendId, secret);
		} else if (VDXPID.equalsIgnoreCase(clientName)) {
			client = new VDXPClient(cliendId, secret);
		}
		// The client is still null when clientName matches none of the ten names, so the method
		// falls through and returns null.
		if (client != null) {
			client.setCallbackUrl(CloudSecurityContext.oauthCallBack());
			// The name is stored exactly as passed, not in the constant's case, so a mixed-case
			// name stays mixed-case on the client.
			client.setName(clientName);
			return new Config(CloudSecurityContext.oauthCallBack(), client);
		}

		return null;
	}
}
