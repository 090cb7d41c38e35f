/*
 * Routes one captured request message to two independent sinks, each switched by its own
 * AnalyticsManager flag. When the data-lake flag is on, it flattens request, user, browser,
 * platform and location fields into a JSON event for the configured analytics engine. When local
 * analytics is on, it can store a raw request-log row, then increments browser, platform,
 * location, page and per-user counters. Both sinks are keyed by the firm context taken from the
 * request, so either, both or neither may run for a message.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.cache.AnalyticsManager;
import com.inet.xportal.analysis.web.data.AnalyticsMessage;
import com.inet.xportal.analysis.web.model.PageLngLatModel;
import com.inet.xportal.analysis.web.model.RequestLogModel;
import com.inet.xportal.analysis.web.utils.RequestUtils;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.filter.BigDataAnalytics;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("RequestAnalysisBO")
public class RequestAnalysisBO {

	private final Logger logger = LoggerFactory.getLogger(RequestAnalysisBO.class);

	/**
	 * Called up to twice per message: once for the plain URI and once more under the message's
	 * ad-hoc code.
	 */
	@Inject
	private PageStatiticsBO pageBO;

	@Inject
	private BrowserStatiticsRequestBO browserBO;

	@Inject
	private PlatformStatiticsRequestBO platformBO;

	@Inject
	private LocationStatiticsBO locationBO;

	/**
	 * Combine all request and process them
	 * 
	 * @param message
	 */
	public void analytics(AnalyticsMessage message) {
		// Every later step reads getRequest(), so a message without a request is dropped before
		// either sink runs.
		if (message == null || message.getRequest() == null) {
			return;
		}
		String webContext = RequestUtils.getFirmContext(message.getRequest());
		// The firm context keys every event and counter; when it is null or empty, nothing is sent
		// or counted.
		if (!StringUtils.hasLength(webContext)) {
			return;
		}
		if (AnalyticsManager.INSTANCE.message().dataLakeEnabled()) {
			// The [datalake] engine, a BigDataAnalytics bean; one that cannot be found is the no-op
			// engine, so the event is dropped and local counting still proceeds.
			BigDataAnalytics engine = ConfigureLoader.INSTANCE.getAnalytics();
			if (engine != null) {
				JSONObject json = new JSONObject();
				json.put("clientID", webContext);
				json.put("page", message.getRequest().getUri());
				json.put("method", message.getRequest().getMethod());
				// Optional fields are added only when non-empty, so the event omits a key instead
				// of carrying an empty value.
				if (StringUtils.hasLength(message.getRequest().getApplication())) {
					json.put("application", message.getRequest().getApplication());
				}
				if (StringUtils.hasLength(message.getRequest().getLanguage())) {
					json.put("language", message.getRequest().getLanguage());
				}
				// Username and profile metadata are attached only for logged-in requests; metadata
				// on an anonymous request is ignored.
				if (StringUtils.hasLength(message.getRequest().getLoginUser())) {
					json.put("username", message.getRequest().getLoginUser());

					if (message.getMetadata() != null) {
						if (StringUtils.hasLength(message.getMetadata().getCountry())) {
							json.put("usercountry", message.getMetadata().getCountry());
						}
						if (StringUtils.hasLength(message.getMetadata().getState())) {
							json.put("userregion", message.getMetadata().getState());
						}
						if (StringUtils.hasLength(message.getMetadata().getCity())) {
							json.put("usercity", message.getMetadata().getCity());
						}
						if (StringUtils.hasLength(message.getMetadata().getTitle())) {
							json.put("title", message.getMetadata().getTitle());
						}
						if (StringUtils.hasLength(message.getMetadata().getSex())) {
							json.put("sex", message.getMetadata().getSex());
						}
						// Age is the difference of calendar years plus one, ignoring month and
						// day: a birthday 30 years back gives 31, and one earlier in the current
						// year gives 1.
						if (message.getMetadata().getBirthday() > 0) {
							Calendar cal = Calendar.getInstance();
							int year = cal.get(Calendar.YEAR);
							// The current year has to be read before this call, because it
							// overwrites the same Calendar with the birthday.
							cal.setTimeInMillis(message.getMetadata().getBirthday());
							year = year - cal.get(Calendar.YEAR);
							// A birthday in a later year gives a negative difference, so no age is
							// sent.
							if (year >= 0) {
								json.put("age", year + 1);
							}
						}
					}
				}
				// Device flag and process time are sent on every event, even when empty or zero.
				json.put("deviceRequest", message.getRequest().getDeviceRequest());
				json.put("processTime", message.getRequest().getProcessTime());
				if (StringUtils.hasLength(message.getBrowser())) {
					json.put("browser", message.getBrowser());
				}
				if (StringUtils.hasLength(message.getPlatform())) {
					json.put("platform", message.getPlatform());
				}
				if (StringUtils.hasLength(message.getAdhocCode())) {
					json.put("adhocCode", message.getAdhocCode());
				}
				if (StringUtils.hasLength(message.getCountryCode())) {
					json.put("country", message.getCountryCode());
				}
				if (StringUtils.hasLength(message.getCity())) {
					json.put("city", message.getCity());
				}
				if (StringUtils.hasLength(message.getRegion())) {
					json.put("region", message.getRegion());
				}

				logger.debug("Send message to {}", AnalyticsManager.INSTANCE.dataLakeSource());
				engine.events(AnalyticsManager.INSTANCE.dataLakeSource(), json);
			}
		}
		// This flag is checked on its own, so local counting can run with or without the data-lake
		// event.
		if (AnalyticsManager.INSTANCE.localAnalytic()) {
			// A raw log row is kept only when the message asks for it; the counters below run
			// either way.
			if (message.isRequestLog()) {
				RequestLogModel model = new RequestLogModel();
				model.setUsername(message.getRequest().getLoginUser());
				model.setRemoteAddress(message.getRequest().getRemoteAddress());
				model.setPageUri(message.getRequest().getUri());
				model.setReferer(message.getRequest().getReferer());
				model.setProcessTime(message.getRequest().getProcessTime());
				model.setQueryString(message.getRequest().getQueryString());
				model.setRequestTime(message.getRequest().getRequesTime());
				model.setUserAgent(message.getRequest().getUserAgent());
				model.setWebContext(webContext);
				model.setLongitude(message.getLongitude());
				model.setLatitude(message.getLatitude());
				WebContext.INSTANCE.cache().getBean(RequestLogBO.class).add(model);
			}
			logger.debug("page : {} has referer {}", message.getRequest().getUri(), message.getRequest().getReferer());
			// The request and session counters and the login records are kept by RequestAnalyticsBO,
			// which hands every captured request on to here.
			browserBO.inc(webContext, message.getBrowser(), 1);
			platformBO.inc(webContext, message.getPlatform(), 1);
			// Built once and then reused: its country and city also feed the first page count
			// below.
			PageLngLatModel model = new PageLngLatModel();
			model.setWebContext(webContext);
			model.setLongitude(message.getLongitude());
			model.setLatitude(message.getLatitude());
			model.setCountry(message.getCountryCode());
			model.setCountryName(message.getCountryName());
			model.setCity(message.getCity());
			locationBO.inc(model, 1);

			if (StringUtils.hasLength(message.getRequest().getUri())) {
				// An empty ad-hoc code makes this the page's base count.
				pageBO.inc(webContext, message.getRequest().getApplication(), message.getRequest().getUri(), "",
						message.getBrowser(), message.getPlatform(), model.getCountry(), model.getCity(),
						message.getRequest().getLoginUser(), message.getRequest().getRequesTime(), 1);
			}
			if (StringUtils.hasLength(message.getAdhocCode())) {
				// Runs in addition to the base count, so a request with an ad-hoc code is counted
				// in both buckets.
				pageBO.inc(webContext, message.getRequest().getApplication(), message.getRequest().getUri(),
						message.getAdhocCode(), message.getBrowser(), message.getPlatform(), message.getCountryCode(),
						message.getCity(), message.getRequest().getLoginUser(), message.getRequest().getRequesTime(), 1);
			}
			// Per-user counts exist only for requests made by a logged-in user.
			if (StringUtils.hasLength(message.getRequest().getLoginUser())) {
				UserStatiticsRequestBO usBO = WebContext.INSTANCE.cache().getBean(UserStatiticsRequestBO.class);
				usBO.inc(webContext, message.getRequest().getApplication(), message.getRequest().getLoginUser(),
						message.getRequest().getRequesTime(), 1);
			}
		}
	}
}
