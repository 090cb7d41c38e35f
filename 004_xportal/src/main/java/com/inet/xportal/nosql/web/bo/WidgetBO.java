/*
 * Updates and deletes widget documents in "icloudplatform-widget" in the context that
 * SiteContextProvider gives at construction, finding a document by turning the given uuid into a
 * store id with BaseDBStore.getId. The site argument of both methods is not part of either query;
 * the context chosen at construction decides where they run.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.provider.SiteContextProvider;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("WidgetBO")
public class WidgetBO extends BaseMongoBO {

	@Inject
	protected WidgetBO(SiteContextProvider contextProvider) {
		super(contextProvider.getContext(), "icloudplatform-widget");
	}

	public void update(String site, String uuid, String template) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("_id").equal(BaseDBStore.getId(uuid));
		UpdateImpl update = new UpdateImpl();
		// version is set to 1 on every update, not incremented, so it does not count edits.
		update.set("version", 1);
		update.set("modified", System.currentTimeMillis());
		update.set("template", template);
		super.update(update, query);
	}

	public void remove(String site, String uuid) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("_id").equal(BaseDBStore.getId(uuid));
		super.remove(query);
	}
}
