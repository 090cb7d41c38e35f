package com.inet.xportal.framecore.util;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.util.FirmProfileUtils;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Ham ho tro xu li yeu cau cong viec
 *
 */
public class TaskRequestUtils {

	/** gia tri truyen vao khi gui */
	public final static String ORGANIZATION_ID = "organId";

	/** gia tri truyen vao khi gui */
	public final static String EXCHANGE_DATE = "sentDate";

	/** gia tri truyen vao khi gui */
	public final static String EXCHANGE_NAME = "senderName";

	/** gia tri truyen vao khi gui */
	public final static String EXCHANGE_CODE = "senderCode";

	/** gia tri truyen vao khi gui */
	public final static String EXCHANGE_ACTION = "actionType";

	/** gia tri truyen vao khi gui */
	public final static String IDESK_BRIDGE_ID = "signNumber";

	/** gia tri truyen vao khi gui */
	public final static String IDESK_BRIDGE_SUBJECT = "subject";

	/**
	 * Lay ma to chuc, uu tien don vi con
	 * 
	 * @param firm
	 *            the firm
	 * @param sub
	 *            the sub
	 * @return the organ id
	 */
	public static String getOrganId(FirmProfileModel firm, SubFirmProfile sub) {
		// The sub-unit takes priority. When sub is null, firm must not be null.
		if (sub != null) {
			return sub.getOrganiId();
		} else {
			return firm.getOrganiId();
		}
	}

	/**
	 * Lay ma profile cua don vi
	 * 
	 * @param firm
	 *            the firm
	 * @param sub
	 *            the sub
	 * @return the firm profile id
	 */
	public static String getFirmProfileID(FirmProfileModel firm, SubFirmProfile sub) {
		// No site is passed, so at least one of firm or sub must be given.
		return getFirmProfileID(null, firm, sub);
	}

	/**
	 * Lay ma profile cua don vi, uu tien don vi con roi den firm roi den site
	 * 
	 * @param site
	 *            the site
	 * @param firm
	 *            the firm
	 * @param sub
	 *            the sub
	 * @return the firm profile id
	 */
	public static String getFirmProfileID(SiteDataModel site, FirmProfileModel firm, SubFirmProfile sub) {
		// Priority order is sub, then firm, then site. The site is used only when both sub and
		// firm are null.
		if (sub != null) {
			return sub.getProfileID();
		} else if (firm != null) {
			return firm.getProfileID();
		} else {
			return site.getProfileID();
		}
	}

	/**
	 * Lay thong tin dang ky cua don vi
	 * 
	 * @param site
	 *            the site
	 * @param firm
	 *            the firm
	 * @param sub
	 *            the sub
	 * @return the firm register DTO
	 */
	public static FirmRegisterDTO loadFirmRegister(SiteDataModel site, FirmProfileModel firm, SubFirmProfile sub) {
		if (sub != null) {
			return loadFirmRegister(sub);
		} else {
			return FirmProfileUtils.loadFirmRegister(site, firm);
		}
	}

	/**
	 * Tao thong tin dang ky tu don vi con
	 * 
	 * @param profile
	 *            the profile
	 * @return the firm register DTO
	 */
	public static FirmRegisterDTO loadFirmRegister(SubFirmProfile profile) {
		return new FirmRegisterDTO(profile.getProfileID(), profile.getOrganiId(), profile.getName(),
				profile.getAddress1(), profile.getPhone());
	}

	/**
	 * Lay vi tri cua to chuc trong du lieu ngoai
	 * 
	 * @param request
	 *            the request
	 * @param organId
	 *            the organ id
	 * @return the organization
	 */
	public static int getOrganization(TaskRequest request, String organId) {
		// Returns the index of the first external record with a matching organId, or -1.
		if (request == null || CollectionUtils.isEmpty(request.getExternalData())) {
			return -1;
		}
		JSONObject tmp = null;
		for (int i = 0; i < request.getExternalData().size(); i++) {
			tmp = request.getExternalData().get(i);
			if (!tmp.has(ORGANIZATION_ID)) {
				continue;
			}
			// Compared with equals on the stored value, so an organId stored as a non-string never
			// matches.
			if (organId.equals(tmp.get(ORGANIZATION_ID))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Cap nhat ban ghi van ban trong du lieu ngoai
	 * 
	 * @param request
	 *            the request
	 * @param creator
	 *            the creator
	 * @param signNumber
	 *            the sign number
	 * @param subject
	 *            the subject
	 * @return the int
	 */
	public static int updateDocRecord(TaskRequest request, String creator, String signNumber, String subject) {
		// The return value depends on the case. Adding returns the new list size; for example, 2
		// records plus 1 gives 3, which is one past the new index. Removing returns the removed
		// record's old index. Anything else returns -1.
		if (request == null) {
			return -1;
		}
		JSONObject tmp = new JSONObject();
		tmp.put(IDESK_BRIDGE_ID, signNumber);
		tmp.put("completed", System.currentTimeMillis());
		if (StringUtils.hasLength(creator)) {
			tmp.put("creator", creator);
		}

		if (!CollectionUtils.isEmpty(request.getExternalData())) {
			for (int i = 0; i < request.getExternalData().size(); i++) {
				JSONObject external = request.getExternalData().get(i);
				// A record matches by signNumber alone. The subject argument decides between
				// keeping and removing the match.
				if (external.has(IDESK_BRIDGE_ID) && signNumber.equals(external.get(IDESK_BRIDGE_ID))) {
					if (StringUtils.hasLength(subject)) {
						// ban ghi da ton tai, khong them lai
						return -1;
					} else {
						// An empty subject means remove. The removed record's index is returned so
						// the caller can locate it.
						request.getExternalData().remove(i);
						return i;
					}
				}
			}
		}

		// A new record is added only when a subject is given. An empty subject with no match
		// changes nothing.
		if (StringUtils.hasLength(subject)) {
			tmp.put(IDESK_BRIDGE_SUBJECT, subject);
			request.getExternalData().add(tmp);
			return request.getExternalData().size();
		}

		return -1;
	}

	/**
	 * Tao thong tin firm cho don vi con
	 * 
	 * @param site
	 *            the site
	 * @param firm
	 *            the firm
	 * @param sub
	 *            the sub
	 * @return the firm profile model
	 */
	public static FirmProfileModel subfirmBuilder(SiteDataModel site, FirmProfileModel firm, SubFirmProfile sub) {
		FirmProfileModel target = new FirmProfileModel();
		try {
			// Site values are the defaults. A failure while copying them is ignored, and building
			// continues from an empty model.
			target.copyFromSite(site);
		} catch (Throwable e) {
		}
		// Sub-unit contact fields override the values copied from the site.
		if (sub != null) {
			target.setOrganiId(sub.getOrganiId());
			target.setName(sub.getName());
			target.setAddress1(sub.getAddress1());
			target.setPhone(sub.getPhone());
			target.setFax(sub.getFax());
			target.setEmail(sub.getEmail());
			target.setWebsite(sub.getWebsite());
			target.setCity(sub.getCity());
			target.setCountry(sub.getCountry());
		}
		// API key, secret, context and domain always come from firm, even when sub is given, so
		// firm must not be null.
		target.setCamelAPIKey(firm.getCamelAPIKey());
		target.setSecretkey(firm.getSecretkey());
		target.setFirmContext(firm.getFirmContext());
		target.setCloudDomain(firm.getCloudDomain());
		return target;
	}
}
