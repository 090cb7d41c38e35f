/*
 * Contract for a restriction rule, checked per scope against an action and extra params.
 */
package com.inet.xportal.web.license;

import com.inet.xportal.web.action.AbstractBaseAction;

public abstract interface RestrictAction
{
  public abstract String scope();

  public abstract boolean restriction(String scope, AbstractBaseAction action, Object... params);
}
