/*
 * Handles cloud/rule/type by returning the fixed list of rule type names PROMOTION and SALARY. The
 * list uses the enum names, the same strings the other rule services use for their type default.
 */
package com.inet.xportal.rule.subfirmservice;

import com.inet.xportal.rule.data.RuleType;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * 
 * The rule type list.
 * 
 */
@Named("cloudruletype")
@XPortalDataService(roles = "$sub_admin", description = "Rule service")
@XPortalPageRequest(uri = "cloud/rule/type", inherit = true, result = "json-xstream")
public class RuleElementTypeDataservice extends RuleElementAbstraction {

  /**
   * The organization, action and parameters are not used, so every caller gets the same list.
   */
  @Override
  protected WebDataService service(final String organId, final AbstractBaseAction action,
      final Map<String, Object> m) throws WebOSBOException {
    return new ListWebDataservice(
        CollectionUtils.asList(RuleType.PROMOTION.name(), RuleType.SALARY.name()));
  }

}
