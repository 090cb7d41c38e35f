/*
 * Stores login request records in the "analysis-login-request" collection of the CloudAnalytics
 * content context and queries them for reports and cleanup. Each method builds a QueryImpl from
 * field filters and passes it to the inherited query, count, rawQuery or remove call. The record
 * fields it uses are username, webContext and requestTime, and the indexes created in init cover
 * those filter combinations. yearExpired deletes old rows, so reports only see a rolling one-year
 * window.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.UserLoginRequest;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;

@Named("UserLoginRequestBO")
public class UserLoginRequestBO extends MagicContentBO<UserLoginRequest> implements BeanInitiateInvoke {

	@Inject
	protected UserLoginRequestBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf,"analysis-login-request");
	}

	/**
	 * Returns one user's login records, sorted on requestTime with a '-' prefixed key. Although
	 * the parameter is called page, it is used as a row offset: the data services pass page*limit,
	 * so page 2 with limit 20 skips 40 rows. A zero or negative value leaves the offset or limit
	 * unset.
	 */
	public SearchDTO<UserLoginRequest> loginReport(String principal, int page, int limit) throws WebOSBOException {
		Query q = new QueryImpl().field("username").equal(principal).order("-requestTime");
		if(page>0) {
			q.offset(page);
		}
		if(limit>0) {
			q.limit(limit);
		}
		return query((QueryImpl)q);
	}
	
	
	public long count(String webContext, List<String> userList, long timeStart, long timeEnd) throws WebOSBOException {
		Query query =new QueryImpl();
		if(timeStart>0) {
			query.field("requestTime").greaterThanOrEq(timeStart);
		}
		// The upper bound is dropped unless it falls after the start, so timeStart=100 with
		// timeEnd=50 counts everything from 100 onward.
		if(timeEnd>0 && timeEnd>timeStart) {
			query.field("requestTime").lessThanOrEq(timeEnd);
		}
		if(StringUtils.hasLength(webContext)) {
			query.field("webContext").equal(webContext);
		}
		// A null or empty list adds no username filter; a single name is matched by equality and
		// several names by an in-list.
		if(!CollectionUtils.isEmpty(userList)) {
			if(userList.size()==1) {
				query.field("username").equal(userList.get(0));
			} else {
				query.field("username").in(userList);
			}
		}
		return count((QueryImpl) query);
	}
	
	/**
	 * Applies the same filters as count but groups the matches by username. Each grouped row holds
	 * its key in an _id document and its total in count. A null result or a zero total gives an
	 * empty map.
	 */
	public Map<String, Integer> groupCount(String webContext, List<String> userList, long timeStart, long timeEnd) throws WebOSBOException {
		Query query =new QueryImpl().group(GroupOperator.COUNT, "username");
		if(timeStart>0) {
			query.field("requestTime").greaterThanOrEq(timeStart);
		}
		if(timeEnd>0 && timeEnd>timeStart) {
			query.field("requestTime").lessThanOrEq(timeEnd);
		}
		if(StringUtils.hasLength(webContext)) {
			query.field("webContext").equal(webContext);
		}
		if(!CollectionUtils.isEmpty(userList)) {
			if(userList.size()==1) {
				query.field("username").equal(userList.get(0));
			} else {
				query.field("username").in(userList);
			}
		}
		Map<String, Integer> result = new HashMap<>();
		SearchResult<JSONDB> searchResult = rawQuery((QueryImpl) query);
		if(searchResult!=null) {
			if(searchResult.getTotal()>0) {
				for(JSONDB jsondb : searchResult.getItems()) {
					Document id = (Document) jsondb.get("_id");
					result.put(id.getString("username"), jsondb.getInteger("count"));
				}
			}
		}
		return result;
	}

	/**
	 * Deletes every record whose requestTime, in epoch milliseconds, is at or before the same
	 * moment one calendar year ago.
	 */
	public void yearExpired() throws WebOSBOException {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -1);
		remove(new QueryImpl().field("requestTime").lessThanOrEq(calendar.getTimeInMillis()));
	}

	/**
	 * Builds a map from username to latest requestTime for one webContext from the grouped raw
	 * result; a null result gives an empty map.
	 */
	public Map<String, Long> firmLastLogin(String webContext) throws WebOSBOException {
		Map<String, Long> lastLogins = new HashMap<String, Long>();
		SearchResult<JSONDB> searchResult = super.rawQuery((QueryImpl)new QueryImpl()
				.field("webContext").equal(webContext)
				.group(GroupOperator.FIRST, "username")
				.group(GroupOperator.MAX, false, "requestTime"));
		if(searchResult!=null) {
			for(JSONDB gdb : searchResult.getItems()) {
				lastLogins.put(gdb.getString("username"), gdb.getLong("requestTime"));
			}
		}
		return lastLogins;
	}
	
	public void init() {
		ensureIndex("requestTime");
		ensureIndex("webContext");
		ensureIndex("webContext,requestTime");
		ensureIndex("username,webContext");
		ensureIndex("username,requestTime");
		ensureIndex("username,webContext,requestTime");
	}

	@Override
	protected Class<UserLoginRequest> getClassConvetor() {
		return UserLoginRequest.class;
	}

}
