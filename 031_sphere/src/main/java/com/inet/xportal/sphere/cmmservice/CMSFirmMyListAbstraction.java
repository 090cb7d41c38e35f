package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.provider.PrefixMemberRole;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;

/**
 * Data service base for firm profiles of the logged in member.
 * 
 */
public abstract class CMSFirmMyListAbstraction extends DataServiceMarker implements PrefixMemberRole {

	/**
	 * Handle metadata of firm profiles.
	 */
	@Inject
	private CMSFirmBO firmBO;

	/**
	 * Handle metadata of member profiles.
	 */
	@Inject
	private CMSMemberBO memberBO;

	/**
	 * Get member's CMS firms.
	 * 
	 * @param member
	 * @param parameters
	 * @return
	 */
	protected SearchDTO<CMSFirm> profiles(String member, Map<String, Object> parameters) {
		// Pages the member's firms through firmOfMember: no limit when the parameters carry no
		// page size, and the first page when they carry no page number.
		int rows = getPageSize(parameters, -1);
		int start = getPageNumber(parameters, 0) * rows;
		return firmBO.firmOfMember(member, start, rows);
	}

	/**
	 * Get profiles of logged in member.
	 * 
	 * @param parameters
	 *            input parameters of web request
	 * @return rows and profiles list
	 */
	protected SearchDTO<CMSFirm> profiles(Map<String, Object> parameters) {
		// The principal is both the member whose firms are listed and the owner compared below.
		String guid = SecurityUtil.getPrincipal();
		SearchDTO<CMSFirm> searchResult = profiles(guid, parameters);
		// A null result becomes an empty SearchDTO, so callers never get null.
		if (searchResult == null) {
			searchResult = new SearchDTO<CMSFirm>();
		} else {
			Map<String, CMSFirm> map = new HashMap<String, CMSFirm>();
			for (CMSFirm myFirm : searchResult.getItems()) {
				// Every firm starts at zero, so firms the member does not own report no waiting
				// members.
				myFirm.setWaitingNo(0);
				// Only owned firms are keyed by prefix and get a waiting count.
				if (myFirm.getOwner().equals(guid)) {
					map.put(myFirm.getPrefix(), myFirm);
				}
			}

			// set waiting number for each firm
			if (map.size() > 0) {
				Map<String, Integer> waitings = memberBO.waitingCount(map.keySet());
				if (!CollectionUtils.isEmpty(waitings)) {
					for (String prefix : waitings.keySet()) {
						// Counts are set on the same CMSFirm objects held in searchResult, so the
						// returned list carries them.
						map.get(prefix).setWaitingNo(waitings.get(prefix));
					}
				}
			}
		}
		return searchResult;
	}
}
