/*
 * Stores messages in the "unified-kafka-message" collection, indexed on their time field so that
 * old entries can be purged.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.KafkaMessage;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

@Named("KafkaMessageBO")
public class KafkaMessageBO extends MagicContentBO<KafkaMessage> implements BeanInitiateInvoke {

	@Inject
	protected KafkaMessageBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
		super(bf, "unified-kafka-message");
	}
	
	/**
	 * Removes messages whose epoch-millisecond time is at or before now minus days. For example,
	 * days 7 deletes everything older than one week. A negative value moves the cutoff into the
	 * future.
	 */
	public void expired(int days) {
		Calendar dt = Calendar.getInstance();
		dt.add(Calendar.DAY_OF_YEAR, -days);
		super.remove(new QueryImpl().field("time").lessThanOrEq(dt.getTimeInMillis()));
	}
	
	@Override
	public void init() {
		super.ensureIndex("time");
	}
	
	@Override
	protected Class<KafkaMessage> getClassConvetor() {
		return KafkaMessage.class;
	}

}
