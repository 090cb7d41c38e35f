/*
 * Adds cookie and header screening on top of the inherited parameter filtering. Cookies are always
 * checked by name and value patterns and then rebuilt. Headers are screened only when xssattack is
 * on, and the per-name values, the name list and the value lists are cached on first lookup.
 */
package com.inet.xportal.web;

import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

public class SecuredRequestWraper extends SecuredBaseWraper {

	protected static final Pattern HTTPCookieNamePattern = Pattern.compile("^[a-zA-Z0-9\\-_]{1,64}$");

	protected static final Pattern HTTPCookieValuePattern = Pattern.compile("^[a-zA-Z0-9\\-\\/+=_ ]*$");

	protected static final Pattern HTTPHeaderNamePattern = Pattern.compile("^[a-zA-Z0-9\\-_]{1,64}$");

	protected static final Pattern HTTPHeaderValuePattern = Pattern.compile("^[a-zA-Z0-9()\\-=\\*\\.\\?;,+\\/:&_ ]*$");

	protected Map<String, String> headers = new HashMap<>();
	
	private Vector<String> headerNames = null;
	
	private Map<String, Vector<String>> headerValues = null;
	
	public SecuredRequestWraper(HttpServletRequest request) {
		super(request);
	}

	@Override
	public Cookie[] getCookies() {
		Cookie[] cookies = super.getCookies();

		if (cookies == null) {
			// A null cookie array becomes an empty one, so callers never receive null.
			return new Cookie[0];
		}

		List<Cookie> _tmp = new ArrayList<>();
		for (Cookie cookie : cookies) {

			Matcher matcher = HTTPCookieNamePattern.matcher(cookie.getName());

			// A cookie whose name or value fails its pattern is dropped entirely.
			if (matcher.find()) {
				matcher = HTTPCookieValuePattern.matcher(cookie.getValue());
				if (matcher.find()) {

					int maxAge = cookie.getMaxAge();
					String domain = cookie.getDomain();
					String path = cookie.getPath();

					// copy the cookie, keeping only validated attributes
					cookie = new Cookie(cookie.getName(), cookie.getValue());

					// set back
					cookie.setMaxAge(maxAge);

					// A domain or path that fails the header value pattern is omitted from the
					// copy, but the cookie itself is kept.
					if (domain != null) {
						matcher = HTTPHeaderValuePattern.matcher(domain);
						if (matcher.find()) {
							cookie.setDomain(domain);
						}
					}

					if (path != null) {
						matcher = HTTPHeaderValuePattern.matcher(path);
						if (matcher.find()) {
							cookie.setPath(path);
						}
					}

					_tmp.add(cookie);
				}
			}
		}

		return _tmp.toArray(new Cookie[_tmp.size()]);
	}

	@Override
	public String getHeader(String name) {
		
		if (!ConfigureLoader.INSTANCE.xssattack()) {
			return super.getHeader(name);
		}

		if (headers == null) {
			headers = new HashMap<>();
		}

		// Each name is looked up once. A missing or rejected header is cached as "", so it reads
		// as "" rather than null.
		if (!headers.containsKey(name)) {
			String headerValue = super.getHeader(name);

			if (StringUtils.hasLength(headerValue)) {
				Matcher matcher = HTTPHeaderValuePattern.matcher(headerValue);
				if (matcher.find()) {
					// The pattern check comes before stripXSS, so only values made of the allowed
					// characters reach the filter.
					headers.put(name, stripXSS(headerValue));
					return headers.get(name);
				}
			}

			headers.put(name, "");
		}

		return headers.get(name);
	}

	@Override
	public Enumeration getHeaderNames() {

		if(!ConfigureLoader.INSTANCE.xssattack()) {
			return super.getHeaderNames();
		}
		
		
		// Built once from the container's header names that match the name pattern; later calls
		// reuse it.
		if (headerNames == null) {
			headerNames = new Vector<String>();
			Enumeration itr = super.getHeaderNames();
		
			while(itr.hasMoreElements()) {
				String headerName = (String) itr.nextElement();
				if (StringUtils.hasLength(headerName)) {
					Matcher matcher = HTTPHeaderNamePattern.matcher(headerName);
					if (matcher.find())
						headerNames.add(headerName);
				}
			}	
		}
		
		return headerNames.elements();
	}

	@Override
	public Enumeration getHeaders(String name) {

		if(!ConfigureLoader.INSTANCE.xssattack()) {
			return super.getHeaders(name);
		}
		
		if (headerValues == null) {
			headerValues = new HashMap<String, Vector<String>>();
		}
		
		// Each name gets a cached list of its matching values passed through stripXSS. The list is
		// empty when no value matches.
		if (!headerValues.containsKey(name)) {
			
			Vector<String> headers = new Vector<String>();
			Enumeration itr = super.getHeaders(name);
		
			while(itr.hasMoreElements()) {
				String headerValue = (String) itr.nextElement();
				if (StringUtils.hasLength(headerValue)) {
					Matcher matcher = HTTPHeaderValuePattern.matcher(headerValue);
					if (matcher.find())
						headers.add(stripXSS(headerValue));
				}
			}	
			
			headerValues.put(name, headers);
		}
		
		return headerValues.get(name).elements();
	}
}
