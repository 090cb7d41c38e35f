/*
 * Stores notification provider records by name in the "cloudms-notify-provider" collection, and
 * copies each write into the SMSProviderManager cache so the cache matches the store. add and
 * update first load the record by name, change it, save it, and then set the cache item under the
 * same name. At startup, init indexes name and loads into the cache each stored provider whose
 * name is not in the built-in providers list.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.cache.SMSProviderManager;
import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.module.web.plugin.SMSServiceProvider;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("NotifyProviderBO")
public class NotifyProviderBO extends MagicContentBO<NotifyProvider> implements BeanInitiateInvoke {

	/**
	 * Built-in provider names. smsProvider leaves these out, so any other stored name is treated
	 * as an SMS provider.
	 */
	public static List<String> providers = Arrays.asList("UNIFIED-PUSH-PROVIDER", "zalo-provider", "EmailMessageProvider");

	/**
	 * Compares against providers ignoring case, so "Zalo-Provider" returns true. A null name
	 * returns false because equalsIgnoreCase(null) is false.
	 */
	public static boolean provider(String name) {
		for (String provider : providers) {
			if (provider.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	@Inject
	protected NotifyProviderBO(@ContentContext(context = "CloudMngm") MagicContentBF smsProviderBF) {
		super(smsProviderBF, "cloudms-notify-provider");
	}

	@Override
	public String add(NotifyProvider entity) throws WebOSBOException {
		// The name acts as the natural key: if a record with this name exists, it is updated in
		// place instead of a second record being added.
		NotifyProvider storedEntity = loadByName(entity.getName());
		if (storedEntity == null) {
			SMSProviderManager.INSTANCE.provider().setItem(entity.getName(), entity);
			return super.add(entity);
		}
		// Only beanClass and smsClass come from the incoming entity; the stored price, currency
		// and other fields are kept.
		storedEntity.setBeanClass(entity.getBeanClass());
		storedEntity.setSmsClass(entity.getSmsClass());
		super.update(storedEntity.getUuid(), storedEntity);
		SMSProviderManager.INSTANCE.provider().setItem(storedEntity.getName(), storedEntity);
		return storedEntity.getUuid();
	}

	/**
	 * Does nothing when no provider has this name. A price of zero or less, or an empty or null
	 * currency code, leaves the stored value as it is, so update("x", 0, "USD") changes only the
	 * currency.
	 */
	public void update(String name, float price, String currencyCode) {
		NotifyProvider storedEntity = loadByName(name);
		if (storedEntity != null) {
			if (price > 0)
				storedEntity.setPrice(price);
			if (StringUtils.hasLength(currencyCode))
				storedEntity.setCurrencyCode(currencyCode);
			super.update(storedEntity.getUuid(), storedEntity);
			SMSProviderManager.INSTANCE.provider().setItem(storedEntity.getName(), storedEntity);
		}
	}

	public SearchDTO<NotifyProvider> smsProvider() throws WebOSBOException {
		// Leaves out the built-in names and passes retrievedFields(false, "beanClass") for the
		// beanClass field; init sets beanClass on each result afterwards.
		return super.query((QueryImpl) ((Query) new QueryImpl().field("name").notIn(providers)).retrievedFields(false, "beanClass"));
	}

	public NotifyProvider loadByName(String name) throws WebOSBOException {
		return super.load(new QueryImpl().field("name").equal(name));
	}

	@Override
	public void init() {
		ensureIndex("name");
		SearchDTO<NotifyProvider> smsProviders = smsProvider();
		if (smsProviders != null && smsProviders.getTotal() > 0) {
			for (NotifyProvider entity : smsProviders.getItems()) {
				// beanClass is replaced before caching, so every cached SMS provider uses
				// SMSServiceProvider whatever was stored.
				entity.setBeanClass(SMSServiceProvider.class);
				SMSProviderManager.INSTANCE.provider().setItem(entity.getName(), entity);
			}
		}
	}

	@Override
	protected Class<NotifyProvider> getClassConvetor() {
		return NotifyProvider.class;
	}

}
