/*
 * Validates a one-time ticket held in TicketManager's ticket cache, in one of two ways. If the
 * request body is JSON with a "user" object, the "password" field is the ticket and the "id" field
 * must name the ticket's user; the answer is an auth JSON object. Otherwise the "ticket" request
 * parameter is looked up, and the stored user name is returned, either alone or with the host
 * address. A ticket that reaches the lookup step is read and removed under TICKET_LOCK, so only
 * its first lookup sees it.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.cache.TicketManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("ticketvalidation")
@XPortalDataService(description = "Ticket validation")
@XPortalPageRequest(uri = "ticket/validation", postMethod = true, result = "json-xstream")
public class TicketValidationDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(TicketValidationDataservice.class);
	/**
	 * Guards reading and removing a ticket, so two requests cannot both read the same ticket
	 * before one of them removes it.
	 */
	private static final Object TICKET_LOCK = new Object();

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> request) throws WebOSBOException {
		final String body = action.getRequestBody();
		// A JSON body without a "user" key falls through to the ticket parameter check below.
		if (StringUtils.hasLength(body) && JSONUtils.isValidJson(body)) {
			final JSONObject json = JSONUtils.toJson(body);
			logger.debug("Json data keys {} ", json.keySet());
			if (JSONUtils.hasKey(json, "user")) {
				JSONObject auth = new JSONObject();
				// Starts as a failure; only the full match further down switches it to true.
				auth.put("success", Boolean.valueOf(false));
				JSONObject data = json.getJSONObject("user");
				if (data != null && JSONUtils.hasKey(data, "id") && JSONUtils.hasKey(data, "password")) {
					final String token = data.getString("password");
					boolean isok = false;
					if (StringUtils.hasLength(token)) {
						isok = TicketManager.INSTANCE.ticket().contains(token);
					}
					if (isok) {
						boolean validate = false;
						// ---> check token, user
						String userid = data.getString("id");
						// The id must split on ':' into exactly two parts, with the first part
						// starting with '@'. For example, "@jane_doe:host" gives user "jane_doe",
						// while "jane:host", "@a:b:c" and "@a:" all fail.
						String[] items = userid.split(":");
						if (items.length == 2) {
							if (items[0].startsWith("@")) {
								final String user = items[0].substring(1);
								// get from cache
								String ticketuser;
								synchronized (TICKET_LOCK) {
									ticketuser = TicketManager.INSTANCE.ticket().getItem(token);
									// The ticket is removed before the user comparison, so an id
									// that does not match still uses the ticket up.
									TicketManager.INSTANCE.ticket().removeItem(token); // clean
								}
								// Any '@' in the stored user name is replaced with '_' before
								// comparing, so a ticket stored for "jane@site" matches the id
								// user "jane_site".
								if (ticketuser != null && ticketuser.replace("@", "_").equals(user)) {
									validate = true;
								}
								if (validate) {
									auth.put("success", Boolean.valueOf(true));
									auth.put("mxid", userid);
									JSONObject profile = new JSONObject();
									// display_name is taken from the stored ticket user, not from
									// the id sent in the body.
									profile.put("display_name", MemberManager.INSTANCE.getFullname(ticketuser));
									auth.put("profile", profile);
								}
							}
						}
					}
				}
				final JSONObject result = new JSONObject();
				result.put("auth", auth);
				logger.debug("TicketValidationDataService result {}", result);
				// result: {"auth":{ "success":true, "mxid":userid, "profile":{"display_name":...} }}
				// empty result: {"auth":{"success":false}}
				return new ObjectWebDataservice<>(result);
			}
		}
		// Reached for an empty body, a non-JSON body, or JSON without "user".
		final String ticket = XParamUtils.getString("ticket", request);
		logger.debug("TicketValidationDataService check ticket");
		boolean found = false;
		String username = null;
		synchronized (TICKET_LOCK) {
			if (StringUtils.hasLength(ticket) && TicketManager.INSTANCE.ticket().contains(ticket)) {
				found = true;
				username = TicketManager.INSTANCE.ticket().getItem(ticket);
				TicketManager.INSTANCE.ticket().removeItem(ticket); // cleanup
			}
		}
		if (found) {
			logger.debug("TicketValidationDataService {} is found.", username);
			// With tcpip=true the caller gets a JSON object that pairs the user name with this
			// host's address; otherwise the caller gets the bare user name.
			if (XParamUtils.getBoolean("tcpip", request, Boolean.valueOf(false))) {
				JSONObject result = new JSONObject();
				result.put("ticket", username);
				result.put("tcpip", WebContext.INSTANCE.hostAddress());
				return new ObjectWebDataservice<>(result);
			}
			return new ObjectWebDataservice<>(username);
		}
		logger.debug("TicketValidationDataService is not found.");
		// An unknown, empty or already used ticket yields an empty string.
		return new ObjectWebDataservice<>("");
	}
}
