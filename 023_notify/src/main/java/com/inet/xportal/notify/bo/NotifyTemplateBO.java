/*
 * Stores message templates, each tied to a provider's uuid by providerID and identified within
 * that provider by code, with optional language and firmPrefix fields for filtering.
 * MessageFactory reaches loadByCode through the provider's uuid. load finds a template by its
 * stored id plus firmPrefix, and query lists a provider's templates narrowed by whichever filters
 * are given. init creates indexes covering these query shapes and then seeds SMS templates. That
 * seeding needs the SMS provider record to exist already.
 */
package com.inet.xportal.notify.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.notify.model.NotifyProvider;
import com.inet.xportal.notify.model.NotifyTemplate;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CloudSMSTemplateBO")
public class NotifyTemplateBO extends MagicContentBO<NotifyTemplate> implements BeanInitiateInvoke {

	@Inject
	private NotifyProviderBO providerBO;

	@Inject
	public NotifyTemplateBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloudms-sms-template");
	}

	@Override
	public String add(NotifyTemplate bean) throws WebOSBOException {
		// The field names passed to the base add, providerID and code, are the same pair that
		// loadByCode matches on.
		return super.add(bean, new String[] { "providerID", "code" });
	}

	public NotifyTemplate load(String code, String brand) throws WebOSBOException {
		// The code argument is turned into a record id by BaseDBStore.getId and matched against
		// _id, together with firmPrefix equal to brand.
		return super.load((QueryImpl) (Query) ((Query) new QueryImpl().field("_id")
				.equal(BaseDBStore.getId(code))).field("firmPrefix").equal(brand));
	}

	public NotifyTemplate loadByCode(String providerID, String code) throws WebOSBOException {
		// A template is returned only when both providerID and code match.
		return super.load((QueryImpl) (Query) ((Query) new QueryImpl().field("providerID").equal(providerID))
				.field("code").equal(code));
	}

	@SuppressWarnings("unchecked")
	public SearchDTO<NotifyTemplate> query(String providerID, String lang, String brand) throws WebOSBOException {
		// providerID is always applied, and the other filters only when non-empty; for example,
		// query(pid, "vi", "") filters on providerID and language only.
		Query query = (Query) new QueryImpl().field("providerID").equal(providerID);
		if (StringUtils.hasLength(lang)) {
			query.field("language").equal(lang);
		}
		if (StringUtils.hasLength(brand)) {
			query.field("firmPrefix").equal(brand);
		}
		return super.query((QueryImpl) query);
	}

	@Override
	protected Class<NotifyTemplate> getClassConvetor() {
		return NotifyTemplate.class;
	}

	@Override
	public void init() {
		// ensure index for faster information retrieval.
		ensureIndex("firmPrefix");
		ensureIndex("providerID");
		// These compound indexes mirror the field combinations used by loadByCode and by each
		// filter mix in query.
		ensureIndex("providerID,code");
		ensureIndex("providerID,language");
		ensureIndex("providerID,firmPrefix");
		ensureIndex("providerID,language,firmPrefix");

		// initiate templates for default VHTSMSProvider
		NotifyProvider smsProvider = providerBO.loadByName("VHTSMSProvider", "iNetSMS");
		// Seeding is skipped when no SMS provider record exists under its brand, for example if
		// the provider BO's init has not run yet.
		if (smsProvider != null) {
			NotifyTemplate template = new NotifyTemplate();
			template.setCode("ACCOUNT-ACTIVATED");
			template.setFirmPrefix("iNetSMS");
			template.setProviderID(smsProvider.getUuid());
			// Each template copies the provider's price at seeding time, which is 550 for the
			// seeded provider.
			template.setPrice(smsProvider.getPrice());
			template.setMessage("Tai khoan su dung iCloud Platform cua quy khach da duoc kich hoat");
			template.setSubject("Tai khoan su dung iCloud Platform cua quy khach da duoc kich hoat");
			add(template);

			template = new NotifyTemplate();
			template.setCode("ACCOUNT-ACTIVATE-CODE");
			template.setFirmPrefix("iNetSMS");
			template.setProviderID(smsProvider.getUuid());
			template.setPrice(smsProvider.getPrice());
			// Text in braces, such as {code}, marks a placeholder; in every seeded template the
			// subject and message carry the same text.
			template.setSubject("Ma so kich hoat tai khoan: {code}.");
			template.setMessage("Ma so kich hoat tai khoan: {code}.");
			add(template);

			template = new NotifyTemplate();
			template.setCode("EXPWAY-TICKET-PROGRESS");
			template.setFirmPrefix("iNetSMS");
			template.setProviderID(smsProvider.getUuid());
			template.setPrice(smsProvider.getPrice());
			template.setSubject("Thu tuc {procedure} cua anh/chi dang/da xu ly tai {address}.");
			template.setMessage("Thu tuc {procedure} cua anh/chi dang/da xu ly tai {address}.");
			add(template);

			template = new NotifyTemplate();
			template.setCode("EXPWAY-TICKET-COMPLETED");
			template.setFirmPrefix("iNetSMS");
			template.setProviderID(smsProvider.getUuid());
			template.setPrice(smsProvider.getPrice());
			template.setSubject("Thu tuc {procedure} cua anh/chi da hoan thanh.");
			template.setMessage("Thu tuc {procedure} cua anh/chi da hoan thanh.");
			add(template);

			template = new NotifyTemplate();
			template.setCode("EXPWAY-TICKET-ADDITIONAL");
			template.setFirmPrefix("iNetSMS");
			template.setProviderID(smsProvider.getUuid());
			template.setPrice(smsProvider.getPrice());
			template.setSubject("Thu tuc {procedure} cua anh/chi yeu cau bo sung ho so.");
			template.setMessage("Thu tuc {procedure} cua anh/chi yeu cau bo sung ho so.");
			add(template);

			template = new NotifyTemplate();
			template.setCode("EXPWAY-TICKET-REJECTED");
			template.setFirmPrefix("iNetSMS");
			template.setProviderID(smsProvider.getUuid());
			template.setPrice(smsProvider.getPrice());
			template.setSubject("Thu tuc {procedure} cua anh/chi chua duoc xu ly.");
			template.setMessage("Thu tuc {procedure} cua anh/chi chua duoc xu ly.");
			add(template);
		}
	}
}
