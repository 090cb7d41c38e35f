/*
 * Handles cloud/expr/update inside a transaction. It loads an expression element by organization,
 * type (default PROMOTION), name and namespace. It replaces only its expression text from the
 * request parameters and saves the element. The response is the element, or null with a field
 * error when none matches.
 */
package com.inet.xportal.rule.subfirmservice;

import com.inet.xportal.rule.bo.ExprElementBO;
import com.inet.xportal.rule.data.RuleType;
import com.inet.xportal.rule.model.ExprElement;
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

import org.apache.shiro.util.StringUtils;

/**
 * 
 * Rule expression updating service.
 * 
 */
@Named("cloudexprupdate")
@XPortalDataService(roles = "$sub_admin", description = "Rule service")
@XPortalPageRequest(uri = "cloud/expr/update", inherit = true, transaction = true,
    result = "json-xstream")
public class RuleExprUpdateDataservice extends RuleElementAbstraction {

	@Inject
	private ExprElementBO exprBO;

	@Override
	protected WebDataService service(final String organId, final AbstractBaseAction action, final Map<String, Object> m) throws WebOSBOException {
		String name = XParamUtils.getString("name", m);
		// A missing name only records a field error; the lookup still runs with that name.
		if (!StringUtils.hasLength(name)) {
			logger.error("Expression name is required.");
			action.fieldError("EXPR_NAME", "EXPR_NAME_MISSED");
		}
		ExprElement expr = exprBO.loadByNamespace(organId, XParamUtils.getString("type", m, RuleType.PROMOTION.name()), name,
				XParamUtils.getString("namespace", m));
		if (expr != null) {
			// Only the expression changes, as cloudruleupdate does; it keeps its stored value when
			// the parameter is absent.
			expr.setExpression(XParamUtils.getString("expression", m, expr.getExpression()));
			// The element loaded above is saved as a whole, so its other fields are written back
			// unchanged.
			exprBO.update(expr);
		} else {
			logger.error("Expression {} is not found.", name);
			// When no element matches, the error is reported and no update is attempted.
			action.fieldError("EXPRESSION", "EXPRESSION_NOT_FOUND");
		}
		// When no element was found, this wraps null.
		return new ObjectWebDataservice(expr);
	}

}
