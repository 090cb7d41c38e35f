/*
 * Adds parameter readers for a folder and a document ID to the binary service base.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import org.apache.shiro.util.StringUtils;

/**
 * 包含文档ID和文件夹ID的下载相关文件
 */
public abstract class AbstractOutputStreamDataservice extends AbstractBinaryDataservice {
	protected String getFolder(final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
		// An absent folder parameter yields the empty string.
		return XParamUtils.getString("folder", params, StringUtils.EMPTY_STRING);
	}

	protected String getDocumentID(final AbstractBaseAction action, final Map<String, Object> params) {
		// An absent or empty docID records a DOCUMENT_ID violation with message DOCUMENT_ID_MISSED
		// on the action and aborts with a WebOSBOException, so callers never receive an empty ID.
		final String documentID = XParamUtils.getString("docID", params, StringUtils.EMPTY_STRING);
		if (!StringUtils.hasLength(documentID)) {
			logger.error("DocumentID is required");
			action.getViolation().add(new ViolationDTO("DOCUMENT_ID", "DOCUMENT_ID", 1, "DOCUMENT_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		return documentID;
	}
}
