/*
 * Base for comment endpoints. After the inherited code loads the activity, it resolves the target
 * comment from the "comment" request parameter and calls the comment-aware service() overload that
 * subclasses implement. It also holds shared helpers: one saves a comment together with uploaded
 * files, another builds the policy list a comment inherits from another comment or from its
 * activity. Comment and binary storage come from the activity BO's comment BO, so binary handling
 * in the base class works on comment attachments.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.ActivityBinaryBO;
import com.inet.xportal.social.bo.ActivityCommentBO;
import com.inet.xportal.social.data.PolicyConstraint;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class ActivityCommentAbstraction extends ActivityStreamAbstraction {

	protected ActivityCommentBO getCommentBO() {
		return this.activityBO.getCommentBO();
	}

	/**
	 * Activity Binary BO
	 * 
	 * @return
	 */
	@Override
	protected ActivityBinaryBO getBinaryBO() {
		// Overriding this points the inherited binary handling at the comment BO's binary store
		// instead of the activity's.
		return getCommentBO().getBinaryBO();
	}

	protected final void createComment(ActivityStream activity, ActivityComment comment, String lastFileUuid, boolean attachment) {
		this.activityBO.createComment(activity, comment, lastFileUuid, attachment);
	}

	protected final ActivityComment createComment(ActivityStream activity, ActivityComment comment, String lastFileUuid, boolean attachment,
			FileUploadAction fileUpload) {
		// The BO-level createComment runs first, then each uploaded file is recorded with
		// comment.getUuid() as its last argument.
		this.createComment(activity, comment, lastFileUuid, attachment);
		boolean update = false;
		if (fileUpload != null && !CollectionUtils.isEmpty(fileUpload.getFileUpload())) {
			for (int i = 0; i < fileUpload.getFileUpload().size(); i++) {
				// Each stored name is the current millisecond count, a dash and the uploaded name,
				// for example "<millis>-report.pdf". update becomes true once any fileInfoBuilder
				// call returns true and stays true.
				update = fileInfoBuilder(comment.getAttachments(), attachment, fileUpload.getFileUpload().get(i), System.currentTimeMillis() + "-" + fileUpload.getFileName(i),
						fileUpload.getFileType(i), comment.getUuid()) ? true : update;
			}
		}
		// A non-attachment call always saves the comment. An attachment call saves it only when at
		// least one file was added. The activity is saved in every case.
		if (!attachment || update)
			getCommentBO().update(comment.getUuid(), comment);
		super.activityBO.update(activity.getUuid(), activity);
		return comment;
	}

	protected final List<PolicyConstraint> commentInherit(String organId, Map<String, String> departments, String principal,
			ActivityStream activity, ActivityComment comment, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		ArrayList<PolicyConstraint> policies = new ArrayList<PolicyConstraint>();
		String commentInherit = XParamUtils.getString("commentInherit", params);
		// A commentInherit value that is a valid object id takes its policies and policyInherit
		// flag from that comment. If the comment does not load, the list stays empty and the
		// activity is not consulted.
		if (StringUtils.hasLength(commentInherit) && CommonUtil.isObjectId(commentInherit)) {
			ActivityComment inherit = this.loadActivityComment(organId, departments, principal, activity, commentInherit);
			if (inherit != null) {
				SocialUtil.copyPolicies(inherit.getPolicies(), policies);
				comment.setPolicyInherit(inherit.isPolicyInherit());
			}
		} else if (activity != null) {
			// Without commentInherit, the activity's policies are copied and the comment is marked
			// as inheriting. With neither a comment nor an activity, an empty list is returned.
			SocialUtil.copyPolicies(activity.getPolicies(), policies);
			comment.setPolicyInherit(Boolean.TRUE);
		}
		return policies;
	}

	protected ActivityComment loadActivityComment(SiteDataModel site, SubFirmProfile company, String organId, Map<String, String> departments,
			String principal, ActivityStream activity, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String comment = XParamUtils.getString("comment", params);
		// A missing comment id records a COMMENT_ID violation on the action and throws, so the
		// subclass service() is never reached.
		if (!StringUtils.hasLength(comment)) {
			logger.error("The comment ID is required.");
			action.getViolation().add(new ViolationDTO("COMMENT_ID", "COMMENT_ID", 1, "COMMENT_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		} else {
			return this.loadActivityComment(organId, departments, principal, activity, comment);
		}
	}

	protected final ActivityComment loadActivityComment(String organId, Map<String, String> departments, String principal,
			ActivityStream activity, String commentUuid) throws WebOSBOException {
		// The lookup is scoped by activity uuid, organization, principal and department keys. It
		// can return null, and the subclasses shown answer null with an empty ActivityComment.
		return this.getCommentBO().load(activity.getUuid(), commentUuid, organId, principal, new ArrayList<String>(departments.keySet()));
	}

	protected abstract WebDataService service(SiteDataModel site, SubFirmProfile company, String organId, Map<String, String> departments,
			String principal, ActivityStream activity, ActivityComment comment, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

	@Override
	protected final WebDataService service(SiteDataModel site, SubFirmProfile company, String organId, Map<String, String> departments,
			String principal, ActivityStream activity, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// This method is final, so every subclass has its comment resolved the same way before its
		// own logic runs.
		ActivityComment comment = this.loadActivityComment(site, company, organId, departments, principal, activity, action, params);
		return service(site, company, organId, departments, principal, activity, comment, action, params);
	}

}
