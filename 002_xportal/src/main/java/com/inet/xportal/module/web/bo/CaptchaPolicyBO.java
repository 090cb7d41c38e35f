/*
 * Holds captcha policies, each keyed by a host address pattern and an optional host agent, and
 * finds the policy that applies to a request. add works as an upsert keyed on hostAddress alone
 * and fills in defaults first. matched and exist build the same query through patternBuilder, so a
 * policy applies when its address is "*" or a leading part of the request address, and its agent
 * is "##" or equals the request agent.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.CaptchaPolicy;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CaptchaPolicyBO")
public class CaptchaPolicyBO extends MagicContentBO<CaptchaPolicy> implements BeanInitiateInvoke {

	protected static final Logger logger = LoggerFactory.getLogger(CaptchaPolicyBO.class);

	@Inject
	public CaptchaPolicyBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloudms-request-captcha");
	}

	@Override
	public String add(CaptchaPolicy model) throws WebOSBOException {
		// An empty agent is stored as "##", the wildcard that patternBuilder always accepts.
		if (!StringUtils.hasLength(model.getHostAgent())) {
			model.setHostAgent("##");
		}
		// Delays below 2000 are raised to 2000, so no policy is stored with a shorter delay.
		if (model.getDelayTime() < 2000) {
			model.setDelayTime(2000);
		}

		// The lookup ignores hostAgent, so a second policy for the same address overwrites the
		// first even if its agent differs.
		CaptchaPolicy valid = loadByKey(model.getHostAddress());
		if (valid != null) {
			super.update(valid.getUuid(), model);
			return valid.getUuid();
		} else {
			return super.add(model);
		}
	}

	public CaptchaPolicy loadByKey(String key) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("hostAddress").equal(key);
		return super.load(query);
	}

	public CaptchaPolicy matched(String hostAddress, String hostAgent) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		patternBuilder(query, hostAddress, hostAgent);
		return super.load(query);
	}

	public SearchDTO<CaptchaPolicy> query(int offset, int limit) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		if (offset >= 0)
			query.offset(offset);
		if (limit > 0)
			query.limit(limit);

		return super.query(query);
	}

	public boolean exist(String hostAddress, String hostAgent) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		patternBuilder(query, hostAddress, hostAgent);
		long count = super.count(query);
		return count > 0l;
	}

	private void patternBuilder(Query<JSONDB> query, String hostAddress, String agent) {
		// *|<first-token>|<-second-chain-token>|<-thirth-chain-token>|...
		// *|<first-token>|<-second-chain-token>|<-thirth-chain-token>|...|<-->[##||userAgent]
		String split;
		// Addresses with a dot split on dots; all others split on colons, so an address with
		// neither gives a single token.
		if (hostAddress.contains(".")) {
			split = ".";
		} else {
			split = ":";
		}

		String[] array = hostAddress.split(Pattern.quote(split));
		Criteria[] criterias = new Criteria[array.length + 1];
		criterias[0] = query.criteria("hostAddress").equal("*");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			builder.append(array[i]);
			criterias[i + 1] = query.criteria("hostAddress").equal(builder.toString());
			builder.append(split);
		}

		// * any matching address prefix, and either any agent or the given agent
		query.and(query.or(criterias), query.or(query.criteria("hostAgent").equal("##"),
				query.criteria("hostAgent").equal(agent)));
	}

	@Override
	public void init() {
		ensureIndex("hostAddress");
		ensureIndex("hostAddress,hostAgent");
	}

	@Override
	protected Class<CaptchaPolicy> getClassConvetor() {
		return CaptchaPolicy.class;
	}
}
