/*
 * Log base that stamps each record written through log with one fixed source constant.
 */
package com.inet.xportal.nosql.web.impl;

import com.inet.xportal.web.log.AbstractLogBase;
import com.inet.xportal.web.model.RecordLogModel;

public class CloudAbstractLog extends AbstractLogBase {

	public RecordLogModel log(String status, String catalogue, String detail) {
		return recordData("ICLOUD_PLATFORM_INETSOLUTIONS", status, catalogue, detail);
	}
	
}
