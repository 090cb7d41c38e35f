/*
 * Decides whether a file upload action passes the limits on total size, per-file size and file
 * count. When it does not, a violation is recorded on the action.
 */
package com.inet.xportal.web.filter;

import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.license.RestrictionFactory;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadFilter {

	public static final String TOTAL_SIZE_FILTER = "UPLOAD-TOTAL-SIZE";
	public static final String FILE_SIZE_FILTER = "UPLOAD-FILE-SIZE";
	public static final String FILE_NO_FILTER = "UPLOAD-FILE-NO";

	private static final Logger logger = LoggerFactory.getLogger(FileUploadFilter.class);

	/**
	 * Check the upload file rules
	 * 
	 * @param action
	 *            file upload action
	 * @return true if the upload is accepted
	 */
	public boolean acceptFile(FileUploadAction action) {

		// A null action, or one with no uploaded files, is accepted without consulting the rules.
		if (action == null || CollectionUtils.isEmpty(action.getFileUpload()))
			return true;

		boolean decision = RestrictionFactory.INSTANCE.restriction(new String[] { TOTAL_SIZE_FILTER, FILE_SIZE_FILTER,
				FILE_NO_FILTER }, action);

		// A true result from the restriction check means a rule was hit, so the UPLOAD_LIMITED
		// violation is added to the action before it is rejected.
		if (decision) {
			logger.warn("The upload request is limited by rules!");
			action.getViolation().add(new ViolationDTO("UPLOAD_LIMITED", "UPLOAD_LIMITED", 2, "UPLOAD_LIMITED"));
			return false;
		}

		return true;
	}

}
