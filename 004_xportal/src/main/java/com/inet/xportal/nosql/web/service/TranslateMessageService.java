/*
 * Translates message keys into other languages, stores them through the message key business
 * object, and reloads the script bundle when the work reports success. A message with text
 * translates that one key from its language into each listed language. A message without text
 * starts a site-wide pass that translates the Vietnamese keys of each module into each configured
 * language that lacks them, then redeploys the keys as resources under WEB-INF/classes.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.message.TranslateMessage;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.TranslateUtil;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.event.EventProvider;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dich vu dich va luu tru ma ngon ngu.
 */
@Named(value = "TranslateMessageService")
@XPortalEvent
public class TranslateMessageService implements EventProvider<TranslateMessage> {

    private static final Logger logger = LoggerFactory.getLogger(TranslateMessageService.class);

    /**
     * Reads and writes message keys for both the single-key path and the site-wide pass.
     */
    @Inject
    private MessageKeyBO messageBO;

    @Override
    public void delivery(TranslateMessage obj) {
        if (!TranslateUtil.translation()) {
            return;
        }
        logger.debug("Translating...");
        // Set to true once at least one key is stored, or to the redeploy result in the site-wide
        // pass; it decides whether the bundle is reloaded.
        boolean result = false;
        if (StringUtils.hasLength(obj.getText())) {
            // A text with no source language, no key or no target languages cannot be translated,
            // so the message is ignored.
            if (!StringUtils.hasLength(obj.getLanguage()) || !StringUtils.hasLength(obj.getMessageKey())
                    || obj.getMultilangual() == null || obj.getMultilangual().length <= 0) {
                // Khong xac dinh dc noi dung can translation
                return;
            }
            SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class)
                    .loadByContext();
            Multilangual multi;
            MessageKey mk;
            for (String lang : obj.getMultilangual()) {
                if (obj.getLanguage().equals(lang)) {
                    // Cung ngon ngu, khong can dich thuat
                    continue;
                }
                multi = TranslateUtil.translation(site, obj.getLanguage(), lang, obj.getText());
                if (multi == null || !StringUtils.hasLength(multi.getText())) {
                    // Khong dịch thuật dc noi dung
                    continue;
                }
                // Each target language gets its own MessageKey with the same group and key, and
                // only the language and text differ.
                mk = new MessageKey();
                mk.setGroup(obj.getGroup());
                mk.setLanguage(lang);
                mk.setMessageKey(obj.getMessageKey());
                mk.setText(multi.getText());
                messageBO.add(mk);
                result = true;
            }
        } else {
            // Here the result comes from deploying the resources, not from whether any new key was
            // translated.
            result = siteTranslate();
        }
        // Reloading makes the script bundle serve the newly stored texts.
        if (result) {
            // Tai lai script bundle
            ScriptBundleManager.INSTANCE.reload();
        }
    }

    /**
     * Dịch toàn bộ các mã tiếng Việt sang đa ngữ.
     *
     * @return
     */
    private boolean siteTranslate() {
        // Resources are deployed to the web path joined with WEB-INF and classes.
        String path = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), new String[]{"WEB-INF", "classes"});
        // Thong tin site
        SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
        Multilangual multi;
        MessageKey mk;
        MessageKey translated;
        List<String> langs;
        for (String group : (List<String>) (List) WebContext.INSTANCE.cache().getModules()) {
            // Vietnamese is the fixed source language; a module with no Vietnamese keys has
            // nothing to translate.
            langs = messageBO.messageKeys("vi", group);
            if (CollectionUtils.isEmpty(langs)) {
                // Khong co noi dung can translation
                continue;
            }
            for (String lang : ConfigureLoader.INSTANCE.ini().getLanguage()) {
                logger.debug("Site language {} is translating... ", lang);
                if ("vi".equals(lang)) {
                    // Khong can dich thuat tieng Viet sang tieng Viet
                    continue;
                }
                for (String temp : langs) {
                    // Keys already present in the target language are not translated again, so a
                    // repeated run only fills the gaps.
                    if (messageBO.exists(lang, group, temp)) {
                        continue;
                    }
                    // Gọi dịch vụ dịch mã ngữ từ tiếng Việt sang ngôn ngữ chỉ định
                    mk = messageBO.loadByKey(temp, group, "vi");
                    if (mk == null) {
                        continue;
                    }
                    // A failure on one key is logged and the loop moves on to the next key.
                    try {
                        logger.debug("Text {} is translating...", mk.getText());
                        // Xử lý dịch từ tiếng Việt
                        multi = TranslateUtil.translation(site, mk.getLanguage(), lang, mk.getText());
                        if (multi == null || !StringUtils.hasLength(multi.getText())) {
                            // Khong dịch thuật dc noi dung
                            continue;
                        }
                        translated = new MessageKey();
                        translated.setGroup(group);
                        translated.setLanguage(lang);
                        translated.setMessageKey(temp);
                        translated.setText(multi.getText());
                        messageBO.add(translated);
                    } catch (Throwable ex) {
                        logger.warn("Text {} fail as translation. {}", mk.getText(), ex);
                    }
                }
            }
        }
        // Trien khai lai resource ra thu muc classes
        return messageBO.resourceDeploy(path);
    }
}
