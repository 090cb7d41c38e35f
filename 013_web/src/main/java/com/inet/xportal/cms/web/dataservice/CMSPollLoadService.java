/*
 * Loads one poll of the current firm's CMS together with its questions and returns them as a
 * PollDTO. A request uuid selects the poll by id within the firm's CMS prefix; without a uuid the
 * firm's active poll is used instead. Either way, a poll that cannot be found records a violation
 * on the action and raises WebOSBOException, so no empty poll is returned.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.bo.CMSPollBO;
import com.inet.xportal.cms.web.bo.CMSPollQuestionBO;
import com.inet.xportal.cms.web.data.PollDTO;
import com.inet.xportal.cms.web.model.CMSPollModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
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

@Named("cms_poll_load")
@XPortalDataService(description = "Poll Load Service")
@XPortalPageRequest(uri = "cms/poll/load", inherit = true, result = "json-xstream")
public class CMSPollLoadService extends CMSContextAbstraction {

    @Inject
    private CMSPollBO pollBO;
    @Inject
    private CMSPollQuestionBO questionBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", parameter);
        // A null or empty uuid takes the active-poll branch instead of failing.
        if (StringUtils.hasLength(uuid)) {
            CMSPollModel CMSPollDTO = pollBO.loadByFirm(uuid, getCMSPrefix(firm));
            if (CMSPollDTO == null) {
                logger.error("Pool {} is not found!", uuid);
                // This code tells the client that the given uuid matched no poll in this firm, as
                // distinct from the missing-id code used below.
                action.getViolation().add(new ViolationDTO("uuid", "poll", 1, "poll_not_found"));
                throw new WebOSBOException("Bad request!");
            }

            // Questions are fetched by the loaded poll's own uuid rather than by the request
            // value.
            SearchDTO questionDTO = questionBO.queryByPoll(CMSPollDTO.getUuid());
            return new ObjectWebDataservice(new PollDTO(CMSPollDTO, questionDTO.getItems()));
        } else {
            //Load the active poll by default
            CMSPollModel CMSPollDTO = pollBO.loadActive(getCMSPrefix(firm));
            if (CMSPollDTO != null) {
                SearchDTO questionDTO = questionBO.queryByPoll(CMSPollDTO.getUuid());
                return new ObjectWebDataservice(new PollDTO(CMSPollDTO, questionDTO.getItems()));
            } else {
                //No poll
                logger.error("Pool Id is required!");
                // This code is reported when no uuid was sent and no active poll exists, so the
                // client is asked to supply an id.
                action.getViolation().add(new ViolationDTO("uuid", "poll", 1, "poll_id_missed"));
                throw new WebOSBOException("Bad request!");
            }
        }
    }
}
