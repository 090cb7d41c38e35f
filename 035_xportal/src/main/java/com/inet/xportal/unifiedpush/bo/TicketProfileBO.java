/*
 * Stores per-device ticket subscriptions in the unified-ticket-profile collection as
 * CitizenProfile records keyed by the variantID and deviceToken pair. addTicket and removeTicket
 * find a profile with loadByToken, then merge or strip ticket IDs and update, create or delete the
 * record. queryByTicket finds the profiles holding a given ticket. init creates the indexes these
 * lookups filter on.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.model.CitizenProfile;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("UnifiedTicketProfileBO")
public class TicketProfileBO extends MagicContentBO<CitizenProfile> implements BeanInitiateInvoke {

	/**
	 * Used by add to turn away profiles whose variant cannot be loaded.
	 */
	@Inject
	private GenericVariantBO variantBO;

	@Inject
	protected TicketProfileBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
		super(bf, "unified-ticket-profile");
	}

	/**
	 * Returns null instead of an id when loadByVariantID finds no variant, and nothing is stored.
	 */
	@Override
	public String add(CitizenProfile t) throws WebOSBOException {
		// Check variant exists
		if (variantBO.loadByVariantID(t.getVariantID()) == null) {
			return null;
		}

		// Check unique device-token
		return super.add(t, new String[] { "variantID", "deviceToken" });
	}

	/**
	 * An empty or null ticket list does nothing. An existing profile gains only the IDs it lacks,
	 * so [A,B] plus [B,C] becomes [A,B,C]. With no profile, a new one is built and stored through
	 * super.add, which does not run the variant check in add above.
	 */
	public void addTicket(String type, String variantID, String deviceToken, List<String> tickets) throws WebOSBOException {
		if (CollectionUtils.isEmpty(tickets)) {
			return;
		}

		CitizenProfile citizen = this.loadByToken(variantID, deviceToken);
		// The token existed
		if (citizen != null) {
			for (String ticketID : tickets) {
				if (!citizen.getTickets().contains(ticketID)) {
					citizen.getTickets().add(ticketID);
				}
			}

			super.update(citizen.getUuid(), citizen);
		}
		// Create new
		else {
			CitizenProfile obj = new CitizenProfile();
			obj.setDeviceToken(deviceToken);
			obj.setDeviceType(type);
			obj.setVariantID(variantID);
			obj.setTickets(tickets);
			super.add(obj);
		}
	}

	/**
	 * Removing a profile's last tickets deletes the whole record. With [A,B], removing [A,B]
	 * deletes it, while removing [A] leaves [B] and updates it. An unknown token changes nothing.
	 */
	public void removeTicket(String variantID, String deviceToken, List<String> tickets) throws WebOSBOException {
		if (CollectionUtils.isEmpty(tickets)) {
			return;
		}

		CitizenProfile citizen = this.loadByToken(variantID, deviceToken);
		// The token existed
		if (citizen != null) {
			for (String ticket : tickets) {
				citizen.getTickets().remove(ticket);
			}

			if (CollectionUtils.isEmpty(citizen.getTickets())) {
				super.remove(citizen.getUuid());
			} else {
				super.update(citizen.getUuid(), citizen);
			}
		}
	}

	public SearchDTO<CitizenProfile> queryByTicket(String ticket) throws WebOSBOException {
		Query query = new QueryImpl()//
				.field("tickets")
				.equal(ticket);
		return super.query((QueryImpl) query);
	}

	public CitizenProfile loadByToken(String variantID, String deviceToken) throws WebOSBOException {
		Query query = new QueryImpl()//
				.field("variantID")
				.equal(variantID)//
				.field("deviceToken")
				.equal(deviceToken);
		return super.load((QueryImpl) query);
	}

	/**
	 * Deletes in one call every profile of the variant whose deviceToken appears in the list.
	 */
	public void removeInvalidateDeviceToken(String variantID, List<String> deviceTokens) throws WebOSBOException {
		Query query = new QueryImpl()//
				.field("variantID")
				.equal(variantID)//
				.field("deviceToken")
				.in(deviceTokens);
		super.remove((QueryImpl) query);
	}

	@Override
	protected Class<CitizenProfile> getClassConvetor() {
		return CitizenProfile.class;
	}

	/**
	 * The tickets index serves queryByTicket; the compound variantID,deviceToken index serves
	 * loadByToken and removeInvalidateDeviceToken.
	 */
	@Override
	public void init() {
		ensureIndex("tickets");
		ensureIndex("variantID,deviceToken");
	}

}
