/*
 * Mutable tally for one poll answer, holding its key, its text and its vote count. The no-argument
 * constructor leaves every field null or zero.
 */
package com.inet.xportal.cms.web.data;

public class PollResult {
	private String answerKey, answerContent;
	private int voteNo;

	public PollResult() {

	}

	public PollResult(final String answerKey, final String answerContent, final int voteNo) {
		this.answerKey = answerKey;
		this.answerContent = answerContent;
		this.voteNo = voteNo;
	}

	public String getAnswerKey() {
		return answerKey;
	}

	public void setAnswerKey(final String answerKey) {
		this.answerKey = answerKey;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(final String answerContent) {
		this.answerContent = answerContent;
	}

	public int getVoteNo() {
		return voteNo;
	}

	public void setVoteNo(final int voteNo) {
		this.voteNo = voteNo;
	}
}
