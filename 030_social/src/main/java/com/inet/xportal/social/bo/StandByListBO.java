/*
 * Stores standby-list entries, each pairing an inviter with a usercode, in the "standby-list"
 * collection of the CloudSocial content context. It offers lookups, counts, queries and bulk
 * removals filtered by either field or by both. Each method builds a fresh QueryImpl, chains field
 * conditions onto it, and passes it to the inherited load, count, query or remove call. init()
 * creates indexes on inviter, on usercode and on the pair, which match the filters used here.
 */
package com.inet.xportal.social.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.social.model.StandByList;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("SocialStandByListBO")
public class StandByListBO extends MagicContentBO<StandByList> implements BeanInitiateInvoke{

	@Inject
	protected StandByListBO(@ContentContext(context = "CloudSocial") MagicContentBF bf) {
		super(bf, "standby-list");
	}

	/**
	 * Adds the entry, keyed by inviter and usercode.
	 */
	@Override
	public String add(StandByList o) throws WebOSBOException {
		// Names "inviter" and "usercode" as the key fields for the inherited add; how an entry
		// with an existing pair is handled is decided by MagicContentBO.
		return super.add(o, "inviter", "usercode");
	}
	
	public StandByList loadByInviter(String inviter, String usercode) throws WebOSBOException {
		QueryImpl iQuery = new QueryImpl();
		// Finds the single entry for the pair.
		StandByList standByList = super.load(iQuery.field("inviter").equal(inviter).field("usercode").equal(usercode));
		// The entry is deleted by uuid before it is returned, so this is a consume step. A second
		// call with the same pair finds nothing and returns null.
		if(standByList != null)  super.remove(standByList.getUuid());
		return standByList;
	}
	
	public boolean existedMember(String inviter, String usercode){
		QueryImpl iQuery = new QueryImpl();
		long count = super.count(iQuery.field("inviter").equal(inviter).field("usercode").equal(usercode));
		// True whenever at least one entry matches, so a pair stored twice still gives true.
		return count > 0l? true: false;
	}
	
	/**
	 * Rejected
	 * @param inviter
	 * @param usercode
	 * @throws WebOSBOException
	 */
	public void removeByInviter(String inviter, List<String> usercode) throws WebOSBOException {
		QueryImpl iQuery = new QueryImpl();
		// Removes each entry of this inviter whose usercode is in the list, in one call.
		super.remove(iQuery.field("inviter").equal(inviter).field("usercode").in(usercode));
	}
	
	public long countByInviter(String inviter) throws WebOSBOException{
		QueryImpl iQuery = new QueryImpl();
		return super.count(iQuery.field("inviter").equal(inviter));
	}
	
	public SearchDTO<StandByList> queryByInviter(String inviter) throws WebOSBOException{
		QueryImpl iQuery = new QueryImpl();
		// The cast is needed because order() returns a query type that query() does not take
		// directly.
		return super.query((QueryImpl) iQuery.field("inviter").equal(inviter).order("-created"));
	}
	
	public SearchDTO<StandByList> queryByUsercode(String usercode) throws WebOSBOException{
		QueryImpl iQuery = new QueryImpl();
		return super.query((QueryImpl) iQuery.field("usercode").equal(usercode).order("-created"));
	}
	
	public long countByUsercode(String usercode) throws WebOSBOException{
		QueryImpl iQuery = new QueryImpl();
		return super.count(iQuery.field("usercode").equal(usercode));
	}
	
	/**
	 * Rejected invite
	 * @param usercode
	 * @param inviters
	 * @throws WebOSBOException
	 */
	public void rejectedInviter(String usercode, List<String> inviters) throws WebOSBOException{
		QueryImpl iQuery = new QueryImpl();
		// Mirrors removeByInviter from the invitee side. The usercode is fixed, and the entries
		// from every listed inviter are removed.
		super.remove(iQuery.field("usercode").equal(usercode).field("inviter").in(inviters));
	}

	/**
	 * @see com.inet.xportal.nosql.web.bo.MagicContentBO#getClassConvetor()
	 */
	@Override
	protected Class<StandByList> getClassConvetor() {
		return StandByList.class;
	}

	@Override
	public void init() {
		// Single-field indexes serve countByInviter/queryByInviter and
		// countByUsercode/queryByUsercode, and the compound index serves the pair lookups.
		super.ensureIndex("inviter");
		super.ensureIndex("usercode");
		super.ensureIndex("inviter,usercode");
	}

}
