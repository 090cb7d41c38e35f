package com.inet.xportal.nosql.web.message;

import java.io.Serializable;
import java.util.Map;

/**
 * gpt serial data model
 *
 */
public class OpenAIMessage implements Serializable {

    private static final long serialVersionUID = 8614110735922946240L;

    private final String name;
    /**
     * Stored as given and possibly null, so a reader must check before looking up a model entry.
     */
    private final Map<String, String> models;
    /**
     *
     * @param name maybe null
     * @param models maybe null
     */
    public OpenAIMessage(String name, Map<String, String> models) {
        this.name = name;
        this.models = models;
    }

    /**
     * gpt serial name
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * gpt serial name of models. such as：gpt-3.5-turbo,text-davinci-003
     *
     * @return the models
     */
    public Map<String, String> getModels() {
        return models;
    }

}
