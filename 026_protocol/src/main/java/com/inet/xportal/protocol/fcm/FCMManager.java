/*
 * Sends Android push messages to the Firebase Cloud Messaging HTTP v1 API as a service account.
 * FCMCacheManager holds the shared state. register parses the service account JSON into an RSA
 * private key, client email and token endpoint. accessToken trades a signed JWT for an OAuth2
 * bearer token and caches it until shortly before it expires. send builds the project's
 * messages:send URL, attaches that token and posts the JSON. register must run before send,
 * enabled reports whether it has, and close clears the state again.
 */
package com.inet.xportal.protocol.fcm;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Firebase Cloud Messaging (HTTP v1) of the Android pushes: the project and the service account
 * (its JSON key file) the messages are sent with.
 */
public enum FCMManager {

	/**
	 * A single enum constant, so one FCMCacheManager and one cached token are shared by every
	 * sender in the JVM.
	 */
	INSTANCE;

	private static final String SCOPE = "https://www.googleapis.com/auth/firebase.messaging";

	private final FCMCacheManager instance = new FCMCacheManager();

	public FCMCacheManager fcm() {
		return instance;
	}

	/**
	 * True while both a project and a key are held. register sets them and close clears them.
	 */
	public boolean enabled() {
		return fcm().project != null && fcm().key != null;
	}

	/**
	 * Sends the message JSON ({"message": ...}); returns the HTTP status and the response body.
	 */
	public Object[] send(String message) throws Exception {
		HttpPost post = new HttpPost("https://fcm.googleapis.com/v1/projects/" + fcm().project + "/messages:send");
		// accessToken may first make its own HTTP call to fetch a token before this request is
		// sent.
		post.setHeader("Authorization", "Bearer " + fcm().accessToken());
		post.setEntity(new StringEntity(message, ContentType.APPLICATION_JSON));
		// A new client for each call, closed by try-with-resources only after the body has been
		// read into a string.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpResponse response = client.execute(post);
			// Returns an Integer status at index 0 and the String body at index 1. Non-200 answers
			// are returned, not thrown, so callers inspect the status themselves.
			return new Object[] { response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity()) };
		}
	}

	public class FCMCacheManager {

		private String project;
		private String clientEmail;
		private String tokenUri;
		private PrivateKey key;
		/**
		 * The cached bearer token and its expiry in epoch milliseconds. A null token forces a new
		 * one on the next call.
		 */
		private String accessToken;
		private long expiresAt;

		/**
		 * Private, so only the enum constant creates the one instance.
		 */
		private FCMCacheManager() {
		}

		/**
		 * The project (id or number) and the service account JSON key file.
		 */
		public synchronized void register(String project, byte[] certificate) {
			try {
				JsonObject account = new JsonParser().parse(new String(certificate, StandardCharsets.UTF_8)).getAsJsonObject();
				// Strips the PEM BEGIN/END lines and all whitespace, leaving only the base64 body
				// of the key.
				String pem = account.get("private_key").getAsString().replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
				// The key must be PKCS#8 RSA. Any other form throws here and is rethrown below as
				// IllegalArgumentException.
				this.key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
				this.clientEmail = account.get("client_email").getAsString();
				// Falls back to the Google OAuth2 token endpoint when the JSON has no token_uri.
				this.tokenUri = account.has("token_uri") ? account.get("token_uri").getAsString() : "https://oauth2.googleapis.com/token";
				this.project = project;
				// Drops any token obtained for a previous account, so the next send fetches one
				// signed with this key.
				this.accessToken = null;
			} catch (Exception e) {
				// Every parse, decode or key error surfaces as this single exception, which keeps
				// the original cause.
				throw new IllegalArgumentException("The FCM service account key is not valid", e);
			}
		}

		/**
		 * Leaves clientEmail and tokenUri as they were. enabled turns false because project and
		 * key become null.
		 */
		public synchronized void close() {
			project = null;
			key = null;
			accessToken = null;
		}

		/**
		 * The OAuth2 access token of the service account, renewed a minute before it expires.
		 */
		synchronized String accessToken() throws Exception {
			// The method is synchronized, so concurrent senders wait for one renewal instead of
			// each fetching its own token.
			long now = System.currentTimeMillis();
			// Renews when no token is held or less than a minute remains. With expiresAt =
			// 3,600,000, a call at now = 3,540,001 fetches a new token, while one at 3,540,000
			// reuses the cached token.
			if (accessToken == null || now > expiresAt - 60000) {
				// The JWT assertion is issued by the service account, scoped to FCM messaging,
				// addressed to the token endpoint, valid for one hour (3,600,000 ms) and signed
				// with RS256 using the private key.
				String assertion = Jwts.builder().setIssuer(clientEmail).claim("scope", SCOPE).setAudience(tokenUri)
						.setIssuedAt(new Date(now)).setExpiration(new Date(now + 3600000)).signWith(key, SignatureAlgorithm.RS256)
						.compact();
				List<NameValuePair> form = new ArrayList<>();
				// The OAuth2 JWT bearer grant form: the grant type plus the signed assertion.
				form.add(new BasicNameValuePair("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer"));
				form.add(new BasicNameValuePair("assertion", assertion));
				HttpPost post = new HttpPost(tokenUri);
				post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
				try (CloseableHttpClient client = HttpClients.createDefault()) {
					// An error answer without access_token makes get return null and the next call
					// throw, so the old token and expiry stay in place.
					JsonObject token = new JsonParser().parse(EntityUtils.toString(client.execute(post).getEntity())).getAsJsonObject();
					accessToken = token.get("access_token").getAsString();
					// expires_in is in seconds; for example, 3599 gives expiresAt = now +
					// 3,599,000 ms. now is taken before the HTTP call, so the stored expiry errs
					// early.
					expiresAt = now + token.get("expires_in").getAsLong() * 1000;
				}
			}
			return accessToken;
		}
	}
}
