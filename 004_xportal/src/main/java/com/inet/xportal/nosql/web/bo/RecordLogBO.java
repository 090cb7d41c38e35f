/*
 * Reads the server log collection icloudplatform-server-logs through three query shapes, each
 * ordered newest first by modified. The first applies filters within the current day, the second
 * applies them within an explicit window, and the third is a fixed login and logout report for the
 * account role service. Unless detail is requested, the detail field is left out of results. init
 * creates the compound indexes, each led by modified, that these queries use.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.common.utils.DateUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.model.RecordLogModel;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("RecordLogBO")
public class RecordLogBO extends MagicContentBO<RecordLogModel> implements
		BeanInitiateInvoke {

	@Inject
	protected RecordLogBO(MagicContentBF magicContentBF) {
		super(magicContentBF, "icloudplatform-server-logs");
	}

	public SearchDTO<RecordLogModel> query(Map<String, Object> filters,
			boolean isDetail) {
		Query<JSONDB> query = new QueryImpl();
		query.field("modified").greaterThanOrEq(
				DateUtil.getBeginDate(new Date()).getTime());
		query.field("modified").lessThanOrEq(
				DateUtil.getEndDate(new Date()).getTime());
		query.order("-modified");
		// A modified key is skipped so the current-day window set above stays in force; every
		// other key becomes an exact-match condition.
		for (String key : filters.keySet()) {
			if (!"modified".equalsIgnoreCase(key)) {
				query.field(key).equal(filters.get(key));
			}
		}
		if (!isDetail) {
			query.retrievedFields(false, new String[] { "detail" });
		}
		return super.query((QueryImpl) query);
	}

	public SearchDTO<RecordLogModel> query(long fromtime, long totime,
			Map<String, Object> filters, boolean isDetail) {
		Query<JSONDB> query = new QueryImpl();
		query.field("modified").greaterThanOrEq(fromtime);
		query.field("modified").lessThanOrEq(totime);
		query.order("-modified");
		// Every key is applied here, modified included, each as an exact-match condition.
		for (String key : filters.keySet()) {
			query.field(key).equal(filters.get(key));
		}
		if (!isDetail) {
			query.retrievedFields(false, new String[] { "detail" });
		}
		return super.query((QueryImpl) query);
	}

	/**
	 * Fixed report: action must be login or logout, application and tablename are fixed values,
	 * and detail is always left out.
	 */
	public SearchDTO<RecordLogModel> query(long fromtime, long totime) {
		List<String> actions = new ArrayList<String>();
		actions.add("login");
		actions.add("logout");
		Query<JSONDB> query = new QueryImpl()
				.field("modified").greaterThanOrEq(fromtime)
				.field("modified").lessThanOrEq(totime)
				.field("application").equal("ICLOUD_PLATFORM_INETSOLUTIONS")
				.field("action").in(actions)
				.field("tablename").equal("AccountRoleService")
				.retrievedFields(false, new String[] { "detail" })
				.order("-modified");
		return super.query((QueryImpl)query);
	}

	@Override
	protected Class<RecordLogModel> getClassConvetor() {
		return RecordLogModel.class;
	}

	@Override
	public void init() {
		// Each index starts with modified, matching the range condition that every query here
		// sets.
		ensureIndex("modified");
		ensureIndex("modified,application");
		ensureIndex("modified,application,action");
		ensureIndex("modified,application,tablename");
		ensureIndex("modified,application,action,tablename");
	}
}
