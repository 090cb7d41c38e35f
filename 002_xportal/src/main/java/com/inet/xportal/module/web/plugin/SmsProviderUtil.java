/*
 * Sends an SMS notification through a configured provider and bills the sending firm for it. send
 * builds the text with messageBuilder, checks the firm's balance against estimateFee, decrypts the
 * provider code and posts the recipients in comma-joined batches of up to 500. When a firm is
 * given, send then records a PaymentTransaction, adds detail to it through requestDetailBuilder,
 * and adds the charged amount to the firm's deduction. Finally the built text is written back into
 * the ack message under the provider ID.
 */
package com.inet.xportal.module.web.plugin;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.NotifyTemplateBO;
import com.inet.xportal.module.web.bo.PaymentTransactionBO;
import com.inet.xportal.module.web.data.PaymentAction;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.module.web.model.SMSProviderCfg;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.model.NotifyTemplate;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.TemplateUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.JSONUtil;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import net.sf.json.JSONObject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsProviderUtil {

	private static final Logger logger = LoggerFactory.getLogger(SmsProviderUtil.class);
	
	/**
	 * Message key whose value is kept out of the fallback message text and is instead read as
	 * Base64-encoded JSON detail for the payment transaction.
	 */
	public static final String REQUESTOR = "requestor";
	
	/**
	 * Returns an error NotifyResult with an empty message when the ack is null, the text is empty
	 * or the balance check fails. Otherwise the result carries the message, plus the collected
	 * error texts if any batch threw. Errors are caught per batch, so a failing batch does not
	 * stop later ones.
	 */
	public static NotifyResult send(SMSProviderCfg codeSettings, NotifyProvider provider, SmsService smsService, FirmInformation firm, String loc, AckMessageImpl result) {
		if (result == null) {
			return new NotifyResult("", "Message is empty.");
		}
		String message = messageBuilder(codeSettings.getProviderID(), codeSettings.getAccount(), loc, result);
		logger.debug("Message {} is adjust with {} price", message, Float.valueOf(provider.getPrice()));
		if (!StringUtils.hasLength(message)) {
			return new NotifyResult("", "Message is empty.");
		}
		
		// check firm balance
		FirmInformationBO fiBO = WebContext.INSTANCE.cache().getBean(FirmInformationBO.class);
		// Only priced providers are checked, and only for a given firm. A balance of 0, or any
		// value below -1, rejects the send. A balance from -1 up to but not including 0 skips the
		// fee check, with -1 being the unlimited marker. A positive balance must cover the
		// estimate: a 200-character message to 3 numbers at price 0.5 estimates 2 * 3 * 0.5 = 3.
		if (firm != null && provider.getPrice() > 0) {
			float balance = fiBO.amountAvailable(firm);
			logger.debug("Firm amount deduction {}.", Float.valueOf(balance));
			if (balance == 0 || balance < -1) { // -1 AS UNLIMITED
				return new NotifyResult("", "Firm quotation is not setup.");
			} else if (balance > 0 && estimateFee(message.length(), result, provider.getPrice()) > balance) {
				logger.debug("Firm fee is not allowed to be sent SMS message.");
				return new NotifyResult("", "Firm fee is not allowed to be sent SMS message.");
			}
		}
		
		// The stored provider code is decrypted with the configured key. If decryption fails, the
		// stored value itself is passed to the provider.
		String account = getDecryptDbPassword(codeSettings.getCode());
		logger.debug("SMS {} account", codeSettings.getAccount());
		// total counts the recipients the provider reports as sent, and negative counts from
		// smsService.send are ignored. responseText gathers one space-prefixed error message per
		// failed batch.
		int total = 0;
		String numbers = "";
		int smsBatch = 0;
		String responseText = "";
		String split = "";
		// Numbers are flushed every 500, after which the buffer and separator reset so the next
		// batch starts without a leading comma. Example: 1,200 numbers go out as 500 and 500 here,
		// then 200 in the trailing send below.
		for (String phoneNumber:result.getAlias()) {
			smsBatch++;
			numbers += (split + phoneNumber);
			split = ",";
			if (smsBatch >= 500) {
				logger.debug("SMS {} brand is sending to {} phones", codeSettings.getBrand(), numbers);
				try {
					int sent = smsService.send(account, codeSettings.getAccount(), codeSettings.getBrand(), numbers, message);
					if (sent >= 0) {
						total = total + sent;
					}
				} catch (Throwable t) {
					logger.warn("Error of sms provider sent.", t);
					responseText += (" " +t.getMessage());
				}
				smsBatch = 0;
				split = "";
				numbers = "";
			}
		}
		// Sends the remaining partial batch. When the recipient count is an exact multiple of 500
		// the buffer is empty here and nothing more is sent.
		if (StringUtils.hasLength(numbers)) {
			logger.debug("SMS send to {} phones", numbers);
			try {
				int sent = smsService.send(account, codeSettings.getAccount(), codeSettings.getBrand(), numbers, message);
				if (sent >= 0) {
					total = total + sent;
				}
			} catch (Throwable t) {
				logger.warn("Error of sms provider sent.", t);
				responseText += (" " +t.getMessage());
			}
		}

		// RECORD BILLING TRANSACTION
		if (firm != null) {
			logger.debug("Billing fee is updating...");
			PaymentTransaction transaction = new PaymentTransaction();
			transaction.setPaymentAction(PaymentAction.PAID.name());
			transaction.setPaymentMethod(provider.getName());
			transaction.setDeduction(true);
			if (StringUtils.hasLength(codeSettings.getBrand())) {
				transaction.setName("SMS of " + codeSettings.getBrand() + " payment");
			} else {
				transaction.setName("SMS payment");
			}
			transaction.setCodeID(PaymentStatus.COMPLETED.name());
			transaction.setResponseID(PaymentStatus.COMPLETED.name());
			// The transaction is marked FAIL only when some batch threw and no recipient was
			// counted as sent. A partial failure still records COMPLETED.
			if (StringUtils.hasLength(responseText) && total <= 0) {
				transaction.setCodeID(PaymentStatus.FAIL.name());
				transaction.setResponseID(PaymentStatus.FAIL.name());
				transaction.setResponseText(responseText);
			} else {
				transaction.setCodeID(PaymentStatus.COMPLETED.name());
				transaction.setResponseID(PaymentStatus.COMPLETED.name());
				transaction.setResponseText(PaymentStatus.COMPLETED.name());
			}
			transaction.setTransactionId(StringUUID.uniqueToken());
			// The price is charged once per sent recipient, e.g. 4 sent at 0.5 gives 2.0. A free
			// provider or zero sent records 0, which also skips the deduction below.
			if (provider.getPrice() > 0 && total > 0) {
				transaction.setAmount(provider.getPrice() * total);
			} else {
				transaction.setAmount(0);
			}
			// numbers holds only the last partial batch here (empty when the count is a multiple
			// of 500), while total covers all batches.
			transaction.setDetail(FirmServiceUtil.paymentDetailBuilder(message, transaction.getAmount(), FirmServiceUtil.paymentItemBuilder(numbers, total, provider.getPrice(), transaction.getAmount())));
			// Must run after setDetail, because it writes into the detail map built on the line
			// above.
			requestDetailBuilder(transaction, result);
			transaction.setCurrencyCode(provider.getCurrencyCode());
			transaction.setPaidTime(System.currentTimeMillis());
			transaction.setPayeerID(firm.getOrganId());
			transaction.setPayeer(FirmServiceUtil.firmInfoBuilder(firm));
			transaction.setFirmCode(codeSettings.getOwnerId());
			transaction.setPaidFirmID(codeSettings.getProviderID());
			// The provider settings are stored with the transaction as JSON, minus the code field
			// that holds the provider credential.
			transaction.setPairFirm(JSONUtil.getJSONObject(codeSettings));
			transaction.getPairFirm().remove("code");
			
			WebContext.INSTANCE.cache().getBean(PaymentTransactionBO.class).add(transaction);
			// The new deduction is the firm object's current deduction plus this amount, so the
			// result depends on that object holding an up-to-date value.
			if (transaction.getAmount() > 0) {
				//FIRM DEDUCTION
				fiBO.updateDeduction(firm.getOrganId(), firm.getAmountDeduction() + transaction.getAmount());
			}
		}
		
		result.getMessage().put(codeSettings.getProviderID(), message);
		logger.debug("SMS has been sent {} message (s)", Integer.valueOf(total));
		if (StringUtils.hasLength(responseText)) {
			return new NotifyResult(message, responseText);
		} else {
			return new NotifyResult(message);
		}
	}
	
	/**
	 * A template is looked up only when both owner and ack uuid are present. Its message body is
	 * preferred, and its subject is used when the body is empty; either is filled from the ack's
	 * value map. Without usable template text, the message becomes every value except requestor,
	 * each prefixed by a space, in the map's key order. The result then goes through
	 * PageUtil.vn2Latin.
	 */
	private static String messageBuilder(String proid, String owner, String loc, AckMessageImpl result) {
		String message = "";
		logger.debug("messageBuilder {} with {}", owner, result.getUuid());
		if (StringUtils.hasLength(owner) && StringUtils.hasLength(result.getUuid())) {
			NotifyTemplate template = WebContext.INSTANCE.cache().getBean(NotifyTemplateBO.class).loadTemplate(proid, owner, loc, result.getUuid());
			logger.debug("Template found : {}", template);
			if (template != null) {
				if (StringUtils.hasLength(template.getMessage())) {
					message = TemplateUtil.contentBuilder(template.getMessage(), result.getMessage());
				} else if (StringUtils.hasLength(template.getSubject())) {
					message = TemplateUtil.contentBuilder(template.getSubject(), result.getMessage());
				}
			}
		}
		
		if (!StringUtils.hasLength(message)) {
			for (String itr:result.getMessage().keySet()) {
				if (!REQUESTOR.equalsIgnoreCase(itr)) {
					message += (" " + XParamUtils.getString(result.getMessage().get(itr), ""));
				}
			}
		}
		logger.debug("Message : {}", message);
		return PageUtil.vn2Latin(message);
	}
	
	/**
	 * Decodes the requestor value as Base64 JSON and copies each key into the transaction detail,
	 * overwriting entries with the same name. Any decoding or parsing error is swallowed and
	 * leaves the detail as it was.
	 */
	private static void requestDetailBuilder(PaymentTransaction transaction, AckMessageImpl result) {
		if (result.getMessage().containsKey(REQUESTOR)) {
			String requestor = (String) result.getMessage().get(REQUESTOR);
			if (StringUtils.hasLength(requestor)) {
				try {
					JSONObject data = JSONObject.fromObject(Base64.decodeToString(requestor));
					if (data != null && !data.isEmpty()) {
						for (Object element:data.keySet()) {
							transaction.getDetail().put(XParamUtils.getString(element), data.get(element));
						}
					}
				} catch (Throwable e) {}
			}
		}
	}
	
	/**
	 * total here is the message length in characters. The estimate is segments per message times
	 * recipient count times price, and an empty message estimates 0.
	 */
	private static float estimateFee(int total, AckMessageImpl result, float providerPrice) {
		if (total > 0) {
			return (rateCalculate(total) * result.getAlias().size()) * providerPrice;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the input unchanged when it is empty or when decryption throws.
	 */
	private static String getDecryptDbPassword(String codeDencrypt) {
		if (StringUtils.hasLength(codeDencrypt)) {
			try {
		        Object[] libs = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
		        return TrippleDesUtil.decrypt((Cipher) libs[0], (SecretKey) libs[1], codeDencrypt);
			} catch (Exception e) {
				// fall back to the stored value
			}
		}
		return codeDencrypt;
	}
	
	/**
	 * Counts 160-character segments rounded up: 160 gives 1, 161 gives 2 and 0 gives 0.
	 */
	private static int rateCalculate(int length) {
		return ((int) (length / 160)) + (length % 160 > 0 ? 1:0);
	}
}
