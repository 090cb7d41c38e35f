/*
 * Sends an alert through a notification provider found by name and brand, and charges a client's
 * quotation for it. The provider record names a bean class, and send resolves that bean from the
 * web context cache as a MessageProvider. The bean gives a fee estimate that is checked against
 * the client's quotation, then sends the alert. After sending, the bean gives the actual fee,
 * which is added to the quotation's spent amount and recorded as a billing history entry. The
 * template methods find a provider's template by code through the template BO. Negative return
 * values mark failures that stop before anything is sent.
 */
package com.inet.xportal.notify;

import com.inet.xportal.billing.bo.BillingHistoryBO;
import com.inet.xportal.billing.bo.UserQuotationBO;
import com.inet.xportal.billing.model.BillingHistory;
import com.inet.xportal.billing.model.UserQuotation;
import com.inet.xportal.notify.bo.NotifyProviderBO;
import com.inet.xportal.notify.bo.NotifyTemplateBO;
import com.inet.xportal.notify.model.NotifyProvider;
import com.inet.xportal.notify.model.NotifyTemplate;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.context.WebContext;

import java.util.Date;

import javax.inject.Inject;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageFactory {

	private final static Logger logger = LoggerFactory.getLogger(MessageFactory.class);

	@Inject
	private UserQuotationBO quotationBO;

	@Inject
	private BillingHistoryBO billingBO;

	@Inject
	private NotifyProviderBO notifyProvider;

	/**
	 * Passing an empty client ID skips both the quotation check and billing.
	 */
	public int send(String name, String brand, AckMessageImpl alert) {
		return send("", name, brand, alert);
	}

	public NotifyTemplate template(String providerName, String brand, String code) {
		NotifyProvider provider = notifyProvider.loadByName(providerName, brand);
		return template(provider, code);
	}

	public NotifyTemplate template(NotifyProvider provider, String code) {
		if (provider == null)
			return null;
		if (StringUtils.hasLength(code) && StringUtils.hasLength(provider.getUuid())) {
			NotifyTemplateBO bo = WebContext.INSTANCE.cache().getBean(NotifyTemplateBO.class);
			return bo.loadByCode(provider.getUuid(), code);
		}
		return null;
	}

	/**
	 * The alert's uuid is used as the template code.
	 */
	public NotifyTemplate template(String providerName, String brand, AckMessageImpl alert) {
		String code = alert.getUuid();
		return template(providerName, brand, code);
	}

	/**
	 * Returns the count reported by the provider bean, or -1 with no provider, -3 with no bean
	 * class or bean, -2 with no quotation, and -4 when the fee would go over the quotation.
	 */
	public int send(String clientID, String name, String brand, AckMessageImpl alert) {
		logger.debug("Message {} is sending...", alert);
		NotifyProvider provider = notifyProvider.loadByName(name, brand);
		if (provider == null)
			// no service
			return -1;
		if (!StringUtils.hasLength(provider.getBeanClazz()))
			// no bean
			return -3;
		MessageProvider service = (MessageProvider) WebContext.INSTANCE.cache().getBean(provider.getName(),
				ClassUtils.forName(provider.getBeanClazz()));
		logger.debug("Found provider {}", service);
		if (service == null)
			// no bean
			return -3;

		UserQuotation quotation = null;
		// Fees apply only to a named client on a priced provider; for example, spent 900 plus an
		// estimated fee of 550 is more than a quotation of 1000, so -4 is returned before anything
		// is sent.
		if (StringUtils.hasLength(clientID) && provider.getPrice() > 0) {
			logger.debug("Fee calculation required with {} client on {} service.", clientID, provider.getUuid());
			quotation = quotationBO.loadByServiceOfClient(clientID, provider.getUuid());
			if (quotation == null) {
				// no quotation
				return -2;
			} else {
				float fee = service.estimateFee(provider, alert, provider.getPrice());
				logger.debug("Fee estimation about {} in your quotation: {}", fee, quotation.getQuotation());
				if (quotation.getSpentAmount() + fee > quotation.getQuotation()) {
					logger.debug("over the quotation allowed due to {} spent!", quotation.getSpentAmount());
					// Over the quotation allowed
					return -4;
				}
			}
		}

		int amount = service.send(provider, alert);
		// quotation is non-null only when the check above ran, so sends to a free provider or with
		// no client ID write no billing.
		if (StringUtils.hasLength(clientID) && amount > 0 && quotation != null) {
			if (provider.getPrice() > 0) {
				BillingHistory history = new BillingHistory();
				float spent = service.actualFee(provider, alert, amount, provider.getPrice());
				// A zero actual fee leaves the quotation unchanged, but a history entry is still
				// added.
				if (spent > 0) {
					history.setSpentAmount(spent);
					quotation.setSpentAmount(quotation.getSpentAmount() + spent);
					quotationBO.update(quotation.getUuid(), quotation);
				}
				history.setTransactionTime(new Date().getTime());
				history.setClientID(clientID);
				history.setClientName(quotation.getClientName());
				history.setServiceID(provider.getUuid());
				history.setServiceName(provider.getName());
				billingBO.add(history);
			}
		}
		return amount;
	}
}
