/*
 * Handles cloud/expr/list. It queries expression elements for the resolved organization through
 * ExprElementBO.queryByNamespace. The type comes from the request and defaults to the PROMOTION
 * name, and the namespace comes from the request. The result is returned as a SearchDTO in JSON.
 */
package com.inet.xportal.rule.subfirmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.rule.bo.ExprElementBO;
import com.inet.xportal.rule.data.RuleType;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 
 * Expression element list service.
 * 
 */
@Named("cloudexprlist")
@XPortalDataService(roles = "$sub_admin", description = "Rule service")
@XPortalPageRequest(uri = "cloud/expr/list", inherit = true, result = "json-xstream")
public class RuleExprDataservice extends RuleElementAbstraction {

	@Inject
	private ExprElementBO exprBO;

	@Override
	protected WebDataService service(final String organId, final AbstractBaseAction action, final Map<String, Object> m) throws WebOSBOException {
		// The namespace is passed without a default, so whatever XParamUtils yields for an absent
		// parameter reaches the query.
		SearchDTO result = exprBO.queryByNamespace(organId, XParamUtils.getString("type", m, RuleType.PROMOTION.name()),
				XParamUtils.getString("namespace", m));
		if(result == null) {
			// A null result is replaced by an empty SearchDTO, so the response always carries an
			// object.
			result = new SearchDTO();
		}
		return new ObjectWebDataservice(result);
	}

}
