/*
 * Online-close endpoint for an activity attachment, open to firm users at
 * social/activity/onlineclose. The inherited flow finds the document through
 * ActivityOnlineAbstraction, and this class only builds the response.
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
 * Unlike the matching view endpoint, this mapping sets no transaction flag.
 */
@Named("socialactivityonlineclose")
@XPortalDataService(description="Document online service", roles = {"$firm_user"})
@XPortalPageRequest(uri = "social/activity/onlineclose", inherit = true, result="json-xstream")
public class ActivityOnlineCloseDataservice extends ActivityOnlineAbstraction {

    @Override
    protected WebDataService service(FileInfoModel fileInfo, FileOnlineState online, String userAccess, AbstractBaseAction action, Map<String, Object> request) throws WebOSBOException {
        // Wraps the result of the inherited closeAction in an ObjectWebDataservice, so the
        // framework renders it as json-xstream.
        return new ObjectWebDataservice(closeAction(fileInfo, online, userAccess, action, request));
    }

}
