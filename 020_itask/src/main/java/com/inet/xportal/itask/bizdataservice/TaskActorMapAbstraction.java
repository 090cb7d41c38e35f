package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Base data service that requires an actor assignment of the current user.<BR>
 *
 */
public abstract class TaskActorMapAbstraction extends DataServiceMarker {
	protected static final Logger logger = LoggerFactory.getLogger(TaskActorMapAbstraction.class);
	@Inject
	private SiteBO siteBO;
	@Inject
	private ActorMapBO actorMapBO;

	/**
	 * Site details load
	 * @param siteID - Site ID
	 * @return Site model
	 */
	protected final SiteDataModel getSiteModel(String siteID) {
		return siteBO.load(siteID);
	}

	/**
	 * Execution the biz.<BR>
	 * @param site - Site model
	 * @param profile - Profile of firm
	 * @param actor - Actor list
	 * @param action - Action
	 * @param params - Parameters
	 * @return Web service object
	 * @throws WebOSBOException Will happen an error
	 */
	protected abstract WebDataService biz(SiteDataModel site, SubFirmProfile profile, List<String> actor, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

	/**
	 * Service main.<BR>
	 * @param action - Action
	 * @param params - Parameters
	 * @return Web service
	 * @throws WebOSBOException Will happen an error
	 */
	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Site model load
		logger.debug("Load site {}", action.getSiteID());
		SiteDataModel model = getSiteModel(action.getSiteID());
		logger.debug("Load profile {}", model);
		// Profile
		SubFirmProfile profile = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).loadByMember(action.getFirmPrefix(),SecurityUtil.getPrincipal());
		// Got actor assignment
		List<String> actor = actorMapBO.actorByUsername(UIFormUtil.getZone(model, profile), model.getFirmContext(), SecurityUtil.getPrincipal());
		// Not found
		if( CollectionUtils.isEmpty(actor) ) {
			logger.error("You are denied with this request!");
			action.getViolation().add(new ViolationDTO("REQUEST_DENIED", "REQUEST_DENIED", 1, "REQUEST_DENIED"));
			throw new WebSecurityException("Bad request!");
		}
		// biz execution
		logger.debug("Biz is going to execution");
		return biz(model, profile, actor, action, action.getRequestParams());
	}
}
