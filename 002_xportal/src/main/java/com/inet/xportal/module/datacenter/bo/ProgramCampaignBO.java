/*
 * Reads campaign programs kept in the cloudms-campaign-program collection of the CloudMngm content
 * store, through the load, query, distinct and rawLookups helpers inherited from MagicContentBO.
 * Most lookups keep only programs whose expired field is 0 or a millisecond time later than the
 * moment of the call, so a program drops out as soon as that time passes. The firm lookup also
 * brings in matching campaign-client records and checks their expiry the same way. init creates
 * indexes on field combinations these queries filter on.
 */
package com.inet.xportal.module.datacenter.bo;

import com.inet.xportal.module.web.model.ProgramCampaign;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The Class ProgramCampaignBO.
 */
@Named("ProgramCampaignBO")
public class ProgramCampaignBO extends MagicContentBO<ProgramCampaign>
	implements BeanInitiateInvoke {

    /**
     * Instantiates a new program campaign bo.
     * 
     * @param bf
     *            the bf
     */
    @Inject
    protected ProgramCampaignBO(
	    @ContentContext(context = "CloudMngm") MagicContentBF bf) {
	super(bf, "cloudms-campaign-program");
    }

    /**
     * Load by code.
     * 
     * @param code
     *            the code
     * @return the program campaign
     */
    public ProgramCampaign loadByCode(final String code) {
	// No expiry filter is applied here, so an expired program is still found by its code.
	Query query = new QueryImpl().field("code").equal(code);
	return super.load((QueryImpl) query);
    }

    /**
     * Query.
     * 
     * @param offset
     *            the offset
     * @param limit
     *            the limit
     * @return the search dto
     */
    public SearchDTO<ProgramCampaign> query(final int offset, final int limit) {
	Query query = new QueryImpl();
	// A negative offset leaves the start unset, and a zero or negative limit sets no limit, so
	// query(-1, 0) runs an unfiltered, unpaged query.
	if (offset >= 0) {
	    query.offset(offset);
	}
	if (limit > 0) {
	    query.limit(limit);
	}
	return super.query((QueryImpl) query);
    }

    /**
     * Categories.
     * 
     * @return the list
     */
    public List<String> categories() {
	Query query = new QueryImpl();
	// The or keeps programs with expired equal to 0 together with those expiring after now; the
	// current time is read again on each call.
	query.and(
		query.or(query.criteria("expired").equal(0),
			query.criteria("expired").greaterThan(
				System.currentTimeMillis()))
	);
	// Each category comes back once, taken only from programs that are still active.
	return distinct("category", (QueryImpl) query);
    }

    /**
     * Firm.
     * 
     * @param organId
     *            the organ id
     * @param application
     *            the application
     * @return the list
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<String> firm(final String organId,
	    final String application) {
	Query query = new QueryImpl().field("ref.organId")
		.equal(organId).field("applications")
		.equal(application);
	// Both the program and its looked-up client record must be unexpired, each by the same rule of
	// 0 or a time after now.
	query.and(
		query.or(query.criteria("expired").equal(0),
			query.criteria("expired").greaterThan(
				System.currentTimeMillis()))
		, query.or(
			query.criteria("ref.expired").equal(0),
			query.criteria("ref.expired")
				.greaterThan(System.currentTimeMillis()))
	);
	// The lookup row pairs this collection's code with code in cloudms-campaign-client and exposes
	// the matches as ref, which is what the ref.organId and ref.expired conditions refer to.
	SearchResult searchResult = super.rawLookups((QueryImpl) query, new String[][] {
		// Lookup
		{ "cloudms-campaign-client", "code", "code",
			"ref" } });
	// The caller always gets a list, empty when the search returns null or no items.
	List<String> result = new ArrayList<String>();
	if (searchResult != null && searchResult.getTotal() > 0) {
	    for (JSONDB jdb : (List<JSONDB>) searchResult.getItems()) {
		// Each matching raw record contributes its organId field.
		result.add(jdb.getString("organId"));
	    }
	}
	return result;
    }

    /**
     * Program.
     * 
     * @param organId
     *            the organ id
     * @return the search dto
     */
    public SearchDTO<ProgramCampaign> program(final String organId) {
	Query query = new QueryImpl().field("organId").equal(organId);
	query.and(
		query.or(query.criteria("expired").equal(0),
			query.criteria("expired").greaterThan(
				System.currentTimeMillis()))
	);
	return super.query((QueryImpl) query);
    }

    /**
     * Program code.
     * 
     * @param organId
     *            the organ id
     * @param website
     *            the website
     * @return the list
     */
    public List<String> programCode(final String organId, final String website) {
	Query query = new QueryImpl().field("organId")
		.equal(organId);
	query.and(
		query.or(query.criteria("expired").equal(0),
			query.criteria("expired").greaterThan(
				System.currentTimeMillis()))
	);
	// A null or empty website leaves this filter off, giving the codes of all active programs of
	// the organization.
	if (StringUtils.hasLength(website)) {
	    query.field("website").equal(website);
	}
	return super.distinct("code", (QueryImpl) query);
    }

    /**
     * Load program.
     * 
     * @param organId
     *            the organ id
     * @param code
     *            the code
     * @return the program campaign
     */
    public ProgramCampaign loadProgram(final String organId, final String code) {
	Query query = new QueryImpl().field("organId")
		.equal(organId).field("code").equal(code);
	// Unlike loadByCode, a program whose expired time has passed is not returned even when organId
	// and code match.
	query.and(
		query.or(query.criteria("expired").equal(0),
			query.criteria("expired").greaterThan(
				System.currentTimeMillis()))
	);
	return super.load((QueryImpl) query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() {
	// These indexes cover field combinations the queries above filter on, such as organId, expired
	// and code for loadProgram.
	this.ensureIndex("code");
	this.ensureIndex("category,expired");
	this.ensureIndex("organId,expired");
	this.ensureIndex("organId,expired,code");
	this.ensureIndex("organId,expired,code,website");
	this.ensureIndex("applications");
	this.ensureIndex("applications,code");
	this.ensureIndex("applications,expired");
	this.ensureIndex("applications,code,expired");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<ProgramCampaign> getClassConvetor() {
	return ProgramCampaign.class;
    }

}
