/*
 * As firm administrator, checks the language and message-key services. A language can be created
 * once and is refused when repeated, unknown or empty. A message key created without a language is
 * stored in Vietnamese. Listing keys in another language still shows a key's Vietnamese source
 * text where it has one. Keys sit in the common group _## and are filtered by keyword.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.inet.xportal.nosql.web.bo.LanguageModelBO;
import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.data.MessageKeyDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.LanguageModel;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import org.junit.After;
import org.junit.Test;

/** Languages of the platform. */
public class LanguageMessageTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void supportedLanguageIsAddedOnceOnly() {
        AccountAdministrationTest.firmAdmin();
        // activated false must be kept, as isActivated on the stored copy shows.
        LanguageModel created = (LanguageModel) PlatformTestSupport.service("languagecreate", params("language", "fr", "activated", "false"));
        LanguageModel stored = WebContext.INSTANCE.cache().getBean(LanguageModelBO.class).loadByCode("fr");
        assertEquals(created.getUuid(), stored.getUuid());
        assertFalse(stored.isActivated());

        // registered already, not supported, missing
        for (String language : new String[] { "fr", "xx-unknown", "" }) {
            try {
                // Each of the three values must throw WebOSBOException; reaching fail means the
                // service accepted it.
                PlatformTestSupport.service("languagecreate", params("language", language));
                fail(language);
            } catch (WebOSBOException expected) {
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messageKeyCreatedIsListed() {
        AccountAdministrationTest.firmAdmin();
        // No language parameter is given, yet the created key answers vi.
        MessageKey created = (MessageKey) PlatformTestSupport.service("messagekeycreate", params("messageKey", "t004.hello", "text", "Xin chao"));
        assertEquals("vi", created.getLanguage());
        // _## is the name the common group is searched under, with t004 as keyword.
        SearchDTO<MessageKey> listed = (SearchDTO<MessageKey>) PlatformTestSupport.service("messagekeylist", params("group", "_##", "keyword", "t004"));
        // a key without a group falls in the common group
        assertEquals(1, listed.getItems().size());
        assertEquals("t004.hello", listed.getItems().get(0).getMessageKey());
        assertEquals("Xin chao", WebContext.INSTANCE.cache().getBean(MessageKeyBO.class).getText("t004.hello", "vi"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void translatedKeyWithoutVietnameseTextIsStillListed() {
        AccountAdministrationTest.firmAdmin();
        MessageKeyBO messages = WebContext.INSTANCE.cache().getBean(MessageKeyBO.class);
        // Key a has both vi and en texts, key b only en.
        messages.add(message("t064.pair.a", "vi", "Xin chao"));
        messages.add(message("t064.pair.a", "en", "Hello"));
        messages.add(message("t064.pair.b", "en", "Bye"));
        SearchDTO<MessageKeyDTO> listed = (SearchDTO<MessageKeyDTO>) PlatformTestSupport.service("messagekeylist",
                params("language", "en", "group", "_##", "keyword", "t064.pair"));
        // Both en keys are listed although b has no vi text; srcText carries the vi text, Xin chao
        // for a and null for b.
        assertEquals(2, listed.getItems().size());
        for (MessageKeyDTO key : listed.getItems()) {
            assertEquals("t064.pair.a".equals(key.getMessageKey()) ? "Xin chao" : null, key.getSrcText());
        }
    }

    /**
     * Builds an unsaved key in the common group _## for adding through MessageKeyBO.
     */
    private static MessageKey message(String key, String language, String text) {
        MessageKey message = new MessageKey();
        message.setMessageKey(key);
        message.setGroup("_##");
        message.setLanguage(language);
        message.setText(text);
        return message;
    }
}
