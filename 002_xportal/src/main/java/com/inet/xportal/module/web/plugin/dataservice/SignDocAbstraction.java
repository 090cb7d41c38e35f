/*
 * Signs a stored PDF for one request. The final service method collects signature material from
 * signCode, reads the signature area, picture and page from the request map, has a subclass write
 * the document into a temporary PDF via loadFile, and then has VGCAToolkit write a signed copy.
 * The subclass hooks run in the order signCode, loadFile, then the six-argument service, which
 * receives the signed file. Both temporary files are deleted afterwards. T is whatever document
 * object loadFile returns, and it is wrapped in the response.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.protocol.signature.VGCAToolkit;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;

public abstract class SignDocAbstraction<T>
		extends PluginSubfirmAbstraction {

	/**
	 * Reads the "message" entry that is passed to VGCAToolkit as the confirmation text; a missing
	 * entry gives an empty string, and subclasses may override this.
	 */
	protected String confirmMessage(final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) {
		return XParamUtils.getString("message", data, "");
	}

	protected int pageSign(final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) {
		// Defaults to page 1, and zero or negative values are clamped to 1, so "-3" signs page 1.
		int page = XParamUtils.getInteger("pageSign", data, 1);
		return page <= 0 ? 1 : page;
	}

	/**
	 * Parses the "x1,y1,x2,y2" signature area.
	 * 
	 * @throws WebOSBOException when the area is missing or malformed
	 */
	private float[] signAreas(final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException {
		final String signAreas = XParamUtils.getString("signAreas", data, "");
		if (StringUtils.hasLength(signAreas)) {
			float x1 = -1;
			float y1 = -1;
			float x2 = -1;
			float y2 = -1;
			try {
				// Exactly four comma-separated parts are accepted, so "10,20,110,60" yields
				// {10,20,110,60}; "10,20,110" or a non-numeric part falls through to the error
				// below, since the parse exception is swallowed.
				if (signAreas.split(",").length == 4) {
					x1 = Float.parseFloat(signAreas.split(",")[0]);
					y1 = Float.parseFloat(signAreas.split(",")[1]);
					x2 = Float.parseFloat(signAreas.split(",")[2]);
					y2 = Float.parseFloat(signAreas.split(",")[3]);					
					return new float[] { x1, y1, x2, y2 };
				}
			} catch (Exception e) {}
		}
		logger.error("Areas of signature is required!");
		throw new WebOSBOException("Bad request!");
	}

	/**
	 * Decodes the Base64 image from "base64ImgSign" that is stamped on the page; a missing or
	 * empty value is rejected as a bad request.
	 */
	private byte[] signPicture(final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException {
		final String base64Image = XParamUtils.getString("base64ImgSign", data, "");
		if (StringUtils.hasLength(base64Image)) {
			return Base64.decode(base64Image);
		}
		logger.error("Sign picture is required!");
		throw new WebOSBOException("Bad request!");
	}

	/**
	 * Hook that writes the document to sign into pdfFile and returns its model object; returning
	 * null or leaving the file empty makes service fail with DOCUMENT_NOT_FOUND.
	 */
	protected abstract T loadFile(final File pdfFile,
			final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException;

	/**
	 * Hook that either writes signature material into the signature stream or returns the pair
	 * used for certificate signing; only indexes 0 and 1 are read, and only when nothing was
	 * written to the stream.
	 */
	protected abstract String[] signCode(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final OutputStream signature,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException;

	/**
	 * Hook called with the signed PDF after signing; its return value is ignored and targetFile is
	 * deleted right after, so it must read the file before returning.
	 */
	protected abstract WebDataService service(final T document,
			final File signedFile,
			final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException;

	/**
	 * The area and picture are validated before loadFile runs, so a malformed request fails before
	 * any document is fetched.
	 */
	@Override
	protected final WebDataService service(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException {
		/**
		 * Caching signature file
		 */
		final ByteArrayOutputStream writeSign = new ByteArrayOutputStream();
		// signCode runs first because whether its stream receives bytes decides which VGCAToolkit
		// path is taken below.
		String[] veriIssue = signCode(modelConfig, modelSub, writeSign, targetAction, data);
		byte[] signverify = null;
		// An empty stream leaves signverify null, which selects the signPDF branch with a
		// certificate profile lookup.
		if (writeSign.size() > 0) {
			signverify = writeSign.toByteArray();
		}
		IOUtils.closeQuietly(writeSign);
		logger.debug("Get areas of this sign.");
		float[] areas = signAreas(targetAction, data);
		logger.debug("Get sign picture.");
		byte[] signPicture = signPicture(targetAction, data);
		int pageSign = pageSign(targetAction, data);
		logger.debug("Page site is {}.", pageSign);
		// One key names both temporary files in the system temp path, so <key>.pdf is the input
		// and <key>-signed.pdf is the output.
		final String key = StringUUID.uniqueToken();
		File file = new File(WebContext.INSTANCE.tmpSystemPath(),
				key + ".pdf");
		/**
		 * Get file stored into storage
		 */
		final T many = loadFile(file, modelConfig, modelSub, targetAction, data);
		logger.debug("File to be signed with object : {}", many);
		// The file checks catch a loadFile that returns an object without writing any bytes.
		if (many == null || !file.exists() || file.length() <= 0) {
			logger.error("Document is required!");
			targetAction.getViolation().add(new ViolationDTO(
					"DOCUMENT",
					"DOCUMENT", 1, "DOCUMENT_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		File targetFile = new File(FileUtil.pathBuilder(
				WebContext.INSTANCE.tmpSystemPath(), new String[] { key
						+ "-signed.pdf" }));
		FileOutputStream fs = null;
		FileInputStream fi = null;
        ByteArrayInputStream sp = null;
		try (ByteArrayInputStream iDocuments = new ByteArrayInputStream(signPicture);) {
			fs = new FileOutputStream(targetFile);
			fi = new FileInputStream(file);
            // Stream material from signCode is signed through signServer; otherwise the
            // certificate profile for veriIssue is looked up and signPDF is used.
            if (signverify != null) {
                sp = new ByteArrayInputStream(signverify);
                VGCAToolkit.signServer(fs, fi,
                        iDocuments, sp,
                        confirmMessage(targetAction, data),
                       	areas, pageSign);
            } else {
                final String userCertProfile = SiteProfileUtil.certProfile(veriIssue, targetAction, data);
                // An empty profile is reported as an expired certificate, and because this throw
                // is inside the try, the catch below also adds SIGN_FILE_FAIL and wraps it again.
                if (!StringUtils.hasLength(userCertProfile)) {
                    logger.error("Certificate is expired!");
                    targetAction.getViolation().add(new ViolationDTO(
                            "CERTIFICATION",
                            "CERTIFICATION", 1, "CERTIFICATION_EXPIRED"));
                    throw new WebOSBOException("Bad request!");
                }

                logger.debug("document {} is signing...", file.getAbsolutePath());
                VGCAToolkit.signPDF(fs, veriIssue[0], veriIssue[1], fi,
                        iDocuments, userCertProfile,
                        confirmMessage(targetAction, data),
                       	areas, pageSign);
            }
			// The output stream is closed before targetFile goes to the hook so the signed bytes
			// are on disk; finally closes it again quietly.
			IOUtils.closeQuietly(fs);
			service(many, targetFile, modelConfig, modelSub, targetAction, data);
			return new ObjectWebDataservice(many);
		} catch (Throwable e) {
			logger.error("Document signed fail {}", e);
			targetAction.getViolation().add(new ViolationDTO(
					"SIGN_FILE",
					"SIGN_FILE", 1, "SIGN_FILE_FAIL"));
			throw new WebOSBOException(e);
		} finally {
			IOUtils.closeQuietly(fi);
			IOUtils.closeQuietly(fs);
			IOUtils.closeQuietly(sp);
			// Both temporary files are removed on success and failure alike, so nothing may keep
			// using them after this method returns.
			if (file.exists()) {
				file.delete();
			}
			if (targetFile.exists()) {
				targetFile.delete();
			}
		}
	}
}
