package com.inet.xportal.cms.web.data;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Mutable poll question holding its key, question text, owning poll ID, firm and uuid. It also
 * holds answers and results as JSON objects, a multi-choice flag and a running vote count. The
 * constructors set only some fields and leave the rest null, false or zero. incCountVote adds one
 * vote.
 */
public class PollQuestion {
	private String uuid, firm, key, pollId, question;
	/**
	 * Both lists start empty, so callers can add entries directly. The setters replace the lists
	 * by reference and accept null.
	 */
	private List<JSONObject> answers = new ArrayList<JSONObject>(), results = new ArrayList<JSONObject>();
	private boolean multiChoice = false;
	private int countVote = 0;

	public PollQuestion() {

	}

	/**
	 * Leaves pollId, uuid and firm null; the four-argument constructor below also sets pollId.
	 */
	public PollQuestion(final String key, final String question, final boolean multiChoice) {
		this.key = key;
		this.question = question;
		this.multiChoice = multiChoice;
	}

	public PollQuestion(final String pollId, final String key, final String question, final boolean multiChoice) {
		this.pollId = pollId;
		this.key = key;
		this.question = question;
		this.multiChoice = multiChoice;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public String getFirm() {
		return firm;
	}

	public void setFirm(final String firm) {
		this.firm = firm;
	}

	public String getKey() {
		return key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getPollId() {
		return pollId;
	}

	public void setPollId(final String pollId) {
		this.pollId = pollId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(final String question) {
		this.question = question;
	}

	public List<JSONObject> getAnswers() {
		return answers;
	}

	public void setAnswers(final List<JSONObject> answers) {
		this.answers = answers;
	}

	public List<JSONObject> getResults() {
		return results;
	}

	public void setResults(final List<JSONObject> results) {
		this.results = results;
	}

	public boolean isMultiChoice() {
		return multiChoice;
	}

	public void setMultiChoice(final boolean multiChoice) {
		this.multiChoice = multiChoice;
	}

	public int getCountVote() {
		return countVote;
	}

	public void setCountVote(final int countVote) {
		this.countVote = countVote;
	}

	/**
	 * Adds exactly one vote and does not check for overflow; setCountVote can reset or overwrite
	 * the count.
	 */
	public void incCountVote() {
		countVote = countVote + 1;
	}
}
