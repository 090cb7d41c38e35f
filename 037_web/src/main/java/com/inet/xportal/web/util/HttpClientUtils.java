/*
 * Sends HTTP requests through one pooled Apache HttpClient, built once at class load and shared by
 * every caller. Builder methods create GET and POST requests with optional headers, a JSON or
 * UTF-8 form body, or a Basic Authorization header. The streaming methods pass a built request to
 * requestStream, which copies the response body into the caller's OutputStream and returns the
 * status code. In header maps, a key with a leading underscore is sent without it. Failures on the
 * streaming path surface as WebOSBOException.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.web.exception.WebOSBOException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Description : HttpClientUtils <br>
 * 
 */
public class HttpClientUtils {
	
	static {
		// Static initializers run in textual order, so this block assigns engine before any method
		// can run. The later field declaration has no initializer and therefore does not reset it;
		// adding "= null" there would overwrite the client.
		PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();  
		// The pool allows 512 open connections in total and 64 to any one host route, shared by
		// all threads using this class.
		pool.setMaxTotal(512);  
		pool.setDefaultMaxPerRoute(64);
		engine = HttpClients.custom().setConnectionManager(pool).build();
	}

	private static CloseableHttpClient engine;
	
	/**
	 * 
	 * <br>
	 * 
	 * @param request
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static CloseableHttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException{
		// The caller receives an open response and must close it to return its connection to the
		// pool, as requestStream does.
		return engine.execute(request);
	}
	

	/**
	 * 
	 * <br>
	 * 
	 * @param target
	 * @param request
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static CloseableHttpResponse execute(HttpHost target, HttpUriRequest request) throws IOException, ClientProtocolException{
		return engine.execute(target, request);
	}
	

	/**
	 * 
	 * <br>
	 * 
	 * @param os
	 * @param url
	 * @param headers
	 * @return
	 * @throws WebOSBOException
	 */
	public static int redirectStream(OutputStream os, String url, Map<String, String> headers) throws WebOSBOException {
		// The status of any response, error codes included, is returned as is, and its body is
		// still copied into os.
		HttpGet get = null;
		try {
			get = getBuilder(url);
			// Headers are added with addHeader, so keys "X" and "_X" both send an X header, giving
			// two values.
			if (!CollectionUtils.isEmpty(headers)) {
				for (String key : headers.keySet()) {
					String value = headers.get(key);
					// a leading "_" is stripped from the header name
					if (key.startsWith("_")) {
						headerBuilder(get, key.substring(1), value);
					} else {
						headerBuilder(get, key, value);
					}
				}
			}
			return requestStream(os, get);
		} finally {
			RestEasy3Util.closeQuietly(get);
		}
	}

	
	/**
	 * 
	 * <br>
	 * 
	 * @param os
	 * @param url
	 * @param headers
	 * @throws WebOSBOException
	 */
	public static int postJsonStream(OutputStream os, String url, Map<String, String> headers) throws WebOSBOException {
		// A null body makes postJson build no entity, so the POST carries only the JSON headers
		// plus the given ones.
		return postJsonStream(os,url,headers,null);
	}
	
