/*
 * Engine base that fixes the rule type to PROMOTION, so execution(action, values) queries only
 * promotion rules.
 */
package com.inet.xportal.rule.engine;

import com.inet.xportal.rule.data.RuleType;

public abstract class PromotionAbstract<T extends WorkingContext> extends EngineAbstract<T> {
	protected PromotionAbstract(T context) {
		super(context);
	}

	@Override
	protected final String ruleType() {
		return RuleType.PROMOTION.name();
	}

}
