/*
 * Stores and looks up application forms in the icloudplatform-appform collection. Both reads limit
 * results to records flagged aplication, not expired and visible to the caller. Visibility follows
 * the same rule in both: a form whose members list is empty is open to everyone, and otherwise the
 * member or one of the inlist values must appear in members.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ApplicationForm;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ApplicationFormBO")
public class ApplicationFormBO extends MagicContentBO<ApplicationForm> {

	@Inject
	protected ApplicationFormBO(MagicContentBF magicContentBF) {
		super(magicContentBF, "icloudplatform-appform");

	}

	@Override
	public String add(ApplicationForm obj) throws WebOSBOException {
		return super.add(obj, "name");
	}

	public ApplicationForm loadForm(String uuid,String member, List<String> inlist) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("aplication").equal(true);
		query.field("expired").equal(false);
		query.field("uuid").equal(uuid);
		// The three member criteria are OR'ed, and that group is joined by AND to the aplication,
		// expired and uuid conditions set above.
		query.and(new Criteria[] { query.or(new Criteria[] { query.criteria("members").sizeEq(0),
				query.criteria("members").equal(member),
				query.criteria("members").in(inlist) }) });
		return super.load((QueryImpl) query);
	}

	public SearchDTO<ApplicationForm> query(boolean isMobile,String member,List<String> inlist) throws WebOSBOException {
		return super.query((QueryImpl) queryBuilder(isMobile,member, inlist));
	}

	@Override
	protected Class<ApplicationForm> getClassConvetor() {
		return ApplicationForm.class;
	}

	private Query<JSONDB> queryBuilder(boolean isMobile,String member, List<String> inlist) {
		Query<JSONDB> query = new QueryImpl().field("aplication").equal(true);
		query.field("expired").equal(false);
		// Only name and mobile are retrieved, sorted by name, so the returned forms carry a
		// reduced set of fields suited to a listing.
		query.retrievedFields(true, new String[] { "name", "mobile" })
				.order("name");
		// The mobile filter is added only when isMobile is true; otherwise forms are returned
		// whatever their mobile flag.
		if(isMobile)
		{
			query.field("mobile").equal(true);
		}
		query.and(new Criteria[] { query.or(new Criteria[] { query.criteria("members").sizeEq(0),
				query.criteria("members").equal(member),
				query.criteria("members").in(inlist) }) });
		return query;
	}
}
