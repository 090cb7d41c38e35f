/*
 * Implements the push operations by forwarding each call to a remote REST service and returning
 * the reply either raw or mapped into local model types. Every method builds a fresh
 * PushRestOperatorService bound to the given user code and asks it for a full service address from
 * a relative path. It then issues a GET or POST and converts the JSON reply with JSONUtil or
 * SearchDTOUtil where a typed result is needed. Only the static logger is shared, so the methods
 * need no particular call order. Each method logs any Throwable at warn level and rethrows it
 * wrapped in WebOSBOException.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.unifiedpush.api.PushRestOperatorService;
import com.inet.xportal.unifiedpush.data.FriendDTO;
import com.inet.xportal.unifiedpush.data.RegisterDTO;
import com.inet.xportal.unifiedpush.model.GroupAddress;
import com.inet.xportal.unifiedpush.model.Installation;
import com.inet.xportal.unifiedpush.model.TokenExpired;
import com.inet.xportal.unifiedpush.model.Variant;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("PushRestFactoryBO")
public class PushRestFactoryBO implements PushFactory {

	private static final Logger logger = LoggerFactory.getLogger(PushRestFactoryBO.class);

	/**
	 * A new operator is created on every call rather than shared across calls; deviceKeys passes
	 * null here, so its request is not bound to any user.
	 */
	private PushRestOperatorService getContext(String userCode) {
		return new PushRestOperatorService(userCode);
	}

	/**
	 * Fetches the keys for one platform with a GET and copies into a new Variant only the fields
	 * present in the reply. A key missing from the JSON leaves that property unset: a reply
	 * holding only name and type yields a Variant whose variantID and secret stay unset.
	 */
	@Override
	public Variant deviceKeys(String platform) {
		Variant vari = new Variant();
		try {
			PushRestOperatorService context = getContext(null);

			String service = context.serviceBuilder("device/keys/" + platform);
			logger.debug("Execute {} service", service);
			// An empty or null address from serviceBuilder ends the call with the blank Variant,
			// and no request is made.
			if (!StringUtils.hasLength(service)) {
				return vari;
			}

			// execute rest full
			String response = context.getRestfull(service);
			logger.debug("Value received from {} service", service);
			// fromObject parses the reply as a JSON object; a body that cannot be parsed throws
			// and ends in the catch below.
			JSONObject jObj = JSONObject.fromObject(response);

			if (jObj.has("name")) {
				vari.setName(jObj.getString("name"));
			}

			if (jObj.has("type")) {
				vari.setType(jObj.getString("type"));
			}

			if (jObj.has("variantID")) {
				vari.setVariantID(jObj.getString("variantID"));
			}

			if (jObj.has("secret")) {
				vari.setSecret(jObj.getString("secret"));
			}

			return vari;
		} catch (Throwable e) {
			// Throwable, including Errors, is caught, so every failure reaches the caller as a
			// WebOSBOException; the same pattern repeats in each method below.
			logger.warn("deviceKeys fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Chooses the web route only when both deviceToken and variantId are non-empty, and the mobile
	 * route otherwise. Token t1 with variantId v1 gives unregister/web/t1, while token t1 with a
	 * null variantId gives unregister/mobile/t1. In both cases variantId is posted as the body and
	 * the reply is mapped to an Installation.
	 */
	@Override
	public Installation unregister(String usercode, String deviceToken, String variantId) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context
					.serviceBuilder(StringUtils.hasLength(deviceToken) && StringUtils.hasLength(variantId) ? "unregister/web/"
							+ deviceToken : "unregister/mobile/" + deviceToken);
			logger.debug("Execute {} service", service);
			// An empty or null address returns a blank Installation without sending anything.
			if (!StringUtils.hasLength(service)) {
				return new Installation();
			}

			String response = context.postRestfull(service, variantId);

			logger.debug("Data of service executed: {} ", response);

			return (Installation) JSONUtil.transfer(response, Installation.class);

		} catch (Throwable e) {
			logger.warn("unregister fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Posts the DTO as the body to account/register and maps the reply to an Installation. Unlike
	 * deviceKeys and unregister, it has no empty-address check before the request.
	 */
	@Override
	public Installation register(String usercode, RegisterDTO dto, String fullname) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context.serviceBuilder("account/register");
			logger.debug("Execute {} service", service);

			String response = context.postRestfull(service, dto);

			logger.debug("Data of service executed: {} ", response);

			return (Installation) JSONUtil.transfer(response, Installation.class);

		} catch (Throwable e) {
			logger.warn("register fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * variantId becomes the last path segment, and the reply string is returned without parsing.
	 */
	@Override
	public String verifyMobile(String usercode, String variantId, String deviceToken) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context.serviceBuilder("mobile/verify/" + variantId);
			logger.debug("Execute {} service", service);

			// The deviceToken is sent as the request body, not in the path.
			String response = context.postRestfull(service, deviceToken);

			logger.debug("Data of service executed: {} ", response);
			return response;

		} catch (Throwable e) {
			logger.warn("verifyMobile fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * A GET whose only input is the user bound to the context; the raw reply is returned.
	 */
	@Override
	public String logoutMobile(String usercode) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context.serviceBuilder("mobile/logout");
			logger.debug("Execute {} service", service);

			return context.getRestfull(service);

		} catch (Throwable e) {
			logger.warn("logoutMobile fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Lists the devices of the bound user; SearchDTOUtil turns the reply into a SearchDTO of
	 * Installation entries.
	 */
	@Override
	public SearchDTO<Installation> accountDevices(String usercode) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context.serviceBuilder("account/devices");
			logger.debug("Execute {} service", service);

			String response = context.getRestfull(service);

			logger.debug("Data of service executed: {} ", response);

			return SearchDTOUtil.convert(response, Installation.class);

		} catch (Throwable e) {
			logger.warn("accountDevices fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * The raw reply string is returned without parsing.
	 */
	@Override
	public String updateDeviceToken(String usercode, String variantId, String deviceToken) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context.serviceBuilder("mobile/update/devicetoken/" + variantId);
			logger.debug("Execute {} service", service);

			// The variantId goes in the path and the deviceToken in the body.
			String response = context.postRestfull(service, deviceToken);

			logger.debug("Data of service executed: {} ", response);
			return response;

		} catch (Throwable e) {
			logger.warn("updateDeviceToken fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Posts the cellphone to update/profile and discards the reply, so a thrown WebOSBOException
	 * is the only sign of failure.
	 */
	@Override
	public void updateProfile(String usercode, String fullname, String cellphone) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context.serviceBuilder("update/profile");
			logger.debug("Execute {} service", service);

			context.postRestfull(service, cellphone);

		} catch (Throwable e) {
			logger.warn("updateProfile fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * A GET on groups for the bound user, converted into a SearchDTO of GroupAddress.
	 */
	@Override
	public SearchDTO<GroupAddress> groupOperator(String username) {
		try {

			PushRestOperatorService context = getContext(username);
			String service = context.serviceBuilder("groups");
			logger.debug("Execute {} service", service);

			String response = context.getRestfull(service);

			logger.debug("Data of service executed: {} ", response);

			return SearchDTOUtil.convert(response, GroupAddress.class);

		} catch (Throwable e) {
			logger.warn("groupOperator fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Posts to group/<groupName> through the three-argument postRestfull with both extra arguments
	 * null. The member-list overload below instead posts the list as the body; both map the reply
	 * to a single GroupAddress.
	 */
	@Override
	public GroupAddress groupOperator(String username, String groupName) {
		try {

			PushRestOperatorService context = getContext(username);
			String service = context.serviceBuilder("group/" + groupName);
			logger.debug("Execute {} service", service);

			String response = context.postRestfull(service, null, null);

			logger.debug("Data of service executed: {} ", response);

			return (GroupAddress) JSONUtil.transfer(response, GroupAddress.class);

		} catch (Throwable e) {
			logger.warn("groupOperator fail!", e);
			throw new WebOSBOException(e);
		}
	}

	@Override
	public GroupAddress groupOperator(String username, String groupName, List<String> members) {
		try {

			PushRestOperatorService context = getContext(username);
			String service = context.serviceBuilder("group/" + groupName);
			logger.debug("Execute {} service", service);

			String response = context.postRestfull(service, members);

			logger.debug("Data of service executed: {} ", response);

			return (GroupAddress) JSONUtil.transfer(response, GroupAddress.class);

		} catch (Throwable e) {
			logger.warn("groupOperator fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * senderID becomes the last path segment; the reply is converted into a SearchDTO of
	 * AckMessageImpl.
	 */
	@Override
	public SearchDTO<AckMessageImpl> unreadMessage(String usercode, String senderID) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context.serviceBuilder("message/unread/" + senderID);
			logger.debug("Execute {} service", service);

			String response = context.getRestfull(service);

			logger.debug("Data of service executed: {} ", response);

			return SearchDTOUtil.convert(response, AckMessageImpl.class);

		} catch (Throwable e) {
			logger.warn("unreadMessage fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * The reply is converted to a raw Map and then cast without a check. The value types are
	 * whatever JSONUtil produces, and they are only checked when a caller reads them as Integer.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map<String, Integer> unreadCount(String username) {
		try {

			PushRestOperatorService context = getContext(username);
			String service = context.serviceBuilder("message/count");
			logger.debug("Execute {} service", service);

			String response = context.getRestfull(service);

			logger.debug("Data of service executed: {} ", response);

			return (Map) JSONUtil.transfer(response, Map.class);

		} catch (Throwable e) {
			logger.warn("unreadCount fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * The context is bound to accountID; the message object is posted to message/push and the raw
	 * reply is returned.
	 */
	@Override
	public String send(String accountID, String sessionID, AckMessageImpl message) {
		try {

			PushRestOperatorService context = getContext(accountID);
			String service = context.serviceBuilder("message/push");
			logger.debug("Execute {} service", service);

			String response = context.postRestfull(service, message);

			logger.debug("Data of service executed: {} ", response);

			return response;

		} catch (Throwable e) {
			logger.warn("send fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * A GET on friends for the bound user, converted into a SearchDTO of FriendDTO.
	 */
	@Override
	public SearchDTO<FriendDTO> queryFriends(String usercode) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context.serviceBuilder("friends");
			logger.debug("Execute {} service", service);

			String response = context.getRestfull(service);

			logger.debug("Data of service executed: {} ", response);

			return SearchDTOUtil.convert(response, FriendDTO.class);

		} catch (Throwable e) {
			logger.warn("queryFriends fail!", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * A GET on online for the bound user, converted into a SearchDTO of TokenExpired records.
	 */
	@Override
	public SearchDTO<TokenExpired> online(String usercode) {
		try {

			PushRestOperatorService context = getContext(usercode);
			String service = context.serviceBuilder("online");
			logger.debug("Execute {} service", service);

			String response = context.getRestfull(service);

			logger.debug("Data of service executed: {} ", response);

			return SearchDTOUtil.convert(response, TokenExpired.class);

		} catch (Throwable e) {
			logger.warn("online fail!", e);
			throw new WebOSBOException(e);
		}
	}

}
