/*
 * Resolves a binary attached to a comment on an activity stream for online viewing. loadDocument
 * first requires the comment parameter and then loads the visible activity using the inherited
 * department list. It loads the comment under that activity with the same visibility keys and
 * reads the file from the comment binary store.
 */
package com.inet.xportal.social.docview;

import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.social.bo.ActivityCommentBO;
import com.inet.xportal.social.data.SocialBase;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public abstract class CommentOnlineAbstraction extends BinaryOnlineAbstraction {

    /**
     * Comment store reached through the injected activity business object.
     */
    protected ActivityCommentBO getCommentBO() {
        return activityBO.getCommentBO();
    }

    /**
     * Same null-temp-file rule as fileActivity, but it reads from the comment binary store, keyed
     * by the comment's UUID.
     */
    protected final FileInfoModel fileComment(SocialBase comment, String docID, File tmpFile) {
        return tmpFile == null ? getCommentBO().getBinaryBO().load(docID, comment.getUuid()) : getCommentBO().getBinaryBO().getLast(docID, comment.getUuid(), tmpFile);
    }

    @Override
    protected FileInfoModel loadDocument(String docID, String userAccess, AbstractBaseAction action, Map<String, Object> requestGet) throws WebOSBOException {
        // The comment ID is checked before any activity lookup, so a request without it fails with
        // COMMENT_ID_MISSED even if the activity is also absent.
        String commentId = XParamUtils.getString("comment", requestGet);
        if (!StringUtils.hasLength(commentId)) {
            logger.error("The comment ID is required.");
            action.getViolation().add(new ViolationDTO("COMMENT_ID", "COMMENT_ID", 1, "COMMENT_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        Map<String, String> depts = firmDepts(action.getOrganId(), action, requestGet);
        ActivityStream activityStream = loadActivityStream(action.getOrganId(), depts, userAccess, action, requestGet);
        // The comment is looked up only under the resolved activity's UUID, so a comment belonging
        // to another activity returns null here.
        ActivityComment activityComment = getCommentBO().load(activityStream.getUuid(), commentId, action.getOrganId(), userAccess, new ArrayList<>(depts.keySet()));
        if (activityComment == null) {
            logger.error("Comment {} is not found.", commentId);
            action.getViolation().add(new ViolationDTO("COMMENT_ID", "COMMENT_ID", 1, "COMMENT_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return fileComment(activityComment, docID, null);
    }
}
