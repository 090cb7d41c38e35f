/*
 * Keeps request and session counters per host address, web context and optional module in the
 * analysis-request-counter collection. inc checks the injected FirmSessionCountBO and registers an
 * unseen session before one update adds the requested count and a session step of 0 or 1; count
 * sums both counters over matching records.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.FirmRequestCount;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("FirmRequestCountBO")
public class FirmRequestCountBO extends MagicContentBO<FirmRequestCount> implements BeanInitiateInvoke {
	@Inject
	private FirmSessionCountBO sessionBO;

	@Inject
	@SuppressWarnings("unused")
	protected FirmRequestCountBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-request-counter");
	}

	public void inc(int requested, String sessionId, String webcontext, String module, String hostAddress)
			throws WebOSBOException {
		// Counter records are matched on host address and web context; a null or empty module
		// leaves the module filter off.
		Query query = new QueryImpl().field("hostAddress").equal(hostAddress).field("webContext").equal(webcontext);
		if (StringUtils.hasLength(module)) {
			query.field("module").equal(module);
		}
		// a session is counted only the first time it is seen
		int session = 0;
		// The check must come before add, or the session would always look known and session would
		// never be incremented.
		if (!sessionBO.exist(webcontext, sessionId, module, hostAddress)) {
			session = 1;
			sessionBO.add(webcontext, sessionId, module, hostAddress);
		}
		// One update sets the key fields and adds both increments; two calls for one new session
		// with requested 1 leave request 2 and session 1.
		super.update((UpdateImpl) new UpdateImpl().set("webContext", webcontext).set("hostAddress", hostAddress)
				.inc("request", requested).inc("session", session), (QueryImpl) query, true);
	}

	public int[] count(String webcontext) {
		return count(webcontext, null);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int[] count(String webcontext, String module) {
		// Projects request and session and sums both; an empty webcontext or module leaves that
		// filter off, so null for both totals every record.
		Query query = new QueryImpl().projection("request", "session").group(GroupOperator.SUM, "request")
				.group(GroupOperator.SUM, false, "session");
		if (StringUtils.hasLength(webcontext)) {
			query.field("webContext").equal(webcontext);
		}
		if (StringUtils.hasLength(module)) {
			query.field("module").equal(module);
		}
		int totalRequest = 0;
		int totalSession = 0;
		SearchDTO searchDTO = super.query((QueryImpl) query);
		// A null or empty result keeps both totals at 0; otherwise rows add up, so rows (5,2) and
		// (3,1) give {8, 3} as request and session totals.
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (FirmRequestCount c : (List<FirmRequestCount>) searchDTO.getItems()) {
				totalRequest += c.getRequest();
				totalSession += c.getSession();
			}
		}
		return new int[] { totalRequest, totalSession };
	}

	@Override
	protected Class<FirmRequestCount> getClassConvetor() {
		return FirmRequestCount.class;
	}

	@Override
	public void init() {
		ensureIndex("module");
		ensureIndex("webContext");
		ensureIndex("webContext,module");
		ensureIndex("webContext,hostAddress");
		ensureIndex("webContext,hostAddress,module");
	}

}
