/*
 * Shared base for read-only online viewing of binaries attached to social activity streams.
 * getDocID reads the binary ID, and firmDepts builds the department keys used for visibility.
 * loadActivityStream uses those keys to find a visible activity, and fileActivity then loads the
 * file from that activity's binary store. Update permission is always refused, and viewOnly always
 * answers true. A missing ID or an activity that cannot be found adds a violation to the action
 * and throws WebOSBOException.
 */
package com.inet.xportal.social.docview;

import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.onlinedit.OnlineBaseAbstraction;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.social.bo.ActivityStreamBO;
import com.inet.xportal.social.data.PolicyType;
import com.inet.xportal.social.data.SocialBase;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class BinaryOnlineAbstraction extends OnlineBaseAbstraction<FileInfoModel> {

    /**
     * Injected business object; its binary and comment stores back every file lookup here and in
     * subclasses.
     */
    @Inject
    protected ActivityStreamBO activityBO;

    /**
     * Returns a map keyed by department ID, and only its keys are passed on as the visibility
     * list. Outside the collaboration firm, the departments come from the proxy for the current
     * principal.
     */
    protected Map<String, String> firmDepts(String organId, AbstractBaseAction action, Map<String, Object> requestGet) {
        // the collaboration firm has no departments; the organization itself is always visible
        Map<String, String> depts = ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(action.getFirmPrefix()) ? new HashMap<String, String>()
            : SiteProfileUtil.lotusProxy().department(organId, SecurityUtil.getPrincipal());
        // Adding the organization under COMPANY means the key list is never empty; for the
        // collaboration firm it is the only key.
        depts.put(organId, PolicyType.COMPANY.name());

        return depts;
    }

    protected final FileInfoModel fileActivity(SocialBase activity, String docID, File tmpFile) {
        // With no temp file, the stored binary for docID under the activity's UUID is loaded; with
        // a temp file, getLast is called with it instead.
        return tmpFile == null ? activityBO.getBinaryBO().load(docID, activity.getUuid()) : activityBO.getBinaryBO().getLast(docID, activity.getUuid(), tmpFile);
    }

    protected final AbstractBaseFileBO<FileInfoModel> getfileBO() {
        return activityBO.getBinaryBO();
    }

    /**
     * Always true whatever the request holds, so these services only open documents for viewing.
     */
    protected final boolean viewOnly(AbstractBaseAction action, Map<String, Object> requestGet) {
        return true;
    }

    /**
     * Always false, matching viewOnly, so no user can update through these endpoints.
     */
    @Override
    protected final boolean permissonUpdate(FileInfoModel fileInfo, String userAccess, AbstractBaseAction action, Map<String, Object> requestGet) throws WebOSBOException {
        return false;
    }

    /**
     * Reads the ID from the binary request parameter. A missing or empty value records DOC_MISSED
     * and aborts with WebOSBOException.
     */
    protected final String getDocID(AbstractBaseAction action, Map<String, Object> requestGet) throws WebOSBOException {
        String docId = XParamUtils.getString("binary", requestGet);
        if (!StringUtils.hasLength(docId)) {
            logger.error("Document ID is required.");
            action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return docId;
    }

    protected final ActivityStream loadActivityStream(String organId, Map<String, String> depts, String userCode, AbstractBaseAction action, Map<String, Object> requestGet) throws WebOSBOException {
        ActivityStream activityStream = null;
        String activityID = XParamUtils.getString("activity", requestGet);
        // An activity parameter takes priority; application and contextID are read only when it is
        // empty.
        if (StringUtils.hasLength(activityID)) {
            activityStream = activityBO.loadVisible(activityID, organId, userCode, new ArrayList<>(depts.keySet()));
        } else {
            String application = XParamUtils.getString("application", requestGet);
            String contextID = XParamUtils.getString("contextID", requestGet);
            // Both application and contextID must be present. If either is missing, no lookup runs
            // and the null check below rejects the request.
            if (StringUtils.hasLength(contextID) && StringUtils.hasLength(application)) {
                activityStream = activityBO.loadVisible(organId, userCode, application, contextID, new ArrayList<>(depts.keySet()));
            }
        }

        // Covers both a missing identifier and an activity that is not visible to the user in the
        // given departments.
        if (activityStream == null) {
            logger.error("Activity {} is not load.");
            action.getViolation().add(new ViolationDTO("ACTIVITY_ID", "ACTIVITY_ID", 1, "ACTIVITY_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return activityStream;
    }
}
