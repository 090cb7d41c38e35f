/*
 * Answers firmtask/view/task requests from $firm_user roles with a JSON view of task history.
 * service reads graph, processor, from and to from the request parameters and passes them to
 * TaskHistoryBO.report. It then wraps the resulting SearchDTO in an ObjectWebDataservice. from
 * defaults to 0 and to defaults to the current time in milliseconds.
 */
package com.inet.xportal.itask.report;

import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("firmtaskviewtask")
@XPortalDataService(roles = { "$firm_user" }, description = "Report service")
@XPortalPageRequest(uri = "firmtask/view/task", result = "json-xstream")
public class TaskViewDataservice extends DataServiceMarker {
    
    @Inject
    private TaskHistoryBO reportBO;
    
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> m) throws WebOSBOException {
        // new Date().getTime() is evaluated on each call, so the default upper bound is the moment
        // of this request.
        SearchDTO dto = reportBO.report(XParamUtils.getString("graph", m),
                XParamUtils.getString("processor", m),
                XParamUtils.getLong("from", m, 0L),
                XParamUtils.getLong("to", m, new Date().getTime()));
        return new ObjectWebDataservice(dto);
    }

}
