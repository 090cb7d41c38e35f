/*
 * Builds a log record for a database operation. The header holds the application, table, action,
 * record keyword and current time, plus the user code and alias when a security subject exists.
 * The detail comes from the subclass's own bean properties serialized to JSON.
 */
package com.inet.xportal.web.log;

import com.inet.xportal.web.model.RecordLogModel;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * Base for building the log records of database operations.
 *
 */
public class AbstractLogBase {

	protected RecordLogModel messageHeader(String application, String record, String tab, String action) {
		RecordLogModel rlm = new RecordLogModel();
		rlm.setApplication(application);
		if(SecurityUtil.getSubject() != null) {
			rlm.setUsercode(SecurityUtil.getPrincipal());
			rlm.setUsername(SecurityUtil.getAlias());
		}
		rlm.setModified(new Date().getTime());
		rlm.setTablename(tab); // relation-tab of record saved.
		rlm.setAction(action);
		rlm.setRecord(record); // search some keyword from the record
		return rlm;
	}

	protected JSONObject messageBody() {
		// Serializes this object's bean properties, so a subclass's fields become the log detail.
		return JSONObject.fromObject(this);
	}

	public RecordLogModel recordData(String application, String record, String tab, String action) {
		RecordLogModel message = messageHeader(application, record, tab, action);
		try {
			JSONObject arguments = messageBody();
			// The id and _id keys are dropped before the rest is cleaned into a new object, so
			// identifiers never reach the detail.
			if (arguments.containsKey("id")) {
				arguments.remove("id");
			}
			if (arguments.containsKey("_id")) {
				arguments.remove("_id");
			}
			JSONObject content = new JSONObject();
			JSONUtils.JSONClean(arguments, content);
			message.setDetail(content);
		} catch (Throwable e) {
			// Any error here will be hidden forever.
		}
		return message;
	}
}
