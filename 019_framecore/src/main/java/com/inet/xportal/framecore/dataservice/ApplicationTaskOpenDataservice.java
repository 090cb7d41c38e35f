/*
 * Serves the logged-in firm user's open-task list as JSON. It overrides two hooks of
 * FirmTaskOpenAbstraction. applicationMatched is a per-task check on whether the task's
 * application and screen still resolve. biz wraps the given TaskOpenDTO list unchanged. Matching
 * looks up the task's application by name and, when a screen ID is set, the template for that
 * screen within the application.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.bizdataservice.FirmTaskOpenAbstraction;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 查詢登入使用者是否有請求資料
 * 
 * <pre>
 * 傳回JSON資料格式
 * 	[TaskOpenDTO[]]
 * 
 * </pre>
 * @see com.inet.xportal.itask.data.TaskOpenDTO
 *
 */
@Named("onegateapptasklist")
@XPortalDataService(roles = { "$firm_user" }, description = "Application service")
@XPortalPageRequest(uri = "onegate/apptask/list", result = "json-xstream", inherit = true)
public class ApplicationTaskOpenDataservice extends FirmTaskOpenAbstraction {

	@Inject private CMSApplicationBO appBO;
	@Inject private CMSTemplateBO templateBO;
	
	// Returns false when the action has no page data. Returns true, with no lookup, for an empty
	// appID or the appID "SYSTEM". Returns false when no application has that name. Otherwise
	// returns true, unless a non-empty screenID names no template in that application.
	@Override
	protected boolean applicationMatched(TaskHistory task,
			AbstractBaseAction action, Map<String, Object> parameters) {
		if (action.getPageData() == null) {
			return false;
		}
		if (!StringUtils.hasLength(task.getAppID()) || "SYSTEM".equals(task.getAppID())) {
			/** 送件至系統統一接口服務 */
			return true;
		}
		/** 比對使用的案件應用程式與案件任務相符 */
		CMSApplication app = appBO.loadByName(task.getAppID());
		if (app == null) {
			/** 找不到該案件應用程式 */
			return false;
		}
		
		if (StringUtils.hasLength(task.getScreenID())) {
			// The template is looked up by the loaded application's getApplication() value rather
			// than by the task's appID, so both lookups must succeed for a match.
			return templateBO.loadByName(app.getApplication(), task.getScreenID()) != null;
		}
		return true;
	}
	
	@Override
	protected WebDataService biz(SiteDataModel sitemodel, List<TaskOpenDTO> taskOpens,
			AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		
		// No filtering or paging happens here: whatever list arrives is returned as is, an empty
		// one included.
		return new ListWebDataservice(taskOpens);
	}
}
