/*
 * Persists theme profiles in the "cms-theme-profile" collection, with single lookup by the code
 * field that init indexes and a paged listing through query.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.ThemeProfile;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ThemeProfileBO")
public class ThemeProfileBO extends MagicContentBO<ThemeProfile> implements BeanInitiateInvoke  {
	
	@Inject
	public ThemeProfileBO(@ContentContext(context="CMSContext") MagicContentBF bf) {
		super(bf,"cms-theme-profile");
	}
	
	public ThemeProfile loadByCode(String code) throws WebOSBOException {
		return load(new QueryImpl().field("code").equal(code));
	}
	
	public SearchDTO<ThemeProfile> query(int offset,int limit) throws WebOSBOException{
		Query qb=new QueryImpl();
		// A negative offset adds no offset, and a limit of zero or less adds no limit, so
		// query(-1, 0) returns an unpaged search.
		if(offset>=0) qb.offset(offset);
		if(limit>0) qb.limit(limit);
		// The cast holds because qb was created as a QueryImpl two lines above.
		return super.query((QueryImpl) qb);
	}

	@Override
	protected Class<ThemeProfile> getClassConvetor() {
		return ThemeProfile.class;
	}

	@Override
	public void init() {
		ensureIndex("code");
	}
	
}
