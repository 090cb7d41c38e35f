/*
 * Publishes the new-post flow of ActivityStreamPostAbstraction unchanged at social/activity/post,
 * in a transaction and through FileUploadAction, so that attachments can arrive with the message.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named(value = "socialactivitypost")
@XPortalDataService (roles = {"$community"}, description = "Social Activity service")
@XPortalPageRequest (uri = "social/activity/post", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class ActivityStreamPostDataservice extends ActivityStreamPostAbstraction
{
	//Activity Post new message here
}
