/*
 * Serves the open-task list built by FirmTaskOpenAbstraction, unchanged, at
 * firmtask/process/openlist for $firm_user callers.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("firmtaskprocessopenlist")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow My service")
@XPortalPageRequest(uri = "firmtask/process/openlist", inherit = true, result = "json-xstream")
public class FirmTaskOpenListDataservice extends FirmTaskOpenAbstraction {

    // Wraps the list as it is, so an empty result gives an empty list response. All filtering,
    // paging and application checks come from the inherited query.
    @Override
    protected WebDataService biz(SiteDataModel site, List<TaskOpenDTO> taskOpens, AbstractBaseAction base, Map<String, Object> pmap) throws WebOSBOException {
        return new ListWebDataservice(taskOpens);
    }

}
