package com.inet.xportal.rule.model;

import com.inet.xportal.rule.data.RuleBase;

/**
 * Rule Promotion model pojo for CRUD operation
 * 
 * 
 */
public class RulePromotion extends RuleBase {

  private String uuid;

  /**
   * Editable source expression. The compile task substitutes it into the stored expression.
   */
  private String designExpr;

  /**
   * Defaults to 0. The create service turns any value of 0 or below into 1 before saving.
   */
  private int priority = 0;

  /**
   * @return uuid
   */
  public String getUuid() {
    return uuid;
  }

  /**
   * @param newValue
   */
  public void setUuid(final String newValue) {
    uuid = newValue;
  }

  /**
   * @return designExpr
   */
  public String getDesignExpr() {
    return designExpr;
  }

  /**
   * @param newValue
   */
  public void setDesignExpr(final String newValue) {
    this.designExpr = newValue;
  }

  /**
   * @return priority
   */
  public int getPriority() {
    return priority;
  }

  /**
   * @param priority the priority to set
   */
  public void setPriority(final int priority) {
    this.priority = priority;
  }
}
