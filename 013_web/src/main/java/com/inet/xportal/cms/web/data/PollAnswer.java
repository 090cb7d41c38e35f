package com.inet.xportal.cms.web.data;

/**
 * One answer of a poll question, by its key and text.
 */
public class PollAnswer {
    private String key;
    private String answer;

    public PollAnswer() {
    }

    public PollAnswer(final String key, final String answer) {
        this.key = key;
        this.answer = answer;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
