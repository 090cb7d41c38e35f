/*
 * Translates a dictionary entry's text into each requested language and stores every result
 * through a translate provider bean named in the message. The provider is looked up from the web
 * context, translation must be enabled, and the text, message ID and provider must all be present.
 * The site of the current web context then supplies the settings passed to each translation call.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.message.TranslateDictionary;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.provider.TranslateProvider;
import com.inet.xportal.nosql.web.util.TranslateUtil;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dich vu dich noi dung tu dien va luu tru ban dich
 */
@Named(value = "TranslateDictionaryService")
@XPortalEvent
public class TranslateDictionaryService implements EventProvider<TranslateDictionary> {

    private static final Logger logger = LoggerFactory.getLogger(TranslateDictionaryService.class);

    @Override
    public void delivery(TranslateDictionary obj) {
        logger.debug("Translating...");
        TranslateProvider tp = null;
        // With no provider name, tp stays null and the check below ends the call.
        if (obj.getProvider() != null) {
            // Provider luu tru ban dich
            tp = (TranslateProvider) WebContext.INSTANCE.cache()
                    .getBean(obj.getProvider());
        }
        if (!TranslateUtil.translation()) {
            // Khong ho tro dich vu translation
            return;
        }
        if (!StringUtils.hasLength(obj.getText())
                || !StringUtils.hasLength(obj.getMsgID()) || tp == null) {
            // Khong xac dinh dc noi dung can translation hoac dich
            return;
        }
        SiteDataModel site = WebContext.INSTANCE.cache()
                .getBean(SiteBO.class).loadByContext(WebContext.INSTANCE.
                cache().getWebContext());
        Multilangual multi;
        // Each target language other than the source is translated on its own. For example, source
        // "vi" with languages ["vi","en","fr"] translates only into "en" and "fr", and a language
        // whose result is null or empty is skipped without stopping the rest.
        for (String lang : obj.getMultilangual()) {
            if (obj.getLanguage().equals(lang)) {
                continue;
            }
            multi = TranslateUtil.translation(site, obj.getLanguage(), lang, obj.getText());
            if (multi == null || !StringUtils.hasLength(multi.getText())) {
                // Khong dịch thuật dc noi dung
                continue;
            }
            // The translation is stored under the entry's message ID for the target language.
            tp.translateTextUpdate(obj.getMsgID(), lang, multi.getText());
        }
    }
}
