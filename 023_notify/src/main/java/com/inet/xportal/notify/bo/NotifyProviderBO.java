/*
 * Stores notification provider records identified by name and brand. add fills in a default brand
 * and, for the SMS provider name, the bean class, then skips records whose name and brand already
 * exist. loadByName applies the same default brand, so lookups and inserts agree. init seeds three
 * providers, and the duplicate check in add lets it run again without adding them twice.
 */
package com.inet.xportal.notify.bo;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.notify.model.NotifyProvider;
import com.inet.xportal.nosql.web.provider.EmailMessageProvider;
import com.inet.xportal.notify.provider.VHTSMSProvider;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CloudNotifyProviderBO")
public class NotifyProviderBO extends MagicContentBO<NotifyProvider> implements BeanInitiateInvoke {

	private static final String DEFAULT_PROVIDER_BRAND = "iNet Solutions Provider";

	@Inject
	private CloudServiceConfigBO configBO;

	@Inject
	public NotifyProviderBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloudms-notify-provider");
	}

	@Override
	public String add(NotifyProvider provider) throws WebOSBOException {
		// A provider named VHTSMSProvider, in any letter case, always gets the SMS provider class
		// as its bean class, replacing whatever was set.
		if ("VHTSMSProvider".equalsIgnoreCase(provider.getName())) {
			provider.setBeanClazz(VHTSMSProvider.class.getName());
		}
		if (!StringUtils.hasLength(provider.getBrand())) {
			provider.setBrand(DEFAULT_PROVIDER_BRAND);
		}
		// Returns the stored uuid instead of inserting a second record with the same name and
		// brand.
		NotifyProvider existent = loadByName(provider.getName(), provider.getBrand());
		if (existent != null) {
			return existent.getUuid();
		}
		return super.add(provider);
	}

	public NotifyProvider loadByName(String name) throws WebOSBOException {
		return loadByName(name, DEFAULT_PROVIDER_BRAND);
	}

	public NotifyProvider loadByName(String name, String brand) throws WebOSBOException {
		// A null or empty brand is treated as the default, matching how add stored it.
		if (!StringUtils.hasLength(brand)) {
			brand = DEFAULT_PROVIDER_BRAND;
		}
		return super.load((QueryImpl) (Query) ((Query) new QueryImpl().field("name").equal(name))
				.field("brand").equal(brand));
	}

	@Override
	protected Class<NotifyProvider> getClassConvetor() {
		return NotifyProvider.class;
	}

	@Override
	public void init() {
		// The push provider is given no bean class, unlike the two below.
		NotifyProvider provider = new NotifyProvider();
		provider.setAccount(configBO.getSystemEmail());
		provider.setName("UNIFIED-PUSH-PROVIDER");
		provider.setBrief("Unified Push Provider");
		add(provider);

		provider = new NotifyProvider();
		provider.setAccount(configBO.getSystemEmail());
		provider.setName("EmailMessageProvider");
		provider.setBeanClazz(EmailMessageProvider.class.getName());
		provider.setBrief("Email Provider");
		add(provider);

		// Only this seed has a price, which turns on the quotation check in MessageFactory.send.
		provider = new NotifyProvider();
		provider.setName("VHTSMSProvider");
		provider.setBeanClazz(VHTSMSProvider.class.getName());
		provider.setBrand("iNetSMS");
		provider.setBrief("iNetSMS Provider");
		provider.setAccount("sms-account-example");
		provider.setCode("37SuGHRHa88=");
		provider.setPrice(550);
		add(provider);
	}
}
