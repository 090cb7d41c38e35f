package com.inet.xportal.nosql.web.message;

import com.inet.xportal.nosql.web.provider.TranslateProvider;
import com.inet.xportal.web.event.EventMessage;

/**
 * Translating all the data of a language into a dictionary data and caching it.
 *
 */
public class TranslateDictionary implements EventMessage {

    private static final long serialVersionUID = 7349047030355087295L;

    /**
     * Every field starts null and is filled through setters; a handler must allow for any of them
     * being missing.
     */
    private String language;
    /**
     * The array is stored and returned by reference, not copied.
     */
    private String[] multilangual;
    private String text;
    private String msgID;

    /**
     * Holds the provider's class rather than an instance; a Class object serializes along with the
     * message.
     */
    private Class<? extends TranslateProvider> provider;

    /**
     * language code
     *
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * set language code
     *
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * the language of present translates
     *
     * @return the multilangual
     */
    public String[] getMultilangual() {
        return multilangual;
    }

    /**
     * set the language of present translates
     *
     * @param multilangual the multilangual to set
     */
    public void setMultilangual(String[] multilangual) {
        this.multilangual = multilangual;
    }

    /**
     * text for translation
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * set text for translation
     *
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * get Message ID
     *
     * @return the msgID
     */
    public String getMsgID() {
        return msgID;
    }

    /**
     * set Message Id
     *
     * @param msgID the msgID to set
     */
    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    /**
     * get provider
     *
     * @return the provider
     */
    public Class<? extends TranslateProvider> getProvider() {
        return provider;
    }

    /**
     * set provider
     *
     * @param provider the provider to set
     */
    public void setProvider(Class<? extends TranslateProvider> provider) {
        this.provider = provider;
    }

}
