/*
 * Converts acknowledged messages (AckMessageImpl) into ActivityNotify records for one user, either
 * singly or as a whole search page. The unread, content or alert, and redirectParam keys are
 * removed from the message map as they are read, so the caller's map is changed and keeps only the
 * leftover keys. The messageBuilder(Map, String) overload works the other way, writing one text
 * under both alert and content.
 */
package com.inet.xportal.cloud.utils;

import com.inet.xportal.cloud.model.ActivityNotify;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.ActivityStreamUtil;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

public class ActivityNotifyUtil {
	
	public static SearchDTO<ActivityNotify> activityBuilder(String usercode, SearchDTO<AckMessageImpl> searchDTO){
		// A null result or a total of zero or less gives an empty SearchDTO; otherwise the
		// returned total is the source total, not the number of items built.
		if(searchDTO==null || searchDTO.getTotal() <= 0) {
			return new SearchDTO<ActivityNotify>();
		}
		List<ActivityNotify> dtos = new ArrayList<ActivityNotify>();
		for(AckMessageImpl imp : searchDTO.getItems()) {
			dtos.add(activityBuilder(usercode, imp));
		}
		return new SearchDTO<ActivityNotify>(dtos, searchDTO.getTotal());
	}
	
	public static ActivityNotify activityBuilder(String usercode, AckMessageImpl imp) {
		ActivityNotify notify = new ActivityNotify();
		notify.setUuid(imp.getUuid());
		notify.setUsercode(usercode);
		// A missing unread key, or an empty map, defaults the notification to unread.
		if(!CollectionUtils.isEmpty(imp.getMessage()) && imp.getMessage().containsKey("unread")) {
			notify.setUnread(XParamUtils.getBoolean(imp.getMessage().remove("unread")));
		} else {
			notify.setUnread(true);
		}
		notify.setActivityID(imp.getOrganization());
		notify.setApplication(imp.getApplication());
		notify.setSender(imp.getSender());
		notify.setCreated(imp.getSent());
		if(!CollectionUtils.isEmpty(imp.getMessage())) {
			messageBuilder(notify, imp.getMessage());
			redirectBuilder(notify, imp.getMessage());
		}
		return notify;
	}
	
	public static void messageBuilder(ActivityNotify notify, Map<String, String> message) {
		
		// content takes priority over alert; when both are present only content is removed, so
		// alert stays in the map.
		if(message.containsKey("content")) {
			notify.setMessage(message.remove("content"));
		} else if(message.containsKey("alert")) {
			notify.setMessage(message.remove("alert"));
		}
	}
	
	public static void redirectBuilder(ActivityNotify notify, Map<String, String> message) {
		if(message!=null && message.containsKey("redirectParam")) {
			notify.setPageBase64(message.remove("redirectParam"));
			String[] pageParams = ActivityStreamUtil.pageDecodeBuilder(notify.getPageBase64());
			// The decoded page parameters need at least two entries, window view first and
			// redirect URL second; with fewer, both stay unset while the base64 value is still
			// stored.
			if(pageParams!=null && pageParams.length > 1) {
				notify.setWindowView(pageParams[0]);
				notify.setRedirectURL(pageParams[1]);
			}
		}
	}
	
	public static void messageBuilder(Map<String, String> message, String alert) {
		message.put("alert", alert);
		message.put("content", alert);
	}

}
