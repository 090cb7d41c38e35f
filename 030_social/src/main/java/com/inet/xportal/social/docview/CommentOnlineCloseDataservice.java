/*
 * Online-close endpoint for a comment attachment, open to firm users at
 * social/comment/onlineclose. CommentOnlineAbstraction locates the file, and this class supplies
 * only the response.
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

@Named("socialcommentonlineclose")
@XPortalDataService(description="Document online service", roles = {"$firm_user"})
@XPortalPageRequest(uri = "social/comment/onlineclose", inherit = true, result="json-xstream")
public class CommentOnlineCloseDataservice extends CommentOnlineAbstraction {

    @Override
    protected WebDataService service(FileInfoModel fileInfo, FileOnlineState online, String userAccess, AbstractBaseAction action, Map<String, Object> request) throws WebOSBOException {
        // Returns the inherited closeAction result wrapped in an ObjectWebDataservice for
        // json-xstream output; this mapping sets no transaction flag.
        return new ObjectWebDataservice(closeAction(fileInfo, online, userAccess, action, request));
    }
}
