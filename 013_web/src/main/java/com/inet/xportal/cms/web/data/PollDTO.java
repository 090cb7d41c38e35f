/*
 * Pairs a CMSPollModel with its PollQuestion list. Both constructors leave questions non-null; it
 * only becomes null if setQuestions is later given null.
 */
package com.inet.xportal.cms.web.data;

import com.inet.xportal.cms.web.model.CMSPollModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A poll together with its loaded questions.
 */
public class PollDTO {
    private CMSPollModel poll;
    private List<PollQuestion> questions = new ArrayList<PollQuestion>();

    public PollDTO() {
    }

    public PollDTO(final CMSPollModel poll, final List<PollQuestion> questions) {
        this.poll = poll;
        // A null argument keeps the empty default, so new PollDTO(poll, null) still returns an
        // empty questions list.
        if (questions != null) {
            this.questions = questions;
        }
    }

    public CMSPollModel getPoll() {
        return poll;
    }

    public void setPoll(CMSPollModel poll) {
        this.poll = poll;
    }

    public List<PollQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<PollQuestion> questions) {
        this.questions = questions;
    }
}
