/*
 * Serves token-protected API calls. handleAsOf finds the bearer token named by access_token as of
 * the given time and checks it against the request. It then tries each API key registered for the
 * token's organisation, turned into a regex under /oauth2/v2/api, against the request path. The
 * first matching key decides: quota and HTTP method are checked, the token's organisation and
 * identity ids are stored as request attributes, and execute runs the data service named by that
 * API entry. execute fills an action with request parameters, path-template values and any
 * configured SQL, runs it, and renders the result as XML or JSON.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Optional;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.OAuthApiDTO;
import com.inet.xportal.web.security.oauth.client.ClientRepository;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.oauth.token.Tokens;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;
import com.inet.xportal.web.security.servlet.ResponseJson;
import com.inet.xportal.web.security.servlet.ResponseXml;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.ParamUtil;
import com.inet.xportal.web.util.PathTemplateUtil;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.File;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXB;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiRequestController implements DirectRequest {
	protected static final Logger logger = LoggerFactory.getLogger(ApiRequestController.class);
	public static final String API_PREFIX = "api";

	private final ClientRepository client;
	private final Tokens tokens;

	public ApiRequestController(ClientRepository client, Tokens tokens) {
		this.client = client;
		this.tokens = tokens;
	}

		@Override
	public final Response handleAsOf(Request request, DateTime dateTime) {
		// The token must be available at the supplied time, not merely exist; when it is absent
		// the caller gets an invalid-token error.
		Optional<BearerToken> optional = tokens.findTokenAvailableAt(request, request.param("access_token"),
				dateTime);

		logger.debug("Token found {}", optional.isPresent());
		if (!optional.isPresent()) {
			logger.warn("Token was not found.");
			return OAuthError.invalidToken("Access token was not found.");
		}

		BearerToken token = optional.get();
		if (!ParamUtil.matched(request, token)) {
			logger.warn("Client {} was not matched.", token.getClientId());
			return OAuthError.unauthorizedClient(String.format("Unknown client '%s'", token.getClientId()));
		}

		// The prefix "/oauth2/v2/api" is part of every key's regex and is also the point after
		// which the path is cut for template values.
		String oauthPath = "/oauth2" + "/v2/" + ApiRequestController.API_PREFIX;
		// Only keys of the token's organisation are tried, and the first whose pattern matches
		// returns a result, so later keys are never reached.
		for (String oauthApiKey : OAuth2Manager.INSTANCE.oauthApi().keys(token.getOrganId())) {
			String restApiUri = PageUtil.uriBuilder(oauthPath, PathTemplateUtil.pattern(oauthApiKey));
			// matches() needs the whole path to match, so the surrounding ".*" lets extra text,
			// such as a context path, sit before or after the API part.
			restApiUri = ".*" + restApiUri + ".*";
			logger.debug("OAuthApi {} with pattern {}", oauthApiKey, restApiUri);

			Pattern pattern = Pattern.compile(restApiUri,
					Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(request.path());
			logger.debug("OAuthApi {} is matched {} ", request.path(), matcher.matches());
			if (matcher.matches()) {
				// Quota is checked only once a path has matched; an over-quota token gets an
				// invalid-request error citing its quotation.
				if(client.overQuota(request, token)){
					logger.warn("Request was reached over quota allowed.", token.getQuotation());
					return OAuthError.invalidRequest(String.format("Request was reached over quota allowed ['%d']", token.getQuotation()));
				}
				
				OAuthApiDTO api = OAuth2Manager.INSTANCE.oauthApi().getItem(token.getOrganId(), oauthApiKey);
				// The method is compared ignoring case; a matched path with another method ends
				// the search with an error rather than trying more keys.
				if (api.getMethod().equalsIgnoreCase(request.httpRequest().getMethod())) {
					// The quoted prefix is located literally, ignoring case, to find where the
					// template part of the path begins.
					Matcher prefix = Pattern.compile(Pattern.quote(oauthPath), Pattern.CASE_INSENSITIVE)
							.matcher(request.path());
					int pathPosition = prefix.find() ? prefix.start() : -1;
					request.httpRequest().setAttribute("__request_orgid", token.getOrganId());
					request.httpRequest().setAttribute("__restful_organid", token.getOrganId());
					request.httpRequest().setAttribute("__restful_clientid", token.getIdentityId());
					// For example, for path "/ctx/oauth2/v2/api/users/7" the prefix starts at 4
					// and is 14 long, so template values are read from "/users/7".
					return execute(request, token, api, PathTemplateUtil.paramaters(oauthApiKey,
							request.path().substring(pathPosition + oauthPath.length())));
				}

				logger.warn("Request method was not matched with {}.", request.httpRequest().getMethod(),
						api.getMethod());
				return OAuthError.invalidRequest(String.format("Request method was not matched."));
			}
		}

		return OAuthError.invalidRequest("Request " + request.path() + " was not matched.");
	}

	/**
	 * Any Throwable while building or running the action is turned into an invalid-request error
	 * carrying its message.
	 */
	protected final Response execute(Request request, BearerToken token, OAuthApiDTO restapi,
			Map<String, String> paramaters) {
		logger.debug("Request {} is executing with {} data service", request.path(), restapi.getService());

		DataServiceManager dataServiceCache = DataServiceManager.INSTANCE;
		// A service name missing from the shared cache is reported as not attached to any service.
		DataServiceDTO service = dataServiceCache.cache().getItem(restapi.getService());
		if (service == null) {
			logger.warn("Request {} was not attached with any service.", request.path());
			return OAuthError.invalidRequest("Request " + request.path() + " was not attached with any service.");
		}

		service = service.selfCopy();
		// The API entry's roles apply only when the service has none of its own; otherwise the
		// service's roles win.
		if (restapi.getRole() != null && restapi.getRole().length > 0
				&& (service.getRole() == null || service.getRole().length <= 0)) {
			service.setRole(restapi.getRole());
		}

		// When any roles apply, the Shiro subject is authenticated as the token's identity before
		// the service runs.
		if (service.getRole() != null && service.getRole().length > 0) {
			CloudSecurityContext.INSTANCE.shiroAuth(request.httpRequest(), SecurityUtils.getSubject(),
					token.getIdentityId(), HttpRequestUtil.getSaveRequest(request.httpRequest()));
		}

		try {
			AbstractBaseAction baseAction = null;
			// A further copy, flagged for system logging, is the one that actually runs.
			DataServiceDTO dataService = service.selfCopy();
			dataService.setSystemLog(true);

			Object data = null;
			// Multipart requests use FileUploadAction so that uploaded files reach the service;
			// other requests use a plain AbstractBaseAction.
			if (ServletFileUpload.isMultipartContent(request.httpRequest())) {
				baseAction = new FileUploadAction(
						WebContext.INSTANCE.cache().getBean(WebRequestScope.class), new HashMap(),
						request.httpRequest(), request.httpResponse());

				// Each entry is either a one-element field name, whose value is read from the
				// request, or a four-element file description passed to fileBuilder; entries of
				// other lengths are skipped.
				for (Object[] objects : request.filesStream()) {
					if (objects.length == 1) {
						((FileUploadAction) baseAction).getRequestParams().put((String) objects[0],
								request.param((String) objects[0]));
					} else if (objects.length == 4) {
						((FileUploadAction) baseAction).fileBuilder((File) objects[0], (String) objects[1],
								(String) objects[2], (String) objects[3]);
					}
				}

				// Template values are put after request fields, so a value of the same name
				// replaces the request's value; the configured SQL then overrides any client-sent
				// "sql".
				if (paramaters != null) {
					for (String key : paramaters.keySet()) {
						((FileUploadAction) baseAction).getRequestParams().put(key, paramaters.get(key));
					}
				}

				if (StringUtils.hasLength(restapi.getSql())) {
					((FileUploadAction) baseAction).getRequestParams().put("sql", restapi.getSql());
				}

				baseAction.setServiceType("OAUTH" + "-" + "REQUEST");
				data = baseAction.serviceExecute(dataService, baseAction.getRequestParams());
			} else {
				logger.debug("AbstractBaseAction process");
				baseAction = new AbstractBaseAction(WebContext.INSTANCE.cache().getBean(WebRequestScope.class),
						new HashMap(), request.httpRequest(), request.httpResponse());
				// getParameter keeps only the first value of a multi-valued parameter.
				Enumeration<String> parameterNames = request.httpRequest().getParameterNames();
				if (parameterNames != null) {
					while (parameterNames.hasMoreElements()) {
						String parameterName = parameterNames.nextElement();
						baseAction.getRequestParams().put(parameterName, request.httpRequest().getParameter(parameterName));
					}
				}

				if (paramaters != null) {
					for (String key : paramaters.keySet()) {
						baseAction.getRequestParams().put(key, paramaters.get(key));
					}
				}

				if (StringUtils.hasLength(restapi.getSql())) {
					baseAction.getRequestParams().put("sql", restapi.getSql());
				}

				baseAction.setServiceType("OAUTH" + "-" + "REQUEST");
				data = baseAction.serviceExecute(dataService, baseAction.getRequestParams());
			}

			// Only an exact "application/xml" produces value yields JAXB XML; any other value,
			// including null, gives JSON.
			if ("application/xml".equals(restapi.getProduces())) {
				StringWriter strWriter = new StringWriter();
				JAXB.marshal(data, strWriter);
				return new ResponseXml(strWriter.toString());
			}

			return new ResponseJson(JSONUtil.toString(data));
		} catch (Throwable e) {
			logger.warn("Service {} was executed fail", service.getName(), e);
			return OAuthError.invalidRequest(e.getMessage());
		}
	}
}
