package com.inet.xportal.rule.expression;

/**
 * The operator is the super interface. Basically operators are there to have
 * associativity and formatting.
 * 
 */
public interface Operator {

  /**
   * @return The operator string.
   */
  String getOper();

  /**
   * @return The precedence level of the operator.
   */
  int getPrecedence();

  /**
   * @return Return TRUE if it is a left associative operator.
   */
  boolean isLeftAssoc();

  /**
   * @return Return TRUE if it is a boolean operator.
   */
  boolean isBooleanOperator();
}
