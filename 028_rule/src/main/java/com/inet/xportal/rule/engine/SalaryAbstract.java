/*
 * Engine base that fixes the rule type to SALARY, so execution(action, values) queries only salary
 * rules.
 */
package com.inet.xportal.rule.engine;

import com.inet.xportal.rule.data.RuleType;

public abstract class SalaryAbstract<T extends WorkingContext> extends EngineAbstract<T> {

	protected SalaryAbstract(T context) {
		super(context);
	}

	@Override
	protected final String ruleType() {
		return RuleType.SALARY.name();
	}
}