	/**
	 * Builds the JSON POST from headers and body, streams the response into os and returns its
	 * status. The encoding exception from building the entity is wrapped in WebOSBOException.
	 */
	public static int postJsonStream(OutputStream os, String url, Map<String, String> headers, Map<String, Object> body) throws WebOSBOException {
		HttpPost post = null;
		try {
			post = postJson(url, headers,body);
			return requestStream(os, post);
		} catch (UnsupportedEncodingException e) {
			throw new WebOSBOException("UnsupportedEncodingException:", e);
		} finally {
			RestEasy3Util.closeQuietly(post);
		}
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param os
	 * @param url
	 * @param headers
	 * @throws WebOSBOException
	 */
	public static int getJsonStream(OutputStream os, String url, Map<String, String> headers) throws WebOSBOException {
		HttpGet get = null;
		try {
			// getJson sets Accept and Content-type before the caller's headers are added, so a
			// caller's Accept header is sent as a second value rather than replacing the JSON one.
			get = getJson(url);
			if (!CollectionUtils.isEmpty(headers)) {
				for (String key : headers.keySet()) {
					String value = headers.get(key);
					// a leading "_" is stripped from the header name
					if (key.startsWith("_")) {
						headerBuilder(get, key.substring(1), value);
					} else {
						headerBuilder(get, key, value);
					}
				}
			}
			return requestStream(os, get);
		} finally {
			RestEasy3Util.closeQuietly(get);
		}
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param os
	 * @param request
	 * @throws WebOSBOException
	 */
	public static int requestStream(OutputStream os, HttpUriRequest request) throws WebOSBOException {
		int statusCode = HttpStatus.SC_OK;
		CloseableHttpResponse response = null;
		try {
			response = execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			read2Stream(response.getEntity(), os);
			return statusCode;
		} catch (MalformedURLException e) {
			throw new WebOSBOException("MalformedURLException:", e);
		} catch (IOException e) {
			throw new WebOSBOException("IOException:", e);
		} catch (Exception e) {
			throw new WebOSBOException("Exception:", e);
		} finally {
			// Closing the response releases its pooled connection even when copying the body
			// fails.
			RestEasy3Util.closeQuietly(response);
		}
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param target
	 * @param url
	 * @param headers
	 * @return
	 * @throws WebOSBOException
	 */
	public static int downloadFile(File target, String url, Map<String,String> headers) throws WebOSBOException {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			// FileOutputStream creates or truncates target before the request is sent, so a failed
			// request leaves an empty or partly written file.
			fos = new FileOutputStream(target);
			bos = new BufferedOutputStream(fos);
            int status = redirectStream(bos, url, headers);
            // Closing here flushes the buffer inside the try, so a failure at flush becomes a
            // WebOSBOException. The quiet closes in finally then act on streams that are already
            // closed.
            bos.close();
            return status;
        } catch (IOException e) {
			throw new WebOSBOException("IOException:", e);
		} finally {
			IOUtils.closeQuietly(bos);
        	IOUtils.closeQuietly(fos);
		}
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param request
	 * @param key
	 * @param value
	 */
	public static void headerBuilder(HttpUriRequest request, String key, String value) {
		// addHeader appends rather than replaces, so a repeated name produces repeated headers.
		request.addHeader(key, value);
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param url
	 * @return
	 */
	public static HttpGet getBuilder(String url) {
		return new HttpGet(url);
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param url
	 * @param headers
	 * @return
	 */
	public static HttpGet getJson(String url,Map<String, String> headers) {
		HttpGet get = new HttpGet(url);
		if(!CollectionUtils.isEmpty(headers)) {
			for (String key : headers.keySet()) {
				String value = headers.get(key);
				if (key.startsWith("_")) {
					headerBuilder(get,key.substring(1),value);
				} else {
					headerBuilder(get,key,value);
				}
			}
		}
		// These calls run after the caller's headers and replace any Accept or Content-type they
		// supplied, unlike getJsonStream, which adds headers after getJson(url).
		get.setHeader("Accept", "application/json");
		get.setHeader("Content-type", "application/json");
		return get;
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param url
	 * @return
	 */
	public static HttpGet getJson(String url) {
		HttpGet get = new HttpGet(url);
		get.setHeader("Accept", "application/json");
		get.setHeader("Content-type", "application/json");
		return get;
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param url
	 * @return
	 */
	public static HttpPost postBuilder(String url) {
		return new HttpPost(url);
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static HttpPost postBuilder(String url, Map<String, String> params) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(url);
		// A null or empty params map leaves the POST without a body. The form entity is encoded
		// as UTF-8.
		if (!CollectionUtils.isEmpty(params)) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				pairs.add(new BasicNameValuePair(key, params.get(key)));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		}
		return post;
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param url
	 * @param headers
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static HttpPost postHeader(String url, Map<String, String> headers) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(url);
		if(!CollectionUtils.isEmpty(headers)) {
			for (String key : headers.keySet()) {
				String value = headers.get(key);
				if (key.startsWith("_")) {
					headerBuilder(post,key.substring(1),value);
				} else {
					headerBuilder(post,key,value);
				}
			}
		}
		return post;
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param url
	 * @param headers
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static HttpPost postJson(String url, Map<String, String> headers, Map<String, Object> params) throws UnsupportedEncodingException {
		// Each entry is put into a JSONObject and serialized. A null or empty map gives an empty
		// body, which postJson(String) turns into no entity.
		if (!CollectionUtils.isEmpty(params)) {
			JSONObject obj = new JSONObject();
			for (String key : params.keySet()) {
				obj.put(key, params.get(key));
			}
			return postJson(url, headers, obj.toString());
		}
		return postJson(url, headers, "");
	}

	
	/**
	 * 
	 * <br>
	 * 
	 * @param url
	 * @param headers
	 * @param body
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static HttpPost postJson(String url, Map<String, String> headers, String body) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(url);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		// Caller headers are added after the JSON headers, so an Accept or Content-type here is
		// sent in addition to application/json, not instead of it.
		if (!CollectionUtils.isEmpty(headers)) {
			for (String key : headers.keySet()) {
				String value = headers.get(key);
				if (key.startsWith("_")) {
					headerBuilder(post,key.substring(1),value);
				} else {
					headerBuilder(post,key,value);
				}
			}
		}
		// hasLength is false for null and empty strings, so such a body leaves the POST without an
		// entity; any other body is sent as UTF-8 text.
		if (StringUtils.hasLength(body)) {
			post.setEntity(new StringEntity(body, "UTF-8"));
		}
		return post;
	}

	
	/**
	 * 
	 * <br>
	 * 
	 * @param url
	 * @param username
	 * @param password
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws AuthenticationException
	 */
	public static HttpPost postAuthorization(String url,String username,String password) throws UnsupportedEncodingException, AuthenticationException {
		HttpPost post = new HttpPost(url);
		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
		// BasicScheme builds an Authorization header carrying the Basic-encoded username and
		// password; null is passed as the request context.
		post.addHeader(new BasicScheme().authenticate(creds, post, null));
		return post;
	}

	
	/**
	 * 
	 * <br>
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void convertInput2Output(InputStream in, OutputStream out) throws IOException {
		// Copies with a 1024-byte buffer; neither stream is closed or flushed here.
		convertInput2Output(in, out, 1024);
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param in
	 * @param out
	 * @param size
	 * @throws IOException
	 */
	public static void convertInput2Output(InputStream in, OutputStream out, int size) throws IOException {
		// A null input copies nothing. size must be positive: with a zero-length buffer, read
		// returns 0 rather than -1 and the loop does not end.
		if (in != null) {
			byte[] buffer = new byte[size];
			int len = -1;

			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		}
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param entity
	 * @return
	 * @throws UnsupportedOperationException
	 * @throws IOException
	 */
	public static String read2String(HttpEntity entity) throws UnsupportedOperationException, IOException {
		InputStream in = null;
		Scanner scanner = null;
		if (entity != null) {
			try {
				in = entity.getContent();
				StringBuilder builder = new StringBuilder();
				scanner = new Scanner(in);
				// Lines are appended without their terminators, so "a\nb" reads back as "ab". The
				// loop also stops once only whitespace remains, because hasNext looks for a token
				// while nextLine reads a whole line.
				while (scanner.hasNext()) {
					builder.append(scanner.nextLine());
				}
				return builder.toString();
			} finally {
				IOUtils.closeQuietly(scanner);
				IOUtils.closeQuietly(in);
			}
		}
		// A null entity yields an empty string rather than null.
		return "";
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param entity
	 * @param os
	 * @throws UnsupportedOperationException
	 * @throws IOException
	 */
	public static void read2Stream(HttpEntity entity, OutputStream os) throws UnsupportedOperationException, IOException {
		InputStream in = null;
		BufferedInputStream scanner = null;
		if (entity != null) {
			try {
				in = entity.getContent();
				scanner = new BufferedInputStream(in);
				int readint = -1;
				// Bytes are copied one at a time through the buffered wrapper; os is neither
				// flushed nor closed, which is left to the caller.
				while ((readint = scanner.read()) != -1) {
					os.write(readint);
				}
			} finally {
				IOUtils.closeQuietly(scanner);
				IOUtils.closeQuietly(in);
			}
		}
	}
}
