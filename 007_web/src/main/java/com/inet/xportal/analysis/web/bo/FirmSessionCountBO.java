/*
 * Records each session seen per host address, web context and optional module in the
 * analysis-session-counter collection, one record holding session 1 per session.
 * FirmRequestCountBO calls exist and add so a session counts once; count sums the session fields,
 * removeSession deletes a session's records on one host, and release clears the current host's
 * records when the bean is released.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.FirmSessionCount;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BeanReleaseInvoke;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("FirmSessionCountBO")
public class FirmSessionCountBO extends MagicContentBO<FirmSessionCount>
		implements BeanInitiateInvoke, BeanReleaseInvoke {

	@Inject
	@SuppressWarnings("unused")
	protected FirmSessionCountBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-session-counter");
	}

	/**
	 * Matches on host, web context and session ID; a null or empty module drops the module filter,
	 * so a record of any module counts as a match.
	 */
	public boolean exist(String webcontext, String sessionId, String module, String hostAddress) {
		Query query = new QueryImpl().field("hostAddress").equal(hostAddress).field("webContext").equal(webcontext)
				.field("sessionID").equal(sessionId);
		if (StringUtils.hasLength(module)) {
			query.field("module").equal(module);
		}
		return count((QueryImpl) query) > 0;
	}

	public void add(String webcontext, String sessionId, String module, String hostAddress) throws WebOSBOException {
		// Rechecks existence so a repeated add stores nothing; module is stored only when
		// non-empty, in line with the filter in exist.
		if (!exist(webcontext, sessionId, module, hostAddress)) {
			FirmSessionCount sessionCount = new FirmSessionCount();
			sessionCount.setHostAddress(hostAddress);
			if (StringUtils.hasLength(module)) {
				sessionCount.setModule(module);
			}
			sessionCount.setSession(1);
			sessionCount.setSessionID(sessionId);
			sessionCount.setWebContext(webcontext);
			super.add(sessionCount);
		}
	}

	public int count(String webcontext) {
		return count(webcontext, null);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int count(String webcontext, String module) {
		// Sums session over records of the web context and module, each filter applied only when
		// non-empty; since add stores 1 per record, three stored sessions give 3, and no result
		// gives 0.
		Query query = new QueryImpl().projection("session").group(GroupOperator.SUM, "session");
		if (StringUtils.hasLength(webcontext)) {
			query.field("webContext").equal(webcontext);
		}
		if (StringUtils.hasLength(module)) {
			query.field("module").equal(module);
		}
		int totalSession = 0;
		SearchDTO searchDTO = super.query((QueryImpl) query);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (FirmSessionCount c : (List<FirmSessionCount>) searchDTO.getItems()) {
				totalSession += c.getSession();
			}
		}
		return totalSession;
	}

	public void removeSession(String sessionId, String hostAddress) throws WebOSBOException {
		// Ignores web context and module, so every record of that session on the host is removed
		// at once.
		super.remove(new QueryImpl().field("hostAddress").equal(hostAddress).field("sessionID")
				.equal(sessionId));
	}

	@Override
	protected Class<FirmSessionCount> getClassConvetor() {
		return FirmSessionCount.class;
	}

	@Override
	public void init() {
		ensureIndex("module");
		ensureIndex("webContext");
		ensureIndex("hostAddress");
		ensureIndex("webContext,module");
		ensureIndex("sessionID,hostAddress");
		ensureIndex("webContext,sessionID,hostAddress");
		ensureIndex("webContext,sessionID,hostAddress,module");
	}

	@Override
	public void release() {
		// Drops every record carrying this host's address, so none of its sessions count as
		// existing afterwards.
		super.remove(new QueryImpl().field("hostAddress").equal(WebContext.INSTANCE.hostAddress()));
	}

}
