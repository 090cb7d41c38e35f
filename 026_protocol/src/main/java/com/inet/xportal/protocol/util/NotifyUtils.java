/*
 * Turns an AckMessageImpl, a message map of text and string properties, into push payloads for
 * three channels: an APNs JSON string, a GCM Message and an FCM JSON request body. Each builder
 * takes its body text from getBodyMessage and stops early when the map or that text is empty. The
 * APNs and FCM builders share one convention: a key prefixed with "__" loses the prefix and
 * overrides the derived title, sender, avatarUrl, application and organization values. tokenDecode
 * separately splits a device token into ios and voip forms.
 */
package com.inet.xportal.protocol.util;

import com.eatthepath.pushy.apns.util.ApnsPayloadBuilder;
import com.eatthepath.pushy.apns.util.SimpleApnsPayloadBuilder;
import com.google.android.gcm.server.Message;
import com.google.gson.JsonObject;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class NotifyUtils {

	/**
	 * ackMessage must be instance of ackMessageImpl to convert message or
	 * transform json to AckMessageImpl instead
	 * 
	 * @param ackMessage
	 * @return brief message
	 */
	public static String getBrief(AckMessageImpl ackMessage) {
		String brief = "";

		// Picks one text: "alert" wins over "content"; with neither key, every value is joined
		// with single spaces, e.g. {a:"x", b:"y"} gives "x y" in the map's key iteration order.
		if (ackMessage.getMessage().containsKey("alert")) {
			brief = XParamUtils
					.getString(ackMessage.getMessage().get("alert"), "")
					.trim();
		} else if (ackMessage.getMessage().containsKey("content")) {
			brief = XParamUtils.getString(
					ackMessage.getMessage().get("content"), "").trim();
		} else {
			for (String key : ackMessage.getMessage().keySet()) {
				// Trimming after each append drops the leading blank left by the first pass.
				brief = (brief + " "
						+ XParamUtils.getString(ackMessage.getMessage()
								.get(key))).trim();
			}
		}

		return brief;
	}

	/**
	 * All three builders take their body text from here, which returns getBrief's result
	 * unchanged.
	 */
	public static String getBodyMessage(AckMessageImpl ackMessage) {
		return getBrief(ackMessage);
	}

	/**
	 * decode token for both ios and voip
	 * @param token string of json format or plain token string
	 * @return an array of element having ios (index = 0) and voip (index = 1) token
	 */
	public static String[] tokenDecode(String token) {
		// Both slots default to the whole token, so a plain "abc" yields ["abc", "abc"], and
		// {"ios":"A"} yields ["A", the full JSON string].
		String ios = token;
		String voip = token;

		// Parse errors are swallowed, leaving both values as the raw token.
		if (JSONUtils.isValidJson(token)) {
			try {
				JSONObject js = JSONObject.fromObject(token);
				if (JSONUtils.hasKey(js, "ios")) {
					ios = js.getString("ios");
				}

				if (JSONUtils.hasKey(js, "voip")) {
					voip = js.getString("voip");
				}
			} catch (Throwable e) {
			}
		}

		return new String[] { ios, voip };
	}

	public static String apnMsgBuilder(AckMessageImpl ackMessage) {
		// An absent or empty map yields an empty string, while empty body text yields null, so
		// callers must handle both.
		if (ackMessage == null
				|| CollectionUtils.isEmpty(ackMessage.getMessage())) {
			return "";
		}

		String content = NotifyUtils.getBodyMessage(ackMessage);
		if (!StringUtils.hasLength(content)) {
			return null;
		}

		ApnsPayloadBuilder payloadBuilder = new SimpleApnsPayloadBuilder()
				.setAlertBody(content);
		if (ackMessage.getMessage().containsKey("badge")) {
			payloadBuilder.setBadgeNumber(XParamUtils
					.getInteger(ackMessage.getMessage().get("badge")));
		}

		String sound = "default";
		if (ackMessage.getMessage().containsKey("sound")) {
			sound = ackMessage.getMessage().get("sound");
			if (!StringUtils.hasLength(sound)) {
				sound = "default";
			}
		}
		payloadBuilder.setSound(sound);
		payloadBuilder.setContentAvailable(true);
		payloadBuilder.setMutableContent(true);
		// Holds "__"-prefixed entries with the prefix removed, e.g. "__sender"="bob" is stored as
		// "sender"="bob" and later replaces the real sender.
		Map<String, String> newAckMessages = new HashMap<>(); // contain modified
																// message
		for (String key : ackMessage.getMessage().keySet()) {
			// content and alert are skipped in any letter case because they feed the body; every
			// other non-empty unprefixed value, badge and sound included, also becomes a custom
			// property.
			if ("content".equalsIgnoreCase(key)
					|| "alert".equalsIgnoreCase(key)) {
				continue;
			}

			String prop = ackMessage.getMessage().get(key);
			if (StringUtils.hasLength(prop)) {
				if (key.startsWith("__")) {
					newAckMessages.put(key.substring(2), prop);
				} else {
                    payloadBuilder.addCustomProperty(key, prop);
				}
			}
		}

		// Title priority: a "__alert" override, then the sender's full name from MemberManager,
		// then the body text itself.
		if (newAckMessages.containsKey("alert")) {
			payloadBuilder.setAlertTitle(newAckMessages.get("alert"));
		} else {
			if (StringUtils.hasLength(ackMessage.getSender())) { // full name
																	// sender
				payloadBuilder.setAlertTitle(MemberManager.INSTANCE
						.getFullname(ackMessage.getSender()));
			} else {
				payloadBuilder.setAlertTitle(content);
			}
		}

		// sender and avatarUrl are emitted only when the message has a sender, even if "__sender"
		// or "__avatarUrl" overrides exist.
		if (StringUtils.hasLength(ackMessage.getSender())) {
			if (newAckMessages.containsKey("sender")) {
				payloadBuilder.addCustomProperty("sender", newAckMessages.get("sender"));
			} else {
				payloadBuilder.addCustomProperty("sender", ackMessage.getSender());
			}
			
			if (newAckMessages.containsKey("avatarUrl")) {
				payloadBuilder.addCustomProperty("avatarUrl", newAckMessages.get("avatarUrl"));
			} else {
				payloadBuilder.addCustomProperty("avatarUrl", getAvatarUrl());
			}
		}

		if (StringUtils.hasLength(ackMessage.getApplication())) {
			if (newAckMessages.containsKey("application")) {
				payloadBuilder.addCustomProperty("application",
						newAckMessages.get("application"));
			} else {
				payloadBuilder.addCustomProperty("application",
						ackMessage.getApplication());
			}
		}

		if (StringUtils.hasLength(ackMessage.getOrganization())) {
			if (newAckMessages.containsKey("organization")) {
				payloadBuilder.addCustomProperty("organization",
						newAckMessages.get("organization"));
			} else {
				payloadBuilder.addCustomProperty("organization",
						ackMessage.getOrganization());
			}
		}
		
		if (ackMessage.getMessageType() != null) {
			payloadBuilder.addCustomProperty("messageType", ackMessage.getMessageType().name());
		}

		return payloadBuilder.build();
	}

	public static Message gcmMsgBuilder(AckMessageImpl ackMessage) {

		// Returns null both for an absent or empty map and for empty body text.
		if (ackMessage == null
				|| CollectionUtils.isEmpty(ackMessage.getMessage())) {
			return null;
		}

		String content = NotifyUtils.getBodyMessage(ackMessage);
		if (!StringUtils.hasLength(content)) {
			return null;
		}

		Message.Builder builder = new Message.Builder();
		// Text values are URL-encoded through RequestSecuredUtil.encode, spaces as %20; sound,
		// badge and messageType go raw.
		builder.addData("alert", new String(RequestSecuredUtil.encode(content, "utf-8")));

		if (ackMessage.getMessage().containsKey("sound")) {
			builder.addData("sound", ackMessage.getMessage().get("sound"));
		} else {
			builder.addData("sound", "default");
		}

		if (ackMessage.getMessage().containsKey("badge")) {
			builder.addData("badge", ackMessage.getMessage().get("badge"));
		} else {
			builder.addData("badge", "-1");
		}

		// "__" overrides are not read on this channel; sender and avatarUrl come straight from the
		// message.
		if (StringUtils.hasLength(ackMessage.getSender())) {
			builder.addData("sender",
					RequestSecuredUtil.encode(ackMessage.getSender(), "utf-8"));
			builder.addData("avatarUrl", RequestSecuredUtil.encode(getAvatarUrl(), "utf-8"));
		}

		if (StringUtils.hasLength(ackMessage.getApplication())) {
			builder.addData(
					"application",
					RequestSecuredUtil.encode(ackMessage.getApplication(),
							"utf-8"));
		}

		if (StringUtils.hasLength(ackMessage.getOrganization())) {
			builder.addData(
					"organization",
					RequestSecuredUtil.encode(ackMessage.getOrganization(),
							"utf-8"));
		}
		
		if (ackMessage.getMessageType() != null) {
			builder.addData("messageType", ackMessage.getMessageType().name());
		}
		
		// A ttl of zero or more is used as-is; a negative ttl selects 4*7*24*60*60 = 2,419,200
		// seconds.
		if (ackMessage.getTtl() >= 0) {
			builder.timeToLive((int) ackMessage.getTtl());
		} else { // 4 weeks
			builder.timeToLive(4 * 7 * 24 * 60 * 60);
		}
		
		// A fresh random collapse key per call means no two messages built here share one.
		builder.collapseKey(UUID.randomUUID().toString());
		return builder.build();
	}

	// for Google FCM
	@SuppressWarnings("unused")
	public static String fcmMsgBuilder(AckMessageImpl ackMessage, String token) throws Exception {
		
		if (ackMessage == null
				|| CollectionUtils.isEmpty(ackMessage.getMessage())) {
			return "";
		}

		String content = NotifyUtils.getBodyMessage(ackMessage);
		if (!StringUtils.hasLength(content)) {
			return "";
		}

		// Output shape: {"message": {"data": {...}, "token": token, "android": {"collapse_key":
		// ..., "ttl": ...}}}.
		JsonObject fcmMsg = new JsonObject();
		JsonObject fcmData = new JsonObject();
		fcmData.addProperty("content", content);
		Map<String, String> newAckMessages = new HashMap<>(); // contain modified
																// message
		for (String key : ackMessage.getMessage().keySet()) {
			// Matched case-sensitively here, so a key such as "Alert" is copied into data.
			if ("content".equals(key) || "alert".equals(key)) {
				continue;
			}
			
			String prop = ackMessage.getMessage().get(key);
			if (StringUtils.hasLength(prop)) {
				if (key.startsWith("__")) {
					newAckMessages.put(key.substring(2), prop);
				} else {
					fcmData.addProperty(key, prop);
				}
			}
		}
		
		// Same title priority as APNs, stored as the data "alert" value.
		if (newAckMessages.containsKey("alert")) {
			fcmData.addProperty("alert", newAckMessages.get("alert"));
		} else {
			String alert = content;
			if (StringUtils.hasLength(ackMessage.getSender())) {
				alert = MemberManager.INSTANCE.getFullname(ackMessage.getSender());
			}
			fcmData.addProperty("alert", alert);
		}

		if (StringUtils.hasLength(ackMessage.getSender())) {
			if (newAckMessages.containsKey("sender")) {
				fcmData.addProperty("sender", newAckMessages.get("sender"));
			} else {
				fcmData.addProperty("sender", ackMessage.getSender());
			}
			if (newAckMessages.containsKey("avatarUrl")) {
				fcmData.addProperty("avatarUrl", newAckMessages.get("avatarUrl"));
			} else {
				fcmData.addProperty("avatarUrl", getAvatarUrl());
			}
		}

		if (StringUtils.hasLength(ackMessage.getApplication())) {
			if (newAckMessages.containsKey("application")) {
				fcmData.addProperty("application", newAckMessages.get("application"));
			} else {
				fcmData.addProperty("application", ackMessage.getApplication());
			}
		}

		if (StringUtils.hasLength(ackMessage.getOrganization())) {
			if (newAckMessages.containsKey("organization")) {
				fcmData.addProperty("organization", newAckMessages.get("organization"));
			} else {
				fcmData.addProperty("organization", ackMessage.getOrganization());
			}
		}
		
		// This channel also honours a "__messageType" override.
		if (ackMessage.getMessageType() != null) {
			if (newAckMessages.containsKey("messageType")) {
				fcmData.addProperty("messageType", newAckMessages.get("messageType"));
			} else {
				fcmData.addProperty("messageType", ackMessage.getMessageType().name());
			}
		}
		
		fcmMsg.add("data", fcmData);
		fcmMsg.addProperty("token", token);
		
		JsonObject androidObject = new JsonObject();
		androidObject.addProperty("collapse_key", UUID.randomUUID().toString());
		// ttl appears only when positive, as seconds with an "s" suffix, e.g. 3600 becomes
		// "3600s".
		if (ackMessage.getTtl() > 0) {
			androidObject.addProperty("ttl", ackMessage.getTtl() + "s");
		}
		
		fcmMsg.add("android", androidObject);
		
		JsonObject rs = new JsonObject();
		rs.add("message", fcmMsg);
		return rs.toString();
	}
	
	/**
	 * Takes no argument, so every sender gets the same link unless a "__avatarUrl" entry overrides
	 * it.
	 */
	private static String getAvatarUrl () {
		return PageUtil.fullUrl("system/userprofile/photo.cpx", "smartcloud");
	}
}
