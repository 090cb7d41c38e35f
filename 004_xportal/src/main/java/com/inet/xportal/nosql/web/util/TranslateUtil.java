/*
 * Wraps the translation features of the lotus proxy: translation() decides whether translation is
 * active, and only then does suggestion push a SuggestionMessage through PushEventBO, while
 * translation(...) and tips(...) query the proxy directly and return null on any failure.
 */
package com.inet.xportal.nosql.web.util;

import com.inet.xportal.nosql.web.data.TransOption;
import com.inet.xportal.nosql.web.message.SuggestionMessage;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.List;

import org.apache.shiro.util.StringUtils;

/**
 * Common Tanslate Features Wrapper Tool.
 */
public class TranslateUtil {

	public static boolean translation() {
		// Web-deploy mode turns translation off; otherwise it needs the configuration switch on
		// and a non-empty language service key.
		if (WebContext.INSTANCE.cache().isWebdeploy())
			return false;
		else if (ConfigureLoader.INSTANCE.translation())
			return StringUtils.hasLength(SiteProfileUtil.lotusProxy().languageServiceKey());
		return false;
	}

	public static Multilangual translation(SiteDataModel site, String srcLanguage, String language, String text) {
		try {
			// Any Throwable from the proxy yields null, so callers must check for it.
			return SiteProfileUtil.lotusProxy().translator(srcLanguage, language, text);
		} catch (Throwable e) {
			// ignore!
		}
		return null;
	}

	public static void suggestion(String srcLanguage, String language, String text, String tip) {
		if (translation()) {
			SuggestionMessage suggestion = new SuggestionMessage();
			suggestion.setSrclang(srcLanguage);
			suggestion.setSuggestion(tip);
			suggestion.setTargetlang(language);
			suggestion.setText(text);
			// The message carries source and target language, text and tip, and is pushed only
			// while translation is active.
			WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(suggestion);
		}
	}

	public static List<TransOption> tips(SiteDataModel site, String srcLanguage, String language, String text) {
		try {
			return SiteProfileUtil.lotusProxy().query(srcLanguage, language, text);
		} catch (Throwable e) {
			// ignore!
		}
		return null;
	}

}
