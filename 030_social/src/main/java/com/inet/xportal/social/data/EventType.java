/*
 * Kinds of social event, chosen from the request "type" parameter through SocialUtil.getEventType.
 */
package com.inet.xportal.social.data;

public enum EventType {

	ANNOUNCEMENT, MESSAGE, LOCALNEWS, NOTIFY

}
