/*
 * Keeps simple user records (username, password, photo id, signature id) in the
 * "icloudplatform-user-simple" collection of the CloudFirm context, and keeps their photo and
 * signature bytes in a separate file store through UserSimpleFileBO. Every lookup or check here
 * builds a query on username equality, then either loads one record or counts matches. The photo
 * and signature methods stage bytes in a file under the system temp path, pass it to or from the
 * file store, and save the returned file id on the user record. They delete the temp file in a
 * finally block whatever the outcome. init declares the indexes these queries use.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.UserSimpleModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("UserSimpleBO")
public class UserSimpleBO extends MagicContentBO<UserSimpleModel> implements BeanInitiateInvoke {

	private static final Logger logger = LoggerFactory.getLogger(UserSimpleBO.class);

	/**
	 * File store for photo and signature content; user records keep only the ids it returns.
	 */
	@Inject
	private UserSimpleFileBO binaryBO;

	@Inject
	protected UserSimpleBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-user-simple");
	}

	/**
	 * Each per-user file method and deletByUserName starts here and treats a null result as an
	 * unknown user.
	 */
	public UserSimpleModel loadByUser(final String username) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("username").equal(username);
		return super.load(query);
	}

	public boolean matchedByUsername(final String username, final String password) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("username").equal(username);
		// The given password goes through SecurityUtil.getMD5Password before it is compared, so a
		// match needs the stored password to be in that same hashed form.
		query.field("password").equal(SecurityUtil.getMD5Password(password));
		return super.count(query) > 0;
	}

	public boolean externalUsername(final String username) {
		QueryImpl query = new QueryImpl();
		query.field("username").equal(username);
		// users without a local password (missing or empty)
		Criteria[] sub = { (Criteria) query.criteria("password").doesNotExist(),
				(Criteria) query.criteria("password").equal("") };
		// Wraps the two password conditions in an or and ands that with the username, giving
		// username = x AND (password missing OR password = "").
		query.and(new Criteria[] { query.or(sub) });
		return super.count(query) > 0;
	}

	/**
	 * Ignores the password entirely, so it is true for local and external accounts alike.
	 */
	public boolean existsUsername(final String username) {
		QueryImpl query = new QueryImpl();
		query.field("username").equal(username);
		return super.count(query) > 0;
	}

	/**
	 * Returns silently for an unknown user and for empty data, and logs and swallows any failure,
	 * so callers get no result to check.
	 */
	public void updateAvata(final String username, final byte[] data) {
		UserSimpleModel user = loadByUser(username);
		if (user == null) {
			return;
		}
		// The temp file is named after the user's uuid and is deleted in the finally block.
		File file = new File(WebContext.INSTANCE.tmpSystemPath(), user.getUuid());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			IOUtils.write(data, fos);
			// Closes the stream before the length check so that file.length() sees all written
			// bytes; the second closeQuietly in finally then does nothing.
			IOUtils.closeQuietly(fos);
			// A null or zero-length data array leaves an empty file, so the method stops before
			// the user record or old photo is touched.
			if (!file.exists() || file.length() <= 0) {
				return;
			}
			String oldPhotoID = user.getPhotoID();
			// The old photo record is loaded before the new file is added, so it can still be
			// found and removed once the user points at the new id.
			FileInfoModel oldPhoto = StringUtils.hasLength(oldPhotoID) ? binaryBO.load(oldPhotoID) : null;

			// The stored name is derived only from the username, so every upload for one user gets
			// the same name, e.g. two uploads for one user both end in the same ".jpeg" name.
			FileInfoModel fileInfo = binaryBO.getFileModel(file, "image/png",
					StringUUID.uuid(username).toString() + ".jpeg");
			fileInfo.setFolder("photo");
			String fileID = binaryBO.add(file, fileInfo);
			// An empty id means nothing was stored; the user record and the old photo then stay as
			// they were.
			if (!StringUtils.hasLength(fileID)) {
				return;
			}
			user.setPhotoID(fileID);
			// The user is switched to the new id before the old photo is removed, so a failure in
			// that removal still leaves the user pointing at the new file.
			super.update(user.getUuid(), user);
			if (oldPhoto != null) {
				// A store keyed by path has written the new photo where the old one was, so only
				// the old record goes then.
				if (fileInfo.getGridfsUUID() != null && fileInfo.getGridfsUUID().equals(oldPhoto.getGridfsUUID())) {
					oldPhoto.setGridfsUUID("");
				}
				binaryBO.remove(oldPhoto);
			}
		} catch (Throwable e) {
			// Any Throwable, including failures from the file store or the update, ends here and
			// is only logged.
			logger.warn("Avata update fail: {}", e);
		} finally {
			IOUtils.closeQuietly(fos);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Returns null for an unknown user, a user with no photo id, an empty or absent downloaded
	 * file, or any failure.
	 */
	public byte[] loadAvata(final String username) {
		UserSimpleModel user = loadByUser(username);
		if (user == null) {
			return null;
		}
		if (!StringUtils.hasLength(user.getPhotoID())) {
			return null;
		}
		// The temp file is named by the photo id and removed in the finally block.
		File file = new File(WebContext.INSTANCE.tmpSystemPath(), user.getPhotoID());
		FileInputStream fos = null;
		try {
			// The file store is handed the photo id and the temp file; the check below treats a
			// missing or empty file afterwards as no photo.
			binaryBO.getLast(user.getPhotoID(), file);
			if (!file.exists() || file.length() <= 0) {
				return null;
			}
			fos = new FileInputStream(file);
			return IOUtils.toByteArray(fos);
		} catch (Throwable e) {
			logger.warn("Avata load fail: {}", e);
		} finally {
			IOUtils.closeQuietly(fos);
			if (file.exists()) {
				file.delete();
			}
		}
		return null;
	}

	public byte[] loadSignature(final String username) {
		UserSimpleModel user = loadByUser(username);
		if (user == null) {
			return null;
		}
		if (!StringUtils.hasLength(user.getSignatureID())) {
			return null;
		}
		// A random UUID suffix gives each call its own temp file, even for the same signature id.
		File file = new File(WebContext.INSTANCE.tmpSystemPath(), user.getSignatureID() + "_" + UUID.randomUUID().toString());
		FileInputStream fos = null;
		try {
			binaryBO.getLast(user.getSignatureID(), file);
			if (!file.exists() || file.length() <= 0) {
				return null;
			}
			fos = new FileInputStream(file);
			return IOUtils.toByteArray(fos);
		} catch (Throwable e) {
			logger.warn("Signature load fail: {}", e);
		} finally {
			IOUtils.closeQuietly(fos);
			if (file.exists()) {
				file.delete();
			}
		}
		return null;
	}

	/**
	 * Like updateAvata, stops silently on an unknown user or empty data and only logs failures.
	 */
	public void updateSignature(final String username, final byte[] data) {
		UserSimpleModel user = loadByUser(username);
		if (user == null) {
			return;
		}
		File file = new File(WebContext.INSTANCE.tmpSystemPath(), UUID.randomUUID().toString());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			IOUtils.write(data, fos);
			IOUtils.closeQuietly(fos);
			if (!file.exists() || file.length() <= 0) {
				return;
			}
			// The previous signature file is removed by id before the new one is stored, so a user
			// has at most the one signature this record points to.
			if (StringUtils.hasLength(user.getSignatureID())) {
				binaryBO.remove(user.getSignatureID());
			}
			FileInfoModel fileInfo = binaryBO.getFileModel(file, "application/binary", "signature.sgn");
			// The folder is the username, which is what deletByUserName clears with
			// removeByFolder.
			fileInfo.setFolder(username);
			String uuid = binaryBO.add(file, fileInfo);
			user.setSignatureID(uuid);
			super.update(user.getUuid(), user);
		} catch (Throwable e) {
			logger.warn("Signature update fail: {}", e);
		} finally {
			IOUtils.closeQuietly(fos);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Removes the record, then every file in the username folder (signatures), then the photo,
	 * which sits in folder "photo" and so is removed by id; returns the removed record or null.
	 */
	public UserSimpleModel deletByUserName(final String username) {
		UserSimpleModel user = loadByUser(username);
		if (user != null) {
			super.remove(user.getUuid());
			binaryBO.removeByFolder(username);
			if (StringUtils.hasLength(user.getPhotoID())) {
				binaryBO.remove(user.getPhotoID());
			}
		}
		return user;
	}

	@Override
	protected Class<UserSimpleModel> getClassConvetor() {
		return UserSimpleModel.class;
	}

	/**
	 * The username index serves the lookups and counts, and username,password serves
	 * matchedByUsername.
	 */
	public void init() {
		super.ensureIndex("username");
		super.ensureIndex("username,fullname");
		super.ensureIndex("username,password");
	}
}
