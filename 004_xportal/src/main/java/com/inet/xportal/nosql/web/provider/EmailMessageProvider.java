package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.message.EmailMessage;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.notify.MessageProvider;
import com.inet.xportal.notify.model.NotifyProvider;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.bo.PushEventBO;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("EmailMessageProvider")
public class EmailMessageProvider implements MessageProvider {
	public static final String EMAIL_PROVIDER="EmailMessageProvider";
	@Inject
	private PushEventBO eventBO;
	
	public EmailMessageProvider() {
	}
	
	/**
	 * do function send.
	 * @param site site.
	 * @param profile profile.
	 * @param langue langue.
	 * @param tmpMsgImpl message impl.
	 * @return 0 when the message is queued, -1 when there are no recipients.
	 */
	public int send(SiteDataModel site, FirmProfileDTO profile, String langue, AckMessageImpl tmpMsgImpl) {
		String[] emails = getReceipients(tmpMsgImpl);
		if(emails!=null && emails.length>0) {
			EmailMessage tmpMessage = new EmailMessage(tmpMsgImpl);
			tmpMessage.setProviderID(EMAIL_PROVIDER);
			tmpMessage.setFirmCode(SiteProfileUtil.getOrganId(site, profile));
			// A site with no organ ID is sent under the CLOUD-MNGM firm code.
			if(!StringUtils.hasLength(tmpMessage.getFirmCode())) tmpMessage.setFirmCode("CLOUD-MNGM");
			tmpMessage.setLanguage(langue);
			// The language falls back to "vi" when none is given.
			if(!StringUtils.hasLength(tmpMessage.getLanguage())) tmpMessage.setLanguage("vi");
			tmpMessage.setReceipients(emails);
			eventBO.message(tmpMessage);
		}else return -1;
		return 0;
	}
	
	/**
	 * Sends through a notify provider (023 MessageFactory): the provider's UUID names the template
	 * PushEventEmailService loads. Free of charge.
	 */
	@Override
	public int send(NotifyProvider provider, AckMessageImpl ack) {
		String[] emails = getReceipients(ack);
		if(emails==null || emails.length<=0) return -1;
		EmailMessage tmpMessage = new EmailMessage(ack);
		tmpMessage.setProviderID(provider.getUuid());
		tmpMessage.setReceipients(emails);
		eventBO.message(tmpMessage);
		return 0;
	}

	@Override
	public float estimateFee(NotifyProvider provider, AckMessageImpl ack, float rate) {
		return 0;
	}

	@Override
	public float actualFee(NotifyProvider provider, AckMessageImpl ack, int totalSuccess, float rate) {
		return 0;
	}

	/**
	 * get recipients
	 * @param tmpMsgImpl impl
	 * @return recipients, or null when there are none
	 */
	private String[] getReceipients(AckMessageImpl tmpMsgImpl) {
		// A null or empty alias list yields null, which send reports as -1.
		if(CollectionUtils.isEmpty(tmpMsgImpl.getAlias())) return null;
		List<String> list = new ArrayList<String>(tmpMsgImpl.getAlias());
		return list.toArray(new String[0]);
	}
}
