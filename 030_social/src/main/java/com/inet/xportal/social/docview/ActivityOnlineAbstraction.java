/*
 * Supplies the document lookup for activity attachments. The request's activity is resolved
 * against the organization's visible departments, and the binary is then loaded from that
 * activity.
 */
package com.inet.xportal.social.docview;

import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

public abstract class ActivityOnlineAbstraction extends BinaryOnlineAbstraction {

    @Override
    protected FileInfoModel loadDocument(String docID, String userAccess, AbstractBaseAction action, Map<String, Object> requestGet) throws WebOSBOException {
        // Passing a null temp file makes fileActivity load the stored binary rather than call
        // getLast.
        return fileActivity(loadActivityStream(action.getOrganId(), firmDepts(action.getOrganId(), action, requestGet), userAccess, action, requestGet),
            docID, null);
    }

}
