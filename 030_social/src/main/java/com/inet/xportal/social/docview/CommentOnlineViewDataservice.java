/*
 * Online-view endpoint for a comment attachment at social/comment/onlineview. The document comes
 * from the inherited comment lookup, and the response comes from createAction.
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
 * Runs in a transaction, unlike the matching close endpoint.
 */
@Named("socialcommentonlineview")
@XPortalDataService(description="Document online service", roles = {"$firm_user"})
@XPortalPageRequest(uri = "social/comment/onlineview", inherit = true, transaction=true, result="json-xstream")
public class CommentOnlineViewDataservice extends CommentOnlineAbstraction {

    @Override
    protected WebDataService service(FileInfoModel fileInfo, FileOnlineState online, String userAccess, AbstractBaseAction action, Map<String, Object> request) throws WebOSBOException {
        // Wraps createAction's result in an ObjectWebDataservice for json-xstream output.
        return new ObjectWebDataservice(createAction(fileInfo, online, userAccess, action, request));
    }

}
