/*
 * Registers a data service for the page request page/emptydownload, which FileDownloadAction
 * handles with the stream result. The service switches off the action's service execution and
 * hands back an empty CloudStreamDTO wrapped as an object data service, so only the stream is
 * used.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.CloudStreamDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("pageemptydownload")
@XPortalDataService(description = "Rest service")
@XPortalPageRequest(uri = "page/emptydownload", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class EmptyDownloadDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // The cast assumes the request is served by FileDownloadAction, as the page request
        // annotation sets; any other action type throws ClassCastException.
        FileDownloadAction fda = (FileDownloadAction) action;
        // This action don't need to execute any service, just access the stream.
        fda.setServiceExecution(false);
        return new ObjectWebDataservice<CloudStreamDTO>(new CloudStreamDTO());
    }

}
