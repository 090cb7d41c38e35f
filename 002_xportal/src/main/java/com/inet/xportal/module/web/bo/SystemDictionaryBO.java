/*
 * Maintains dictionary entries of name, language and value in the "cloudms-system-dictionary"
 * collection and serves as the TranslateProvider that receives translations back. add stores an
 * entry once per name/language pair, defaulting the language to "vi", and for "vi" entries
 * publishes a TranslateDictionary message through PushEventBO naming this class as provider.
 * translateTextUpdate later stores the returned text as a new entry in the target language. init
 * seeds the collection from system-dictionary.json through add, so seeded "vi" entries also raise
 * translation requests.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.SystemDictionaryModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.message.TranslateDictionary;
import com.inet.xportal.nosql.web.provider.TranslateProvider;
import com.inet.xportal.util.JSONUtil;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("SystemDictionaryBO")
public class SystemDictionaryBO extends MagicContentBO<SystemDictionaryModel> implements BeanInitiateInvoke, TranslateProvider {

    private final static Logger logger = LoggerFactory.getLogger(SystemDictionaryBO.class);

    @Inject
    public SystemDictionaryBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloudms-system-dictionary");
    }

    @Override
    public String add(SystemDictionaryModel model) throws WebOSBOException {
        // An entry without a language is saved as "vi" and, through the check below, queued for
        // translation.
        if (!StringUtils.hasLength(model.getLanguage())) {
        	model.setLanguage("vi");
        }
        // An existing name/language entry returns its uuid and raises no new translation request.
        SystemDictionaryModel translate = loadByName(model.getName(), model.getLanguage());
        if (translate != null) {
            return translate.getUuid();
        }
        String rs = super.add(model);
        // The new id is set on the model so the message's msgID names the stored source entry that
        // translateTextUpdate loads later.
        model.setUuid(rs);
        // Default-language entries are pushed out for translation into the configured languages
        String lang = "vi";
        if (lang.equals(model.getLanguage())) {
            TranslateDictionary message = new TranslateDictionary();
            message.setText(model.getValue());
            message.setLanguage(model.getLanguage());
            // Target languages come from the loaded ini configuration.
            message.setMultilangual(ConfigureLoader.INSTANCE.ini().getLanguage());
            message.setMsgID(model.getUuid());
            message.setProvider(SystemDictionaryBO.class);
            PushEventBO eventBO = WebContext.INSTANCE.cache().getBean(PushEventBO.class);
            eventBO.message(message);
        }
        return rs;
    }

    public SearchDTO<SystemDictionaryModel> defValues() {
        // Returns only entries in "vi", the language that add sends out for translation.
        return query(new QueryImpl().field("language").equal("vi"));
    }

    public SystemDictionaryModel loadByName(String name, String language) {
        return super.load(new QueryImpl().field("language").equal(language).field("name").equal(name));
    }

    @Override
    public void translateTextUpdate(String msgID, String language, String message) {
        try {
            // msgID is the uuid of the "vi" source entry; an unknown id stores nothing.
            SystemDictionaryModel translate = super.load(msgID);
            if (translate != null) {
                SystemDictionaryModel msg = loadByName(translate.getName(), language);
                // A translation already stored in that language is kept and the incoming text is
                // dropped.
                if (msg == null) {
                    msg = new SystemDictionaryModel();
                    msg.setName(translate.getName());
                    msg.setLanguage(language);
                    msg.setValue(message);
                    super.add(msg);
                }
            }
        } catch (Throwable e) {
            // Failures are logged, not thrown, so a failed save does not reach the caller that
            // delivers the translation.
            logger.error("Save translated dictionary {} in language {} fail.", msgID, language, e);
        }

    }

    @Override
    public void init() {
        // Thuc hien update lai cac ban dich trong file
        // Load tu file len neu chua ton tai
        logger.debug("init dictionary data from system-dictionary.json file");
        // A missing or empty resource skips seeding without error.
        String data = ResourceUtil.getResourceAsString("system-dictionary.json");
        if (StringUtils.hasLength(data)) {
            JSONArray messages = ResourceUtil.getJsonAsArray(data);
            if (messages.size() > 0) {
                SystemDictionaryModel model;
                logger.debug("load {} items", messages.size());
                for (int i = 0; i < messages.size(); i++) {
                    JSONObject o = (JSONObject) messages.get(i);
                    model = JSONUtil.json2Bean(SystemDictionaryModel.class, o);
                    // Entries lacking name or language are skipped, so the "vi" default in add
                    // never applies to seeded entries.
                    if (StringUtils.hasLength(model.getName()) && StringUtils.hasLength(model.getLanguage())) {
                        logger.debug("update this dictionary {} in language {}", model.getName(), model.getLanguage());
                        try {
                            SystemDictionaryModel existed = loadByName(model.getName(), model.getLanguage());
                            // Only missing entries are added; values already stored are never
                            // overwritten from the file.
                            if (existed == null || !StringUtils.hasLength(existed.getUuid())) {
                                add(model);
                            }
                        } catch (Throwable e) {
                            // A failing entry is logged at debug level and the loop continues with
                            // the next one.
                            logger.debug("Load from database fail. {}", e);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected Class<SystemDictionaryModel> getClassConvetor() {
        return SystemDictionaryModel.class;
    }
}
