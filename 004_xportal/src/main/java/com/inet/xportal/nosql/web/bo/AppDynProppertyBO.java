/*
 * Records which model names each application registers, and lists the distinct model names
 * registered for a group of applications.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.AppDynPropperty;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("AppDynProppertyBO")
public class AppDynProppertyBO extends MagicContentBO<AppDynPropperty> implements BeanInitiateInvoke {

	@Inject
	public AppDynProppertyBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-appdyn-property");
	}

	@Override
	protected Class<AppDynPropperty> getClassConvetor() {
		return AppDynPropperty.class;
	}

	/**
	 * The query matches on the same two fields the update sets, so a matching record keeps the
	 * same application and modelName values.
	 */
	public void register(String application, String model) {
		Query<JSONDB> query = new QueryImpl<JSONDB>().field("application").equal(application);
		query.field("modelName").equal(model);
		UpdateImpl<JSONDB> updateFields = (UpdateImpl<JSONDB>) new UpdateImpl<JSONDB>().set("application", application);
		updateFields.set("modelName", model);

		super.update(updateFields, (QueryImpl)query, true);
	}

	/**
	 * Returns each model name once, even when several of the named applications register it.
	 */
	public List<String> modelNames(List<String> names) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>().field("application").in(names);
		return super.distinct("modelName", (QueryImpl)query);
	}

	@Override
	public void init() {
		// Both indexes start with application, which serves the in-filter of modelNames and the
		// two-field match in register.
		super.ensureIndex("application");
		super.ensureIndex("application,modelName");
	}

}
