/*
 * Returns one page of queued task requests for the current principal, filtered by an optional
 * queue ID and keyword, as a JSON search result.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service is for user get queue request. 
 * 
 */
@Named("firmtaskprocessqueue")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow My service")
@XPortalPageRequest(uri = "firmtask/process/queue", inherit = true, result = "json-xstream")
public class FirmTaskQueueDataservice extends DataServiceMarker {
	protected final static Logger logger = LoggerFactory.getLogger(FirmTaskQueueDataservice.class);
	@Inject
	private TaskRequestBO taskRequestBO;

	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The offset handed to the builder is page * pageSize, so page 2 with size 10 starts at
		// row 20.
		int page = getPageNumber(params);
		int pageSize = getPageSize(params);
		// A missing queueID or keyword becomes an empty string, not null, before it reaches the
		// query builder.
		String type = XParamUtils.getString("queueID", params, "");
		String keyword = XParamUtils.getString("keyword", params, "");
		Query<JSONDB> q = taskRequestBO.queryQueueBuilder(keyword, type, SecurityUtil.getPrincipal(), page * pageSize, pageSize);
		logger.debug("query is: {}", q);
		
		// The cast relies on the builder returning a QueryImpl; any other Query type would throw
		// ClassCastException here.
		SearchDTO<TaskRequest> result  = taskRequestBO.query((QueryImpl<JSONDB>) q);
		// A null result is replaced by an empty SearchDTO so the response always carries an
		// object.
		if (result == null) result = new SearchDTO<>();
	
		
		return new ObjectWebDataservice(result);
	}
}
