/*
 * Handles cloud/expr/create inside a transaction. It binds an ExprElement from the request model
 * and forces its organization to the resolved id. It stores the element through ExprElementBO and
 * returns it with its new id. Unlike rule creation, no default type or other values are filled in.
 */
package com.inet.xportal.rule.subfirmservice;

import com.inet.xportal.rule.bo.ExprElementBO;
import com.inet.xportal.rule.model.ExprElement;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 
 * Rule expression creation service.
 * 
 */
@Named("cloudexprcreate")
@XPortalDataService(roles = "$sub_admin", description = "Rule service")
@XPortalPageRequest(uri = "cloud/expr/create", inherit = true, transaction = true,
    result = "json-xstream")
public class RuleExprCreateDataservice extends RuleElementAbstraction {

  @Inject
  private ExprElementBO exprBO;

  @Override
  protected WebDataService service(final String organId, final AbstractBaseAction action,
      final Map<String, Object> m) throws WebOSBOException {
    ExprElement ex = action.getModel(ExprElement.class);
    // Any organId sent by the client is overwritten, so the element belongs to the organization
    // resolved by the base class.
    ex.setOrganId(organId);
    String id = exprBO.add(ex);
    // The id returned by add is copied onto the element so the JSON response carries it.
    ex.setUuid(id);
    return new ObjectWebDataservice(ex);
  }

}
