/*
 * Stores poll questions, each holding a list of answer objects and a list of per-answer vote
 * results, and keeps a total vote count on the question in step with those results. Answer and
 * result changes work on a PollQuestion already loaded in memory, then save it whole by uuid.
 * Results are tied to answers by answer key. Questions are grouped by pollId, so a poll's votes
 * are summed and its questions listed or removed together.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.data.PollAnswer;
import com.inet.xportal.cms.web.data.PollQuestion;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("CMSPollQuestionBO")
public class CMSPollQuestionBO extends MagicContentBO<PollQuestion> implements BeanInitiateInvoke {

	/**
	 * Shared by every instance; names the two list fields whose elements the base class turns into
	 * JSONObject when it reads a question, handed over through childrenConvertMap.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("answers", JSONObject.class);
		childrenConvert.put("results", JSONObject.class);
	}

	@Inject
	protected CMSPollQuestionBO(@ContentContext(context = "CMSContext") MagicContentBF magicContentBF) {
		super(magicContentBF, "cms-poll-question");
	}

	public PollQuestion findByKey(String key) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("key").equal(key);
		return load(query);
	}

	/**
	 * Sets the text of the answer with this key, or appends a new {key, answer} entry when none
	 * has it, then saves. Results and countVote are not touched, so an existing result keeps the
	 * answerContent it was created with.
	 */
	public void updateAnswer(PollQuestion model, String key, String answer) throws WebOSBOException {
		boolean found = false;
		for (JSONObject fAnwser : model.getAnswers()) {
			if (fAnwser.getString("key").equals(key)) {
				fAnwser.put("answer", answer);
				found = true;
				break;
			}
		}
		if (!found) {
			JSONObject newAnswer = new JSONObject();
			newAnswer.put("key", key);
			newAnswer.put("answer", answer);
			model.getAnswers().add(newAnswer);
		}
		update(model.getUuid(), model);
	}

	/**
	 * index counts the entries before the match, so remove(index) drops that entry; breaking right
	 * after the removal stops the loop from stepping on the changed list. With no match nothing is
	 * removed, yet the result is still dropped and the total recounted.
	 */
	public void removeAnswer(PollQuestion model, String key) throws WebOSBOException {
		int index = 0;
		for (JSONObject fAnwser : model.getAnswers()) {
			if (fAnwser.getString("key").equals(key)) {
				model.getAnswers().remove(index);
				break;
			}
			index++;
		}
		// The question is saved here and again in updateVote, which recomputes countVote without
		// the removed answer's votes.
		removeResult(model, key);
		updateVote(model);
	}

	/**
	 * Adds one vote for rs's key: an existing result's voteNo goes from, say, 2 to 3; otherwise a
	 * new result is appended with one vote and a copy of the answer text. updateVote then resums
	 * and saves.
	 */
	public void updateResult(PollQuestion model, PollAnswer rs) throws WebOSBOException {
		boolean found = false;
		for (JSONObject frs : model.getResults()) {
			if (frs.getString("answerKey").equals(rs.getKey())) {
				frs.put("voteNo",  frs.getInt("voteNo") + 1);
				found = true;
				break;
			}
		}
		if (!found) {
			JSONObject newResult = new JSONObject();
			newResult.put("answerKey", rs.getKey());
			newResult.put("answerContent", rs.getAnswer());
			newResult.put("voteNo", "1");
			model.getResults().add(newResult);
		}
		updateVote(model);
	}

	private void removeResult(PollQuestion model, String key) throws WebOSBOException {
		int index = 0;
		for (JSONObject frs : model.getResults()) {
			if (frs.getString("answerKey").equals(key)) {
				model.getResults().remove(index);
				break;
			}
			index++;
		}
		update(model.getUuid(), model);
	}

	/**
	 * countVote becomes the sum of voteNo over all results; for example, results with 3 and 2
	 * votes give 5, and an empty result list gives 0.
	 */
	private void updateVote(PollQuestion model) throws WebOSBOException {
		int vote = 0;
		for (JSONObject frs : model.getResults()) {
			vote += frs.getInt("voteNo");
		}
		model.setCountVote(vote);
		update(model.getUuid(), model);
	}

	/**
	 * Sums countVote over all questions of the poll in one grouped query and reads the sum from
	 * the first returned item; with a null result or no items it returns 0.
	 */
	public int countVoteByPoll(String pollId) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("pollId").equal(pollId);
		query.projection("pollId", "countVote");
		query.group(GroupOperator.SUM, "countVote");
		SearchResult<JSONDB> rs = rawQuery(query);
		if (rs != null && rs.getItems().size() > 0) {
			JSONDB rsItems = rs.getItems().get(0);
			return rsItems.getInteger("countVote");
		}
		return 0;
	}

	public SearchDTO<PollQuestion> queryByPoll(String pollId) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("pollId").equal(pollId);
		return query(query);
	}

	public void removeByPoll(String pollId) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("pollId").equal(pollId);
		remove(query);
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}

	@Override
	protected Class<PollQuestion> getClassConvetor() {
		return PollQuestion.class;
	}

	@Override
	public void init() {
		// key backs findByKey, and pollId backs the per-poll count, listing and removal.
		ensureIndex("key");
		ensureIndex("pollId");
		ensureIndex("question");
		ensureIndex("key,question");
	}
}
