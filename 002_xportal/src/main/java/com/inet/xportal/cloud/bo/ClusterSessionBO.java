/*
 * Stores cluster sessions in the "cluster-session" collection of the CloudMngm content context and
 * keys them by username. Every lookup, count and removal filters on the username field, which init
 * indexes, and add reuses an existing session for the same username rather than storing a second
 * one.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.model.ClusterSession;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ClusterSessionBO")
public class ClusterSessionBO extends MagicContentBO<ClusterSession> implements BeanInitiateInvoke {

	@Inject
	protected ClusterSessionBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cluster-session");
	}

	@Override
	public String add(ClusterSession src) throws WebOSBOException {
		ClusterSession dest = loadByUsername(src.getUsername());
		if (dest != null)
			return dest.getUuid();
		return super.add(src);
	}

	public boolean existsUsername(String username) {
		return super.count((QueryImpl) (Query) new QueryImpl().field("username").equal(username)) > 0;
	}

	public ClusterSession loadByUsername(String username) {
		return (ClusterSession) super.load((QueryImpl) (Query) new QueryImpl().field("username").equal(username));
	}

	public void removeByUsername(String username) {
		super.remove((QueryImpl) (Query) new QueryImpl().field("username").equal(username));
	}

	@Override
	protected Class<ClusterSession> getClassConvetor() {
		return ClusterSession.class;
	}

	@Override
	public void init() {
		super.ensureIndex("username");
	}
}
