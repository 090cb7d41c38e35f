/*
 * Keeps the supported languages in the "language-supported" collection, one record per language
 * code, and looks them up by "code". Both adding paths first look up the code and return the
 * existing record, or its uuid, when one is found. addLanguage builds an activated record with the
 * English name from LanguageSupported.LANGUAGES and stores it directly. The overridden add also
 * fills in missing English and native names, the native one by translating from English when
 * TranslateUtil allows it.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.LanguageSupported;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.LanguageModel;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.util.TranslateUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "LanguageModelBO")
public class LanguageModelBO extends MagicContentBO<LanguageModel> implements
	BeanInitiateInvoke {

	@Inject
	public LanguageModelBO(@ContentContext(context = "CloudFirm")
	final MagicContentBF contentBF) {
		super(contentBF, "language-supported");
	}

	public LanguageModel loadByCode(String code) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>().field("code").equal(code);
		return super.load((QueryImpl<JSONDB>) query);
	}

	public LanguageModel addLanguage(String code) throws WebOSBOException {
		LanguageModel model = loadByCode(code);
		if (model != null)
			return model;

		model = new LanguageModel();
		model.setActivated(true);
		model.setCode(code);
		model.setEnglishText(LanguageSupported.LANGUAGES.get(code));
		// Calls super.add rather than the overriding add, so no translation is attempted and the
		// native name stays unset.
		super.add(model);
		return model;
	}

	@Override
	public String add(LanguageModel model) throws WebOSBOException {
		LanguageModel languageModel = loadByCode(model.getCode());
		// A stored code wins: its uuid is returned, and the given model is neither stored nor
		// changed.
		if (languageModel != null) {
			return languageModel.getUuid();
		}
		if (!StringUtils.hasLength(model.getEnglishText())) {
			model.setEnglishText(LanguageSupported.LANGUAGES.get(model.getCode()));
		}
		// The native name is filled only when it is missing and the code is not "en" in any letter
		// case.
		if (!StringUtils.hasLength(model.getNativeText())
			&& !"en".equalsIgnoreCase(model.getCode())) {
			// The argument-free TranslateUtil.translation() decides whether translation runs at
			// all. The call uses the site loaded from the current context, with "en" as the source
			// and the model's code as the target. A null or empty result leaves the native name
			// unset.
			if (TranslateUtil.translation()) {
				Multilangual multilangual = TranslateUtil.translation(
					WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext(),
					"en",
					model.getCode(),
					model.getEnglishText());
				if (multilangual != null
					&& StringUtils.hasLength(multilangual.getText()))
					model.setNativeText(multilangual.getText());
			}
		}

		return super.add(model);
	}

	public SearchDTO<LanguageModel> queryActivated() throws WebOSBOException {
		// Lists only the records with "activated" set to true; no paging is applied.
		Query<JSONDB> query = new QueryImpl<JSONDB>().field("activated").equal(
			true);
		return super.query((QueryImpl<JSONDB>) query);
	}

	@Override
	protected Class<LanguageModel> getClassConvetor() {
		return LanguageModel.class;
	}

	@Override
	public void init() {
		// Indexes the two fields this store filters by, "code" and "activated".
		ensureIndex("code");
		ensureIndex("activated");
	}
}
