/*
 * An empty serializable message type holding no fields or behaviour.
 */
package com.inet.xportal.rule.message;

import java.io.Serializable;

public class RuleMessage implements Serializable {

  private static final long serialVersionUID = -7057136759229642738L;

  public RuleMessage() {
    super();
  }

}
