/*
 * Hands out sequential identifiers per prefix, keeping one PatternCounter record per prefix in the
 * "cloudms-pattern-counter" collection. nextID loads or creates the record, advances it and writes
 * it back. init indexes prefix, the only lookup key used here.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.PatternCounter;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("PatternCounterBO")
public class PatternCounterBO extends MagicContentBO<PatternCounter> implements BeanInitiateInvoke {

	@Inject
	public PatternCounterBO(@ContentContext(context = "CloudMngm") MagicContentBF patternCounterBF) {
		super(patternCounterBF, "cloudms-pattern-counter");
	}

	/**
	 * Returns the value from PatternCounter.next() and persists the advanced counter before
	 * returning it; the first call for an unseen prefix creates the record.
	 */
	public String nextID(final String prefix) {
		PatternCounter patternCounter = super.load((QueryImpl) (Query) new QueryImpl().field("prefix").equal(prefix));
		if (patternCounter == null) {
			patternCounter = new PatternCounter();
			patternCounter.setPrefix(prefix);
		}
		final String result = patternCounter.next();
		// A stored record carries a uuid, so it is updated in place; a newly built one is added
		// instead.
		if (StringUtils.hasLength(patternCounter.getUuid())) {
			super.update(patternCounter.getUuid(), patternCounter);
		} else {
			super.add(patternCounter);
		}
		return result;
	}

	@Override
	public void init() {
		ensureIndex("prefix");
	}

	@Override
	protected Class<PatternCounter> getClassConvetor() {
		return PatternCounter.class;
	}

}
