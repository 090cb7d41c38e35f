/*
 * Filters the parameters, query string and session id according to two ConfigureLoader switches,
 * xssattack and queryStringEncrypted. When the query string is secured, the constructor decrypts
 * it into paramMap, params and the queryString name list. Any names left in injectedParams are
 * then hidden by every getter, and so is the name "secrd". The getters fill paramMap and params
 * lazily from the wrapped request: they unescape HTML entities and, with xssattack on, pass values
 * through ScriptXSSFilter. Setting ignoreFilter makes the getters skip this filtering.
 */
package com.inet.xportal.web;

import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.util.HTMLEntities;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.QueryStringParser;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.web.waf.ScriptXSSFilter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecuredBaseWraper extends HttpServletRequestWrapper {

	protected static final Logger LOG = LoggerFactory.getLogger(SecuredBaseWraper.class);

	protected static final Pattern HTTPServletPathPattern = Pattern.compile("^[a-zA-Z0-9.\\-\\/_]*$");

	protected static final Pattern HTTPJSESSIONIDPattern = Pattern.compile("^[A-Z0-9]{10,32}$");

	protected static final Pattern HTTPURIPattern = Pattern.compile("^/[a-zA-Z0-9.\\-_/]*$");

	protected static final Pattern HTTPParameterNamePattern = Pattern.compile("^[a-zA-Z0-9_\\-]{1,64}$");

	/**
	 * Parameter names taken from the decrypted query, in the order first seen and without
	 * duplicates. getParameterNames lists them before any others.
	 */
	protected final List<String> queryString = new ArrayList<>();

	/**
	 * Names reported by HttpRequestUtil.getSecuredValue that the decrypted text did not supply.
	 * getParameter returns "" and getParameterValues returns null for them, and they are left out
	 * of the name list and the filtered map.
	 */
	protected final List<String> injectedParams = new ArrayList<>();

	/**
	 * The value getQueryString returns. It holds the original query, or "" once a secured query is
	 * detected, and is then rebuilt from the decrypted pairs.
	 */
	protected String rawValue;

	protected boolean ignoreFilter = false;

	/**
	 * Stays null until the constructor or a getter first needs it. Decrypted entries put here take
	 * precedence in the filtered getters.
	 */
	protected Map<String, String[]> paramMap = null;

	/**
	 * Single-value cache that getParameter reads on its filtered path.
	 */
	protected Map<String, String> params = new HashMap<>();

	protected Vector<String> reqParameterNames = null;

	/**
	 * Makes the filtered copy in getParameterMap run only once per request.
	 */
	private boolean visitedParameterMap=false;

	public SecuredBaseWraper(HttpServletRequest request) {
		super(request);

		
		String queryString = super.getQueryString();

		rawValue = queryString;
		
		if (StringUtils.hasLength(queryString)) {
			request.setAttribute("__querystring", queryString);
			LOG.debug("SecuredBaseWraper: {}", queryString);
			Map<String, Object> params = QueryStringParser.queryToMap(queryString);

			// Decryption happens only when secureQueryString accepts the parsed map; otherwise
			// rawValue keeps the original query string.
			if (HttpRequestUtil.secureQueryString(params)) {

				String secureValue = HttpRequestUtil.getSecuredValue(injectedParams, params);
				// reset queryString;
				rawValue = "";

				if (StringUtils.hasLength(secureValue)) {

					try {
						String decryptedValue = TrippleDesManager.INSTANCE.secure().decrypt(request, secureValue);
						LOG.debug("First {} second : {}", secureValue, decryptedValue);

						String sep = "";
						params = QueryStringParser.queryToMap(decryptedValue);

						if (!CollectionUtils.isEmpty(params)) {

							if (this.paramMap == null) {
								this.paramMap = new HashMap<>();
							}

							for (String paramName : params.keySet()) {
								String paramValue = XParamUtils.getString(params.get(paramName));

								LOG.debug("Param {} has value {}", paramName, paramValue);

								// A name that the decrypted text supplies is removed from
								// injectedParams, so it stays readable.
								if (injectedParams.contains(paramName)) {
									injectedParams.remove(paramName);
								}

								if (StringUtils.hasLength(paramValue)) {
									if (!this.queryString.contains(paramName))
										this.queryString.add(paramName);

									// Pairs with empty values are skipped. For example, a=1, b
									// empty and c=3 add only a=1 and c=3 to rawValue, joined by
									// "&".
									rawValue = rawValue + sep + paramName + "=" + paramValue;
									sep = "&";

									// rawValue keeps the value as decrypted, while the maps get
									// the unescaped and possibly XSS-stripped value.
									paramValue = HTMLEntities.unescape(paramValue);

									if (ConfigureLoader.INSTANCE.xssattack()) {
										paramValue = stripXSS(paramValue);
									}

									this.paramMap.put(paramName, new String[] { paramValue });
									this.params.put(paramName, paramValue);
								}
							}
						}
						
						LOG.debug("After encrypted {}", rawValue);
					} catch (Exception ex) {
						// On failure rawValue keeps whatever was built so far, possibly "".
						LOG.warn("Error decode {}", secureValue, ex);
					}

					// Set to 1 when any injected name remains and to 0 otherwise; this happens
					// even after a decryption failure.
					request.setAttribute("__denied_access", CollectionUtils.isEmpty(injectedParams) ? 0 : 1);
				}
			}
		}
	}

	@Override
	public String getRequestedSessionId() {

		if (!ConfigureLoader.INSTANCE.xssattack()) {
			return super.getRequestedSessionId();
		}

		// With xssattack on, null stays null but an id outside 10 to 32 uppercase letters or
		// digits becomes "".
		String sessionID = super.getRequestedSessionId();

		if (sessionID == null) {
			return null;
		}

		Matcher matcher = HTTPJSESSIONIDPattern.matcher(sessionID);
		if (matcher.find()) {
			return sessionID;
		}

		return "";
	}

	@Override
	public String getQueryString() {
		return rawValue;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		Enumeration<String> parameterNames = super.getParameterNames();

		if (parameterNames != null && parameterNames.hasMoreElements()) {
			if (ConfigureLoader.INSTANCE.queryStringEncrypted() && !this.ignoreFilter) {

				// If nothing was decrypted and nothing was injected, the container's own names are
				// returned unfiltered.
				if (this.queryString.isEmpty() && injectedParams.isEmpty()) {
					return parameterNames;
				}

				// The list is built once, so later calls reuse the first result.
				if (reqParameterNames != null) {
					return reqParameterNames.elements();
				}

				// Decrypted names come first, then request names that match the name pattern, are
				// not injected and are not "secrd". With decrypted [a] and request names a, b and
				// x.y, the result is [a, b].
				reqParameterNames = new Vector<String>(queryString);

				while (parameterNames.hasMoreElements()) {
					String param = parameterNames.nextElement();
					Matcher matcher = HTTPParameterNamePattern.matcher(param);

					if (matcher.find() && !this.injectedParams.contains(param) && !"secrd".equalsIgnoreCase(param)) {
						if (!reqParameterNames.contains(param))
							reqParameterNames.add(param);
					}
				}

				return reqParameterNames.elements();
			}

			return parameterNames;
		}
		
		return parameterNames;
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		
		// The unfiltered branch copies every request parameter, unescaped, into paramMap on each
		// call. This overwrites decrypted entries that have the same name.
		if (this.ignoreFilter || (!ConfigureLoader.INSTANCE.xssattack() && !ConfigureLoader.INSTANCE.queryStringEncrypted())) {
			Map<String, String[]> parameterMap = super.getParameterMap();
			if (parameterMap != null) {
				if (this.paramMap == null) {
					this.paramMap = new HashMap<>();
				}

				for (Iterator itr = parameterMap.keySet().iterator(); itr.hasNext();) {
					String paramName = (String) itr.next();
					this.paramMap.put(paramName, unescape(parameterMap.get(paramName)));
				}
			}

			return paramMap;
		}
		
		
		if (visitedParameterMap) {
			
			return paramMap;
		}

		visitedParameterMap = true;
		Map<String, String[]> parameterMap = super.getParameterMap();

		if (parameterMap != null) {
			if (paramMap == null) {
				paramMap = new HashMap<>();
			}

			Iterator itr = parameterMap.keySet().iterator();
			while (itr.hasNext()) {
				String paramName = (String) itr.next();
				Matcher matcher = HTTPParameterNamePattern.matcher(paramName);
				
				if (matcher.find()) {
					// Entries already present, whether decrypted or added by getParameterValues,
					// win over the request's own values.
					if (!paramMap.containsKey(paramName)) {
						
						// strip injected param
						if (!injectedParams.contains(paramName) && !"secrd".equalsIgnoreCase(paramName)) {
							String[] value = unescape(parameterMap.get(paramName));
							paramMap.put(paramName, ConfigureLoader.INSTANCE.xssattack() ? stripXSS(value) : value);
						}
					}
				}
			}
		}

		return paramMap;
	}

	@Override
	public String getParameter(String name) {

		// Injected names read as "" whatever the switches say.
		if (this.injectedParams.contains(name)) {
			return "";
		}

		if (!this.ignoreFilter && (ConfigureLoader.INSTANCE.xssattack() || ConfigureLoader.INSTANCE.queryStringEncrypted())) {

			if (!params.containsKey(name)) {
				// If setParameter rejects the name or the value is null, nothing is cached, so
				// this call returns null and the lookup is retried next time.
				this.setParameter(name, super.getParameter(name));
			}

			return params.get(name);
		}

		return HTMLEntities.unescape(super.getParameter(name));
	}

	public void setParameter(String param, String value) {
		// Null values, names that fail the pattern, and "secrd" are ignored.
		if (value != null) {
			Matcher matcher = HTTPParameterNamePattern.matcher(param);
			if (matcher.find() && !"secrd".equalsIgnoreCase(param)) {

				String paramValue = HTMLEntities.unescape(value);
				params.put(param, ConfigureLoader.INSTANCE.xssattack() ? stripXSS(paramValue) : paramValue);
			}
		}
	}

	@Override
	public String[] getParameterValues(String name) {

		// Injected names give null whatever the switches say.
		if (this.injectedParams.contains(name)) {
			return null;
		}

		if (!this.ignoreFilter && (ConfigureLoader.INSTANCE.xssattack() || ConfigureLoader.INSTANCE.queryStringEncrypted())) {

			if (paramMap == null) {
				paramMap = new HashMap<>();
			}

			// A name that fails the pattern stores nothing and yields null. An absent request
			// parameter is cached as null.
			if (!paramMap.containsKey(name)) {
				Matcher matcher = HTTPParameterNamePattern.matcher(name);
				if (matcher.find() && !"secrd".equalsIgnoreCase(name)) {

					String[] value = unescape(super.getParameterValues(name));
					paramMap.put(name, ConfigureLoader.INSTANCE.xssattack() ? stripXSS(value) : value);
				}
			}

			return this.paramMap.get(name);
		}

		return unescape(super.getParameterValues(name));
	}

	// CAS 
	
	@Override
	public String getScheme() {
		// A non-empty CAS scheme from CloudAASService replaces the container's scheme, and
		// isSecure then follows whether it starts with "https".
		if (StringUtils.hasLength(CloudAASService.INSTANCE.cache().getCasScheme())) {
			return CloudAASService.INSTANCE.cache().getCasScheme();
		}
		
		return super.getScheme();
	}
	
	@Override
	public boolean isSecure() {
		
		if (StringUtils.hasLength(CloudAASService.INSTANCE.cache().getCasScheme())) {
			return CloudAASService.INSTANCE.cache().getCasScheme().startsWith("https");
		}
		
		return super.isSecure();
	}
	
	
	/**
	 * Returns a new array of the same length, or null for null input.
	 */
	protected String[] unescape(String[] value) {

		if (value == null) {
			return null;
		}

		int iLength = value.length;
		String[] unescapeValue = new String[iLength];

		for (int i = 0; i < iLength; i++) {
			unescapeValue[i] = HTMLEntities.unescape(value[i]);
		}

		return unescapeValue;
	}

	protected String[] stripXSS(String[] value) {

		if (value == null) {
			return null;
		}

		int iLength = value.length;
		String[] unescapeValue = new String[iLength];

		for (int i = 0; i < iLength; i++) {
			unescapeValue[i] = stripXSS(value[i]);
		}

		return unescapeValue;
	}

	/**
	 * Does nothing when ignoreFilter is set or the value is null.
	 */
	protected String stripXSS(String value) {

		if (value != null && !this.ignoreFilter) {
			value = ScriptXSSFilter.stripXSS(0, value);
		}

		return value;
	}
}
