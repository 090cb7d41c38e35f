/*
 * Keeps a set of URL patterns for each firm context and cloud domain, and tests URLs against them
 * with CloudCfgConstant.antPattern. add skips a pattern already stored for the same firm and
 * domain. pattern returns the distinct stored patterns, and matched accepts a URL if any of them
 * matches it.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.cloud.CloudCfgConstant;
import com.inet.xportal.module.web.model.OAuthSecure;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("CloudOAuthSecureBO")
public class OAuthSecureBO extends MagicContentBO<OAuthSecure> implements BeanInitiateInvoke {

	@Inject
	protected OAuthSecureBO(@ContentContext(context = "CloudAPIKey") MagicContentBF mf) {
		super(mf, "server-oauth-secure");
	}

	@Override
	public String add(OAuthSecure entity) throws WebOSBOException {
		// Firm context, cloud domain and pattern together form the duplicate key; a repeated add
		// returns the stored uuid and changes nothing.
		OAuthSecure storedEntity = super.load(new QueryImpl().field("firmContext").equal(entity.getFirmContext())
				.field("cloudDomain").equal(entity.getCloudDomain()).field("pattern").equal(entity.getPattern()));
		if (storedEntity != null)
			return storedEntity.getUuid();
		return super.add(entity);
	}

	public SearchDTO<OAuthSecure> query(String organName, String cloudDomain) {
		return super.query(new QueryImpl().field("firmContext").equal(organName).field("cloudDomain").equal(cloudDomain));
	}

	/**
	 * Removes every pattern for that firm and domain at once.
	 */
	public void remove(String organName, String cloudDomain) {
		super.remove(new QueryImpl().field("firmContext").equal(organName).field("cloudDomain").equal(cloudDomain));
	}

	public List<String> pattern(String organName, String cloudDomain) {
		return super.distinct("pattern", new QueryImpl().field("firmContext").equal(organName).field("cloudDomain")
				.equal(cloudDomain));
	}

	/**
	 * The first argument is matched against firmContext; OAuthServiceBO passes the OAuth server
	 * address here.
	 */
	public boolean matched(String organId, String cloudDomain, String urlPattern) {
		List<String> providers = pattern(organId, cloudDomain);
		// no pattern registered means every url is allowed
		if (CollectionUtils.isEmpty(providers))
			return true;
		for (String pro : providers) {
			// The stored pattern is passed first and the requested URL second; the first match
			// returns true.
			if (CloudCfgConstant.antPattern.match(pro, urlPattern))
				return true;
		}
		return false;
	}

	@Override
	public void init() {
		ensureIndex("firmContext,cloudDomain");
		ensureIndex("firmContext,cloudDomain,pattern");
	}

	@Override
	protected Class<OAuthSecure> getClassConvetor() {
		return OAuthSecure.class;
	}

}
