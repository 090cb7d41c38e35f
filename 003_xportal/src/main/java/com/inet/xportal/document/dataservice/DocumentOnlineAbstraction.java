/*
 * Shared base for document online-edit services. It supplies the injected document store and
 * decides whether a user may update a document.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.data.RightType;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.nosql.web.onlinedit.OnlineBaseAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * Abstract class for online abstraction
 * 
 *
 */
public abstract class DocumentOnlineAbstraction extends OnlineBaseAbstraction<ObjectDocument> {
	@Inject
	private ObjectDocumentBO docxBO;

	@Override
	protected AbstractionDocumentBO getfileBO() {
		return docxBO;
	}

	/**
	 * Grants an update when the user's right, read from the document's permissions, is WRITE or
	 * ALL, or when the user matches the owner ignoring case. A null or empty user is refused.
	 * Example: right VIEW, owner "USER1" and user "user1" gives true.
	 */
	@Override
	protected boolean permissonUpdate(final ObjectDocument doc, final String user, AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
		if (!StringUtils.hasLength(user)) {
			return false;
		}
		final String right = DocumentUtils.getObjectRight(user, null, doc.getPermissions());
		return RightType.WRITE.name().equals(right)
				|| RightType.ALL.name().equals(right)
				|| user.equalsIgnoreCase(doc.getOwner());
	}

}
