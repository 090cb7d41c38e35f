/*
 * Stores notification message templates keyed by provider, firm code, language and code, and picks
 * which template to use, falling back to the "CLOUD-MNGM" firm and the "vi" language.
 * templateInitiation turns a JSON array of template objects into records and routes each one to
 * the push provider or to the given provider. It then passes each record to add, which fills in
 * defaults and skips any template whose four-part key already exists. loadTemplate searches the
 * organisation and the defaults in one query and chooses the closest match in memory.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.util.JSONUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.model.NotifyTemplate;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("CloudNotifyTemplateBO")
public class NotifyTemplateBO extends MagicContentBO<NotifyTemplate> implements BeanInitiateInvoke {

	@Inject
	public NotifyTemplateBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloudms-notify-template");
	}

	@Override
	public String add(NotifyTemplate entity) throws WebOSBOException {
		// Defaults are filled in before the duplicate lookup, so the lookup uses the same key that
		// would be stored.
		if (!StringUtils.hasLength(entity.getLanguage())) {
			entity.setLanguage("vi");
		}
		if (!StringUtils.hasLength(entity.getFirmCode()))
			entity.setFirmCode("CLOUD-MNGM");
		NotifyTemplate storedEntity = loadByCode(entity.getProviderID(), entity.getFirmCode(), entity.getLanguage(), entity.getCode());
		// An existing key is not overwritten: its uuid is returned and the new content is dropped.
		if (storedEntity != null)
			return storedEntity.getUuid();
		return super.add(entity);
	}

	public NotifyTemplate load(String templateId, String firmCode) throws WebOSBOException {
		// Matches the id only within the given firm, so an id that belongs to another firm finds
		// nothing.
		return super.load(((Query) new QueryImpl().field("_id").equal(BaseDBStore.getId(templateId)))
				.field("firmCode").equal(firmCode));
	}

	public NotifyTemplate loadByCode(String providerID, String firmCode, String language, String code) throws WebOSBOException {
		return super.load(new QueryImpl().field("providerID").equal(providerID)
				.field("firmCode").equal(firmCode).field("language").equal(language)
				.field("code").equal(code));
	}

	public NotifyTemplate loadTemplate(String providerID, String organId, String language, String code) {
		// One query covers up to four combinations: organId or "CLOUD-MNGM", crossed with language
		// or "vi". Example: organId "A", language "en". If only ("CLOUD-MNGM","en") and ("A","vi")
		// exist, the second loop returns ("A","vi"), because a firm match outranks a language
		// match.
		SearchDTO<NotifyTemplate> found = super
				.query(new QueryImpl().field("providerID").equal(providerID)
						.field("firmCode").in(CollectionUtils.asList(organId, "CLOUD-MNGM"))
						.field("language").in(CollectionUtils.asList(language, "vi"))
						.field("code").equal(code));
		if (found != null && found.getTotal() > 0) {
			// prefer firm and language match, then firm only, then language only, then any
			for (NotifyTemplate templates : found.getItems()) {
				// organId and language must not be null here, because equals is called on them.
				if (organId.equals(templates.getFirmCode()) && language.equals(templates.getLanguage()))
					return templates;
			}
			for (NotifyTemplate templates : found.getItems()) {
				if (organId.equals(templates.getFirmCode()))
					return templates;
			}
			for (NotifyTemplate templates : found.getItems()) {
				if (language.equals(templates.getLanguage()))
					return templates;
			}
			// Reached only when no record has the requested firm or language, which leaves only
			// default-firm, default-language records.
			return found.getItems().get(0);
		}
		return null;
	}

	public void removeByFirm(String providerId, String firmCode) throws WebOSBOException {
		super.remove(new QueryImpl().field("providerID").equal(providerId)
				.field("firmCode").equal(firmCode));
	}

	/**
	 * An empty or null language or organId drops that filter, so query(p, null, null) returns
	 * every template of provider p.
	 */
	public SearchDTO<NotifyTemplate> query(String providerId, String organId, String language) throws WebOSBOException {
		Query query = new QueryImpl().field("providerID").equal(providerId);
		if (StringUtils.hasLength(language))
			query.field("language").equal(language);
		if (StringUtils.hasLength(organId))
			query.field("firmCode").equal(organId);
		return super.query((QueryImpl) query);
	}

	public void resourceInitiation(NotifyProvider provider, String organId, String resourceName) {
		try {
			templateInitiation(provider, organId, ResourceUtil.getResourceAsString(resourceName));
		} catch (Throwable ex) {}
	}

	public void templateInitiation(NotifyProvider provider, String organId, String templates) {
		try {
			if (!StringUtils.hasLength(templates))
				return;
			JSONArray array = ResourceUtil.getJsonAsArray(templates);
			if (array.size() <= 0)
				return;
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = (JSONObject) array.get(i);
				NotifyTemplate template = JSONUtil.json2Bean(NotifyTemplate.class, jsonObject);
				// Entries with no code, or with neither a subject nor a message, are skipped.
				if (!StringUtils.hasLength(template.getCode()) || !(StringUtils.hasLength(template.getSubject()) || StringUtils.hasLength(template.getMessage())))
					continue;
				// Any firm code read from the JSON is replaced by organId.
				template.setFirmCode(organId);
				if (!StringUtils.hasLength(template.getLanguage())) {
					template.setLanguage("vi");
				}
				// A "content" key overrides any message read from the JSON.
				if (jsonObject.has("content"))
					template.setMessage(jsonObject.getString("content"));
				// A true "push" flag sends the template to the unified push provider even when a
				// provider is given. With no push flag and a null provider, the template keeps the
				// providerID from the JSON, and it is added only if that value is non-empty.
				if (jsonObject.has("push") && XParamUtils.getBoolean(jsonObject.get("push")))
					template.setProviderID("UNIFIED-PUSH-PROVIDER");
				else if (provider != null)
					template.setProviderID(provider.getName());
				if (StringUtils.hasLength(template.getProviderID())) {
					add(template);
				}
			}
		} catch (Throwable e) {}
	}

	@Override
	protected Class<NotifyTemplate> getClassConvetor() {
		return NotifyTemplate.class;
	}

	@Override
	public void init() {
		// These compound indexes cover the filter combinations used by loadByCode, query,
		// loadTemplate and removeByFirm.
		ensureIndex("providerID");
		ensureIndex("providerID,language");
		ensureIndex("providerID,language,firmCode");
		ensureIndex("providerID,language,firmCode,code");
		ensureIndex("providerID,firmCode");
		ensureIndex("providerID,firmCode,code");
	}
}
