/*
 * Names the rule categories; their name() strings choose which stored rules EngineAbstract
 * queries.
 */
package com.inet.xportal.rule.data;

public enum RuleType {

	PROMOTION,
	SALARY
}
