/*
 * Handles cloud/rule/create inside a transaction. It binds a RulePromotion from the request model,
 * fills in defaults and forces the organization to the resolved id. It then stores the rule
 * through RulePromotionBO and returns it with its new id as JSON.
 */
package com.inet.xportal.rule.subfirmservice;

import com.inet.xportal.rule.bo.RulePromotionBO;
import com.inet.xportal.rule.data.RuleType;
import com.inet.xportal.rule.model.RulePromotion;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 
 * Rule element creation service
 * 
 */
@Named("cloudrulecreate")
@XPortalDataService(roles = "$sub_admin", description = "Rule service")
@XPortalPageRequest(uri = "cloud/rule/create", inherit = true, transaction = true,
    result = "json-xstream")
public class RuleElementCreateDataservice extends RuleElementAbstraction {

	@Inject
	private RulePromotionBO ruleBO;

	@Override
	protected WebDataService service(final String organId, final AbstractBaseAction action, final Map<String, Object> m) throws WebOSBOException {
		RulePromotion promotion = action.getModel(RulePromotion.class);
		// A missing or empty type defaults to the PROMOTION name.
		if (!StringUtils.hasLength(promotion.getType())) {
			promotion.setType(RuleType.PROMOTION.name());
		}
		// Any organId sent by the client is replaced, so a rule is always created under the
		// organization resolved by the base class.
		promotion.setOrganId(organId);
		// Set default priority
		if (promotion.getPriority() <= 0) {
			// Zero or negative priorities become 1; for example -3 is stored as 1, while 5 is
			// kept.
			promotion.setPriority(1);
		}
		String id = ruleBO.add(promotion);
		// The id returned by add is copied onto the model so the JSON response carries it.
		promotion.setUuid(id);
		return new ObjectWebDataservice(promotion);
	}

}
