/*
 * Keeps menu entries in the icloudplatform-menu collection within the site's database context, as
 * a BaseMongoBO. Load, template update and removal each build a QueryImpl matching _id to
 * BaseDBStore.getId(uid), and listing builds one matching region against a list.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.provider.SiteContextProvider;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@SuppressWarnings("unused")
@Named("MenuBO")
public class MenuBO extends BaseMongoBO {
	@Inject
	protected MenuBO(final SiteContextProvider dbContextProvider) {
		super(dbContextProvider.getContext(), "icloudplatform-menu");
	}

	@Override
	public TWPDataModel load(String region, String uid) throws WebOSBOException {
		Query query = new QueryImpl();
		query.field("_id").equal(BaseDBStore.getId(uid));
		// The cast selects the QueryImpl overload of load.
		return load((QueryImpl) query);
	}

	public SearchDTO<TWPDataModel> query(final List<String> regions) throws WebOSBOException {
		Query query = new QueryImpl();
		// Matches documents whose region equals any entry of regions.
		query.field("region").in(regions);
		return query((QueryImpl) query);
	}

	public void update(String region, String uid, String template) throws WebOSBOException {
		Query query = new QueryImpl();
		query.field("_id").equal(BaseDBStore.getId(uid));
		// Sets only the template field on the document with the matching _id.
		update((UpdateImpl) new UpdateImpl().set("template", template), (QueryImpl) query);
	}

	public void remove(String region, String uid) throws WebOSBOException {
		Query query = new QueryImpl();
		query.field("_id").equal(BaseDBStore.getId(uid));
		// Removes whatever matches the _id query built from uid.
		remove((QueryImpl) query);
	}
}
