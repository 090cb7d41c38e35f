/*
 * Tracks per-user token records in the unified-token-lastaccess collection. A tokenID of MOBILE
 * marks a mobile record and any other value a non-mobile one. Presence checks count or load a
 * user's records, optionally split on that marker, and removals delete a user's records with the
 * same split. The check and load methods swallow exceptions and answer false or null, while the
 * removals rethrow failures as IllegalStateException.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.model.TokenExpired;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "UnifiedPushTokenExpiredBO")
public class TokenExpiredBO extends MagicContentBO<TokenExpired> implements BeanInitiateInvoke {

	@Inject
	protected TokenExpiredBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
		super(bf, "unified-token-lastaccess");
	}

	/**
	 * True when at least one record of either kind exists for the user; any exception gives false.
	 */
	public boolean userIsOnline(String usercode) {
		try {
			Query query = new QueryImpl().field("usercode").equal(usercode);

			long count = super.count((QueryImpl) query);

			return count > 0;
		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * The Set and List overloads run the same in-query over usercode.
	 */
	public SearchDTO<TokenExpired> userOnline(Set<String> usercodes) {
		Query query = new QueryImpl().field("usercode").in(usercodes);

		return super.query((QueryImpl) query);
	}

	public SearchDTO<TokenExpired> userOnline(List<String> usercodes) {
		Query query = new QueryImpl().field("usercode").in(usercodes);

		return super.query((QueryImpl) query);
	}

	/**
	 * Counts only records whose tokenID is not MOBILE, so a user with only a mobile record yields
	 * false.
	 */
	public boolean userRegistered(String usercode) {
		try {
			Query query = new QueryImpl().field("usercode").equal(usercode);
			query.field("tokenID").notEqual("MOBILE");

			long count = super.count((QueryImpl) query);

			return count > 0;
		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * Loads the user's MOBILE record, or returns null when there is none or the load throws.
	 */
	public TokenExpired mobileOnline(String usercode) {
		try {
			Query query = new QueryImpl().field("usercode").equal(usercode);
			query.field("tokenID").equal("MOBILE");

			return super.load((QueryImpl) query);
		} catch (Exception ex) {
		}

		return null;
	}

	public void removeByUsercode(String usercode) {
		try {
			Query query = new QueryImpl().field("usercode").equal(usercode);
			super.remove((QueryImpl) query);
		} catch (Exception ex) {
			throw new IllegalStateException("Unable to remove token records for user " + usercode, ex);
		}
	}

	/**
	 * When isPC is true, every non-MOBILE record is deleted; when false, only the MOBILE records
	 * are. The other kind is kept.
	 */
	public void removeByUsercode(String usercode, boolean isPC) {
		try {
			Query query = new QueryImpl().field("usercode").equal(usercode);
			if (isPC) {
				query.field("tokenID").notEqual("MOBILE");
			} else {
				query.field("tokenID").equal("MOBILE");
			}

			super.remove((QueryImpl) query);
		} catch (Exception ex) {
			throw new IllegalStateException("Unable to remove token records for user " + usercode, ex);
		}
	}

	/**
	 * Fetches only the usercode and tokenID fields for the listed users, so the returned objects
	 * are partly filled.
	 */
	public SearchDTO<TokenExpired> queryTokens(List<String> usercodes) throws WebOSBOException {
		Query query = new QueryImpl().field("usercode").in(usercodes).retrievedFields(true, new String[] { "usercode",
				"tokenID" });
		return query((QueryImpl) query);
	}

	@Override
	protected Class<TokenExpired> getClassConvetor() {
		return TokenExpired.class;
	}

	/**
	 * The usercode,tokenID index backs the queries that split on the MOBILE marker.
	 */
	@Override
	public void init() {
		ensureIndex("usercode");
		ensureIndex("usercode,tokenID");
		ensureIndex("vertxHost,vertxPort");
	}

}
