package com.inet.xportal.framecore.util;

import com.inet.edxml.Ed;
import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.header.MessageHeader;
import com.inet.edxml.header.Organization;
import com.inet.edxml.header.PromulgationInfo;
import com.inet.edxml.header.SignerInfo;
import com.inet.edxml.parser.EdXmlParser;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.transfer.DataExchangeService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;

/**
 * Ham ho tro xu li file edXML
 *
 */
public class EdXmlUtil {

	/**
	 * Thuc hien xu li file edXML
	 * 
	 * @param register
	 *            the register of the receiving organization
	 * @param desKService
	 *            the des K service
	 * @param attachment
	 *            the attachment
	 * @param logger
	 *            the logger
	 * @return the string
	 */
	public static String edXMLParser(FirmRegisterDTO register, DataExchangeService desKService, File attachment,
			Logger logger) {
		// Returns only "SUCCESS" or "FAIL". Each failure is logged, and none is thrown to the
		// caller.
		MessageHeader header = null;
		List<Attachment> listAttachment = new ArrayList<>();
		try {
			// parser deletes the uploaded file whether or not parsing succeeds, so the file cannot
			// be read again after this call.
			header = parser(attachment, listAttachment);
		} catch (Throwable e) {
			logger.warn("Transfer data invalidate: {}", e);
			return "FAIL";
		}
		// A package is rejected unless it has both a message header and at least one attachment.
		if (header == null || CollectionUtils.isEmpty(listAttachment)) {
			logger.warn("Transfer data invalidate");
			return "FAIL";
		}
		Organization sourceAddress = getFromAddress(header);
		// The sender's organ id is required. A sender with no id or an empty id rejects the whole
		// package.
		if (sourceAddress == null || !StringUtils.hasLength(sourceAddress.getOrganId())) {
			logger.warn("Package source address is invalidate!");
			return "FAIL";
		}
		logger.debug("Organization source: {}", sourceAddress);
		String subject = getSubject(header);
		logger.debug("Subject: {}", subject);
		// This must run before transfer: getExpwayMeta removes the "CITIZEN-DATA-SUBMIT"
		// attachment from the list, so transfer never receives it as an ordinary file.
		JSONObject dataMetaForm = getExpwayMeta(listAttachment);
		logger.debug("metaform receive is {}", dataMetaForm);
		try {
			SignerInfo signerInfo = getAuthor(header);
			PromulgationInfo promulgation = getPromulgation(header);
			desKService.transfer(register, sourceAddress, subject, signerInfo, promulgation, dataMetaForm,
					listAttachment);
		} catch (Throwable e) {
			logger.warn("Transfer data fail: {}", e);
			return "FAIL";
		} finally {
			// The attachment content files are deleted after transfer, whether it succeeds or
			// throws.
			for (Attachment tmp : listAttachment) {
				tmp.getContent().delete();
			}
		}
		return "SUCCESS";
	}

	/**
	 * Thuc hien parser file XML
	 * 
	 * @param tmp
	 *            the tmp
	 * @param attachments
	 *            the attachments
	 * @return the message header
	 * @throws Throwable
	 *             the throwable
	 */
	public static MessageHeader parser(File tmp, List<Attachment> attachments) throws Throwable {
		// Attachments are added to the caller's list before the header is checked. The list can
		// therefore be filled even when null is returned.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(tmp);
			Ed xml = EdXmlParser.parse(fis);
			if (!CollectionUtils.isEmpty(xml.getAttachments())) {
				attachments.addAll(xml.getAttachments());
			}
			if (xml.getHeader() == null) {
				return null;
			}
			return xml.getHeader().getMessageHeader();
		} catch (Throwable e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(fis);
			// The source file is always deleted, including after a parse error.
			tmp.delete();
		}
	}

	/**
	 * Lay doi tuong nguoi gui
	 * 
	 * @param header
	 *            the header
	 * @return the sender organization
	 */
	public static Organization getFromAddress(MessageHeader header) {
		if (header != null) {
			return header.getFrom();
		}
		return null;
	}

	/**
	 * Lay dia chi nguoi nhan
	 * 
	 * @param header
	 *            the header
	 * @return list receiver address
	 */
	public static List<Organization> getReceiverAddress(MessageHeader header) {
		if (header != null) {
			return header.getToes();
		}
		return null;
	}

	/**
	 * Lay dia chi nguoi nhan
	 * 
	 * @param header
	 *            the header
	 * @return receiver address
	 */
	public static Organization getReceiverByID(MessageHeader header, String organizationID) {
		// Returns the first receiver whose organ id matches, or null if there are no receivers or
		// no match.
		Organization receiver = null;
		if (header != null) {
			if (CollectionUtils.isEmpty(header.getToes())) {
				return null;
			}
			for (Organization e : header.getToes()) {
				if (organizationID.equals(e.getOrganId())) {
					receiver = e;
					break;
				}
			}
		}
		return receiver;
	}

	/**
	 * Lay subject cua edxml
	 * 
	 * @param header
	 *            the header
	 * @return the subject
	 */
	public static String getSubject(MessageHeader header) {
		// A missing header gives an empty subject. A present header's own subject is returned as
		// is and may be null.
		return header == null ? "" : header.getSubject();
	}

	/**
	 * Lay thong tin nguoi co tham quyen ky
	 * 
	 * @param header
	 *            the header
	 * @return the author
	 */
	public static SignerInfo getAuthor(MessageHeader header) {
		// An empty SignerInfo is used only when the header is missing. Otherwise the header's
		// value is returned and may be null.
		return header == null ? new SignerInfo() : header.getSignerInfo();
	}

	/**
	 * Lay thong tin nguoi co tham quyen ban hanh
	 * 
	 * @param header
	 *            the header
	 * @return the promulgation
	 */
	public static PromulgationInfo getPromulgation(MessageHeader header) {
		return header == null ? new PromulgationInfo() : header.getPromulgationInfo();
	}

	/**
	 * Lay thong tin meta-exchange
	 * 
	 * @param attachments
	 *            the attachments
	 * @return the expway meta
	 */
	public static JSONObject getExpwayMeta(List<Attachment> attachments) {
		JSONObject metaform = null;
		for (int i = 0; i < attachments.size(); i++) {
			Attachment attach = attachments.get(i);
			// Only the first attachment that decodes is used. Its content is Base64 text holding a
			// JSON object.
			if ("CITIZEN-DATA-SUBMIT".equals(attach.getName())) {
				FileInputStream metaStream = null;
				try {
					metaStream = new FileInputStream(attach.getContent());
					metaform = JSONObject.fromObject(Base64.decodeToString(IOUtils.toString(metaStream)));
					break;
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(metaStream);
					// The matched attachment is removed from the list even if decoding failed.
					attachments.remove(i--).getContent().delete();
				}
			}
		}

		// Never returns null. If no meta attachment exists or decoding fails, an empty object is
		// returned.
		return metaform == null ? new JSONObject() : metaform;
	}
}
