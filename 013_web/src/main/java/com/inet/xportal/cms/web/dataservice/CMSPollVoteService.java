/*
 * Records a visitor's vote on a poll of the current firm's CMS and returns the poll with its
 * refreshed vote total. The request must carry the poll uuid and an answers JSON array; the poll
 * is loaded within the firm's CMS prefix and a repeat vote is refused through a session cookie.
 * Each answered question's tallies are then updated and saved through the question business
 * object. Only after all questions are written is the poll's total recounted from the stored
 * questions and the poll saved, so the total includes the votes just made.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.bo.CMSPollBO;
import com.inet.xportal.cms.web.bo.CMSPollQuestionBO;
import com.inet.xportal.cms.web.data.PollAnswer;
import com.inet.xportal.cms.web.data.PollQuestion;
import com.inet.xportal.cms.web.model.CMSPollModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.Cookie;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

@Named("cmspollvote")
@XPortalDataService(description = "Poll Vote Service")
@XPortalPageRequest(uri = "cms/poll/vote", inherit = true, result = "json-xstream")
public class CMSPollVoteService extends CMSContextAbstraction {

    @Inject
    private CMSPollBO pollBO;
    @Inject
    private CMSPollQuestionBO questionBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        // ssId is optional; it is only compared with the vote cookie below.
        String uuid = XParamUtils.getString("uuid", parameter);
        String answers = XParamUtils.getString("answers", parameter);
        String ssId = XParamUtils.getString("ssId", parameter);
        // Both required-field checks add their violations before any exception is thrown, so a
        // request missing both uuid and answers reports both at once.
        if (!StringUtils.hasLength(uuid)) {
            logger.error("Pool Id is required!");
            action.getViolation().add(new ViolationDTO("uuid", "poll", 1, "poll_id_missed"));
        }
        if (!StringUtils.hasLength(answers)) {
            logger.error("Answer content is required!");
            action.getViolation().add(new ViolationDTO("uuid", "poll", 1, "answer_content_missed"));
        }
        if (action.getViolation().size() > 0) {
            throw new WebOSBOException("Bad request!");
        }

        CMSPollModel CMSPollDTO = pollBO.loadByFirm(uuid, getCMSPrefix(firm));
        if (CMSPollDTO == null) {
            logger.error("Pool {} is not found!", uuid);
            action.getViolation().add(new ViolationDTO("uuid", "poll", 1, "poll_not_found"));
            throw new WebOSBOException("Bad request!");
        }
        //Reject a repeated vote from the same session
        Cookie[] cookies = action.getHttpServletRequest().getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                logger.debug("Cookie name: {}, value: {}", cookie.getName(), cookie.getValue());
                if (cookie.getName().equals("poll_answer_key")) {
                    // A vote is refused only when the request's ssId equals the poll_answer_key
                    // cookie value; with no ssId, or no such cookie, the vote goes ahead.
                    if (ssId != null && ssId.equals(cookie.getValue())) {
                        action.getViolation().add(new ViolationDTO("poll", "vote", 1, "you_voted"));
                        throw new WebOSBOException("Bad Request!");
                    }
                }
            }
        }

        // A malformed answers string fails while being parsed inside updateQuestion and becomes an
        // update_failed violation; questions already updated before the failing entry are not
        // rolled back here.
        try {
            updateQuestion(CMSPollDTO, answers);
        } catch (JSONException ex) {
            logger.error("Update Vote Failed: {}", ex.getMessage());
            action.getViolation().add(new ViolationDTO("poll", "vote", 1, "update_failed"));
            throw new WebOSBOException("Bad Request!");
        }

        // The total comes from the question business object's count for this poll, not from the
        // answers in this request.
        CMSPollDTO.setTotalVote(countVote(CMSPollDTO));
        pollBO.update(CMSPollDTO.getUuid(), CMSPollDTO);
        return new ObjectWebDataservice(CMSPollDTO);
    }

    private int countVote(CMSPollModel CMSPollDTO) {
        return questionBO.countVoteByPoll(CMSPollDTO.getUuid());
    }

    /**
     * Expects answers such as [{questionKey: q1, answerKey: a2}]; entries missing either key, or
     * naming a question not listed on the poll, are skipped without error.
     */
    private void updateQuestion(CMSPollModel poll, String answers) throws JSONException {
        if (StringUtils.hasLength(answers)) {
            JSONArray array = JSONArray.fromObject(answers);
            for (int m = 0; m < array.size(); m++) {
                JSONObject json = array.getJSONObject(m);
                if (json.has("questionKey") && json.has("answerKey")) {
                    String qId = json.getString("questionKey");
                    // The question key must appear in this poll's own question list, so a vote
                    // cannot reach a question of another poll.
                    if (poll.getQuestions().size() > 0 && poll.getQuestions().indexOf(qId) != -1) {
                        PollQuestion question = questionBO.findByKey(qId);
                        if (question != null) {
                            if (question.isMultiChoice()) {
                                // For a multi-choice question the answer key is a comma list:
                                // a1,a3 yields two updates, for a1 and a3; parts are not trimmed,
                                // so a1, a3 looks up a1 and ' a3'.
                                String[] aIds = json.getString("answerKey").split(",");
                                for (String aId : aIds) {
                                    updateResult(question, aId);
                                }
                            } else {
                                updateResult(question, json.getString("answerKey"));
                            }
                            // Each question is saved once, after all of its chosen answers have
                            // been applied.
                            questionBO.update(question.getUuid(), question);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the first stored answer whose key equals answerKey and hands a PollAnswer with that
     * key and text to the question business object; an unknown key changes nothing.
     */
    private void updateResult(PollQuestion question, String answerKey) throws JSONException {
        PollAnswer rs = null;
        for (JSONObject json : question.getAnswers()) {
            String ansKey = json.getString("key");
            if (ansKey.equals(answerKey)) {
                rs = new PollAnswer(ansKey, json.getString("answer"));
                break;
            }
        }
        if (rs != null) {
            questionBO.updateResult(question, rs);
        }
    }
}
