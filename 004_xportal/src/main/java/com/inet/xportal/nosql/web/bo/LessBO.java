/*
 * Stores records that carry a "template" field in the "icloudplatform-less" collection. load and
 * remove each address one record by the "_id" that BaseDBStore.getId derives from a uuid. update
 * overwrites that record's template and stamps its "version" and "modified" fields.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "LessBO")
public class LessBO extends BaseMongoBO {

	@Inject
	protected LessBO(@ContentContext(context = "CloudFirm")
											 MagicContentBF bf) {
		super(bf, "icloudplatform-less");
	}

	@Override
	public TWPDataModel load(String site, String uuid) throws WebOSBOException {
		// The uuid is converted with BaseDBStore.getId so that it matches the stored "_id".
		return load((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id")
			.equal(BaseDBStore.getId(uuid)));
	}

	public void update(String site, String uuid, String template)
		throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id")
			.equal(BaseDBStore.getId(uuid));
		UpdateImpl<JSONDB> update = new UpdateImpl<JSONDB>();
		// On every update "version" is set to 1, "modified" gets the current time in epoch
		// milliseconds, and "template" is replaced whole. Only the record matching the uuid's
		// "_id" is touched.
		update.set("version", 1)
			.set("modified", System.currentTimeMillis())
			.set("template", template);
		update(update, (QueryImpl<JSONDB>) query);
	}

	public void remove(String site, String uuid) throws WebOSBOException {
		// Removes the record whose "_id" is derived from the uuid.
		remove((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id")
			.equal(BaseDBStore.getId(uuid)));
	}
}
