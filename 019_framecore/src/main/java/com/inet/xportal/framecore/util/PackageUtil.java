package com.inet.xportal.framecore.util;

import com.inet.edxml.header.SignerInfo;
import com.inet.xportal.expressway.data.AdditionalForm;
import com.inet.xportal.expressway.data.TicketDTO;
import com.inet.xportal.expressway.data.TicketStatus;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.xdb.persistence.JSONEx;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Ham ho tro dong goi file
 *
 */
public class PackageUtil {

	/**
	 * Gan gia tri vao doi tuong neu gia tri khac null
	 * 
	 * @param e
	 *            the e
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void valueAssign(JSONEx e, String key, Object value) {
		// A null value leaves any existing entry for the key unchanged. It never removes the
		// entry.
		if (value != null) {
			e.put(key, value);
		}
	}

	/**
	 * Kiem tra ho so do cong dan nop, neu dung thi xoa position cua nguoi ky
	 * 
	 * @param signerInfo
	 *            the signer info
	 * @return true, if is citizen submit
	 */
	public static boolean isCitizenSubmit(SignerInfo signerInfo) {
		// This has a side effect: it clears the signer's position. Only the first call on the same
		// SignerInfo returns true.
		if (signerInfo != null && "CITIZEN-DATA-SUBMIT".equals(signerInfo.getPosition())) {
			signerInfo.setPosition("");
			return true;
		}
		return false;
	}

	/**
	 * Lay formUI tu du lieu yeu cau
	 * 
	 * @param requestData
	 *            the request data
	 * @return the form UI
	 */
	public static String getFormUI(JSONObject requestData) {
		// Each getter below returns "" when the data is null or the key is absent. Boolean getters
		// return false, and getRefuse returns an empty array.
		if (requestData != null && requestData.has("formUI")) {
			return requestData.getString("formUI");
		}
		return "";
	}

	/**
	 * Lay procedureID tu du lieu yeu cau
	 * 
	 * @param requestData
	 *            the request data
	 * @return the procedure id
	 */
	public static String getProcedureID(JSONObject requestData) {
		if (requestData != null && requestData.has("procedureID")) {
			return requestData.getString("procedureID");
		}
		return "";
	}

	/**
	 * Lay procedureName tu du lieu yeu cau
	 * 
	 * @param requestData
	 *            the request data
	 * @return the procedure name
	 */
	public static String getProcedureName(JSONObject requestData) {
		if (requestData != null && requestData.has("procedureName")) {
			return requestData.getString("procedureName");
		}
		return "";
	}

	/**
	 * Lay ticketID tu du lieu yeu cau
	 * 
	 * @param requestData
	 *            the request data
	 * @return the ticket id
	 */
	public static String getTicketID(JSONObject requestData) {
		if (requestData != null && requestData.has("ticketID")) {
			return requestData.getString("ticketID");
		}
		return "";
	}

	/**
	 * Lay serialNo tu du lieu yeu cau
	 * 
	 * @param requestData
	 *            the request data
	 * @return the ticket serial
	 */
	public static String getTicketSerial(JSONObject requestData) {
		if (requestData != null && requestData.has("serialNo")) {
			return requestData.getString("serialNo");
		}
		return "";
	}

	/**
	 * Lay profileID tu du lieu yeu cau
	 * 
	 * @param requestData
	 *            the request data
	 * @return the user profile id
	 */
	public static String getUserProfileID(JSONObject requestData) {
		if (requestData != null && requestData.has("profileID")) {
			return requestData.getString("profileID");
		}
		return "";
	}

	/**
	 * Lay industryCode tu du lieu yeu cau
	 * 
	 * @param requestData
	 *            the request data
	 * @return the industry code
	 */
	public static String getIndustryCode(JSONObject requestData) {
		if (requestData != null && requestData.has("industryCode")) {
			return requestData.getString("industryCode");
		}
		return "";
	}

	public static String getTaskRequestID(JSONObject requestData) {
		if (requestData != null && requestData.has("taskRequestID")) {
			return requestData.getString("taskRequestID");
		}
		return "";
	}

