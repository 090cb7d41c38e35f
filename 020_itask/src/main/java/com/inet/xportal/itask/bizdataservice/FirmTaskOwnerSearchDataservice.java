/*
 * Runs the same paged lookup as the myrequest service, also passing the name and subject
 * parameters to TaskRequestBO.queryRequestor as filters, and serves the result at
 * firmtask/process/search to $firm_user callers.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("firmtaskprocesssearch")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow Owner service")
@XPortalPageRequest(uri = "firmtask/process/search", inherit = true, result = "json-xstream")
public class FirmTaskOwnerSearchDataservice extends DataServiceMarker {

    @Inject
    private TaskRequestBO requestBO;

    @Override
    protected final WebDataService service(AbstractBaseAction base, Map<String, Object> pmap) throws WebOSBOException {
        // Defaults and offset work as in the owner service: page 0, size 20, and offset
        // pageNumber*pageSize, so page 2 with size 20 starts at row 40.
        int pageNumber = XParamUtils.getInteger("pageNumber", pmap, 0);
        int pageSize = XParamUtils.getInteger("pageSize", pmap, 20);
        // name and subject are passed on exactly as read from the parameters, while the principal
        // comes from the security context, never from the request.
        return new ObjectWebDataservice(this.requestBO.queryRequestor(SecurityUtil.getPrincipal(), XParamUtils.getString("name", pmap), XParamUtils.getString("subject", pmap), pageNumber * pageSize, pageSize));
    }

}
