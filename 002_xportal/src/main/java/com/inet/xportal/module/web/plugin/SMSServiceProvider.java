/*
 * Sends an SMS through the provider named by the configuration's provider ID. The
 * SMSProviderManager registry maps the ID to a NotifyProvider, whose SMS class is fetched as a
 * bean from the web context. That bean is handed to SmsProviderUtil.send along with the firm,
 * message and acknowledgement. Each failed step returns a NotifyResult whose second field explains
 * it, instead of throwing.
 */
package com.inet.xportal.module.web.plugin;

import com.inet.xportal.module.web.cache.SMSProviderManager;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.module.web.model.SMSProviderCfg;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.web.context.WebContext;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("SMSServiceProvider")
public class SMSServiceProvider {

	private static final Logger logger = LoggerFactory.getLogger(SMSServiceProvider.class);

	/**
	 * Checks three failure cases in order, each with its own message: the ID is unknown to the
	 * registry, the ID is known but its item is null, or no bean exists for the provider's SMS
	 * class.
	 */
	public NotifyResult send(SMSProviderCfg smsProviderCfg, FirmInformation firmInformation, String notifyMessage, AckMessageImpl ackMessage) {
		logger.debug("SMS is sending with {} provider...", smsProviderCfg.getProviderID());
		if (SMSProviderManager.INSTANCE.provider().contains(smsProviderCfg.getProviderID())) {
			NotifyProvider provider = SMSProviderManager.INSTANCE.provider().getItem(smsProviderCfg.getProviderID());
			if (provider != null) {
				SmsService smsService = (SmsService) WebContext.INSTANCE.cache().getBean(provider.getSmsClass());
				logger.debug("SMS class {}", provider.getSmsClass());
				if (smsService != null) {
					return SmsProviderUtil.send(smsProviderCfg, provider, smsService, firmInformation, notifyMessage, ackMessage);
				}
				return new NotifyResult("", "Class " + provider.getSmsClass() + " is not implemented");
			}
			logger.warn("Provider {} is not registred!" ,smsProviderCfg.getProviderID());
			return new NotifyResult("", "Provider "+smsProviderCfg.getProviderID() + " is not registered");
		}
		logger.warn("Provider {} is not found!" ,smsProviderCfg.getProviderID());
		return new NotifyResult("", "Provider "+ smsProviderCfg.getProviderID() +" is not found");
	}
}