	public static String getReplyForOrgID(JSONObject requestData) {
		if (requestData != null && requestData.has("replyForOrgID")) {
			return requestData.getString("replyForOrgID");
		}
		return "";
	}

	public static String getRefuseNote(JSONObject requestData) {
		if (requestData != null && requestData.has("refuseNote")) {
			return requestData.getString("refuseNote");
		}
		return "";
	}

	public static String getRefuseOrgan(JSONObject requestData) {
		if (requestData != null && requestData.has("refuseOrgan")) {
			return requestData.getString("refuseOrgan");
		}
		return "";
	}

	public static boolean isRefuse(JSONObject requestData) {
		if (requestData != null && requestData.has("isRefuse")) {
			return requestData.getBoolean("isRefuse");
		}
		return false;
	}

	public static boolean isPostOffice(JSONObject requestData) {
		if (requestData != null && requestData.has("isPostOffice")) {
			return requestData.getBoolean("isPostOffice");
		}
		return false;
	}

	public static JSONArray getRefuse(JSONObject requestData) {
		if (requestData != null && requestData.has("refuseData")) {
			return requestData.getJSONArray("refuseData");
		}
		return new JSONArray();
	}

	public static String getPlaceSubmit(JSONObject requestData) {
		if (requestData != null && requestData.has("IGATE_PLACE_SUBMIT")) {
			return requestData.getString("IGATE_PLACE_SUBMIT");
		}
		return "";
	}

	/**
	 * Lay danh sach file bo sung tu du lieu yeu cau
	 * 
	 * @param requestData
	 *            the request data
	 * @return the additional files
	 */
	public static List<AdditionalForm> getAdditionalFiles(JSONObject requestData) {
		// Returns null in two cases: the key is absent, or any element fails to convert. If one
		// element is not a JSONObject, the whole list is lost.
		if (requestData != null && requestData.has("additionalFiles")) {
			try {
				List<AdditionalForm> list = new ArrayList<>();
				JSONArray jarr = (JSONArray) requestData.get("additionalFiles");
				for (int i = 0; i < jarr.size(); i++) {
					list.add(JSONUtil.transfer((JSONObject) jarr.get(i), AdditionalForm.class));
				}
				return list;

			} catch (Throwable e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Any exception while filling the ticket, such as a missing source address or request data,
	 * makes this return null instead of a partial ticket.
	 */
	public static TicketDTO ticketBuilder(TaskRequest request, AdditionalPackage pack) {
		TicketDTO ticket = new TicketDTO();
		try {
			ticket.setAppointmentTime(request.getAppointment());
			ticket.setTotalTime(request.getTotalTime());
			// The ticket code comes from the request uuid. The ticket id comes from the package's
			// request data.
			ticket.setTicketCode(request.getUuid());
			ticket.setCreated(pack.getRequestTime());
			ticket.setCreator(SecurityUtil.getAlias());
			ticket.setFirmName(pack.getSourceAddress().getOrganName());
			ticket.setFirmUUID(pack.getSourceAddress().getOrganId());
			ticket.setFirmAddress(pack.getSourceAddress().getOrganAdd());
			ticket.setTicketID(getTicketID(pack.getRequestData()));
			ticket.setProfileID(getUserProfileID(pack.getRequestData()));
			ticket.setIndustry(getIndustryCode(pack.getRequestData()));
			ticket.setProcedure(getProcedureID(pack.getRequestData()));
			ticket.setProcedureName(getProcedureName(pack.getRequestData()));
			ticket.setSubject(request.getSubject());
			ticket.setSerialNo(getTicketSerial(pack.getRequestData()));
			ticket.setReceiptNo(request.getReceiptNo());
			// New tickets always start in the INPROCESS state.
			ticket.setStatus(TicketStatus.INPROCESS.name());
			ticket.setIsPostOffice(isPostOffice(pack.getRequestData()));
			ticket.setType(pack.getReceiverPlace());
		} catch (Throwable e) {
			ticket = null;
		}
		return ticket;
	}
}
