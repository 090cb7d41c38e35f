/*
 * Online-view endpoint for an activity attachment at social/activity/onlineview. The document
 * comes from the inherited activity lookup, and the response is built from createAction.
 */
package com.inet.xportal.social.docview;

import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.FileOnlineState;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * The page request runs with transaction=true, while the close endpoint does not.
 */
@Named("socialactivityonlineview")
@XPortalDataService(description="Document online service", roles = {"$firm_user"})
@XPortalPageRequest(uri = "social/activity/onlineview", inherit = true, transaction=true, result="json-xstream")
public class ActivityOnlineViewDataservice extends ActivityOnlineAbstraction {

    @Override
    protected WebDataService service(FileInfoModel fileInfo, FileOnlineState online, String userAccess, AbstractBaseAction action, Map<String, Object> request) throws WebOSBOException {
        // Wraps createAction's result in an ObjectWebDataservice, which the mapping serializes as
        // json-xstream.
        return new ObjectWebDataservice(createAction(fileInfo, online, userAccess, action, request));
    }

}
