/*
 * Stores ClusterSession records in the "cluster-session" collection of the CloudMngm content store
 * and finds them by username. add hands username to the base add as a field array, and init
 * ensures an index on that field, which the exists, load and remove queries all filter on.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.model.ClusterSession;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ClusterSessionBO")
public class ClusterSessionBO extends MagicContentBO<ClusterSession> implements BeanInitiateInvoke {

	@Inject
	protected ClusterSessionBO(@ContentContext( context = "CloudMngm" ) MagicContentBF bf) {
		
		super(bf, "cluster-session");
	}
	
	@Override
	public String add(ClusterSession entity) throws WebOSBOException {
		
		return super.add(entity, new String[]{"username"});
	}
	
	
	public boolean existsUsername(String name){
		
		// Counts matches rather than loading one, and gives true for any count above zero.
		return super.count((QueryImpl) new QueryImpl().field("username").equal(name)) > 0;
	}
	
	public  ClusterSession loadByUsername(String name) {
		
		return super.load((QueryImpl) new QueryImpl().field("username").equal(name));
	}

	public void removeByUsername(String name) {
		
		super.remove((QueryImpl) new QueryImpl().field("username").equal(name));
	}

	@Override
	protected Class<ClusterSession> getClassConvetor() {
		
		return ClusterSession.class;
	}

	@Override
	public void init() {
		// Indexes username, the only field the lookups here query.
		this.ensureIndex("username");
	}

}
