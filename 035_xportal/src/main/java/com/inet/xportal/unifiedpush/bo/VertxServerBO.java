/*
 * Reads registered Vert.x server records from the unified-vertx-server collection, filtering on
 * the state value RUNNING. freebusy applies the same filter as running and adds an order on the
 * online field. init indexes state for these filters, plus the name,port pair.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.model.VertxServer;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("VertxServerBO")
public class VertxServerBO extends MagicContentBO<VertxServer> implements BeanInitiateInvoke {

	@Inject
	protected VertxServerBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
		super(bf, "unified-vertx-server");
	}

	public SearchDTO<VertxServer> running() throws WebOSBOException {
		Query query = new QueryImpl()//
				.field("state")
				.equal("RUNNING");
		return super.query((QueryImpl) query);
	}

	/**
	 * Adds an order on the online field to the running filter, so the entries come back sorted by
	 * that value.
	 */
	public SearchDTO<VertxServer> freebusy() throws WebOSBOException {
		Query query = new QueryImpl()//
				.field("state")
				.equal("RUNNING")
				.order("online");
		return super.query((QueryImpl) query);
	}

	@Override
	public void init() {
		ensureIndex("name,port");
		ensureIndex("state");
	}

	@Override
	protected Class<VertxServer> getClassConvetor() {
		return VertxServer.class;
	}
}
