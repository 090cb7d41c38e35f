/*
 * Updates and queries page records in the site context's "icloudplatform-page" collection through
 * BaseMongoBO. A page is addressed by its id converted with BaseDBStore.getId. Updates are partial
 * sets, so fields that are not named stay untouched.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.base.util.StringUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.provider.SiteContextProvider;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("PageBO")
public class PageBO extends BaseMongoBO {

	@Inject
	protected PageBO(SiteContextProvider siteContext) {
		super(siteContext.getContext(), "icloudplatform-page");
	}

	public void update(String siteUUID, String pageID, String content) throws WebOSBOException {
		Query query = null;
		query = new QueryImpl().field("_id").equal(BaseDBStore.getId(pageID));
		UpdateImpl update = new UpdateImpl();
		// Saving a template always sets version to 1 and modified to the current time.
		update.set("version", 1);
		update.set("modified", System.currentTimeMillis());
		update.set("template", content);
		super.update(update, (QueryImpl) query);
	}

	public void remove(String siteUUID, String pageUUID) throws WebOSBOException {
		super.remove(new QueryImpl().field("_id").equal(BaseDBStore.getId(pageUUID)));
	}

	public void secure(String siteUUID, String pageID, String code) throws WebOSBOException {
		// An empty or null code changes nothing.
		if (StringUtils.hasLength(code)) {
			Query query = new QueryImpl().field("_id").equal(BaseDBStore.getId(pageID));
			UpdateImpl update = new UpdateImpl();
			update.set("secure", code);
			super.update(update, (QueryImpl) query);
		}
	}

	public SearchDTO<TWPDataModel> queryPageService(String site, String pageID, String page, String service) throws WebOSBOException {
		// region must always equal service. A non-empty pageID adds a module filter, and the value
		// "_##" also narrows by site; a non-empty page filters theme. E.g. pageID "_##" with page
		// "home" filters region, module "_##", site and theme "home".
		Query query = new QueryImpl().field("region").equal(service);
		if (StringUtils.hasLength(pageID)) {
			query.field("module").equal(pageID);
			if( "_##".equals(pageID)) {
				query.field("site").equal(site);
			}
		}
		if( StringUtils.hasLength(page)) {
			query.field("theme").equal(page);
		}
		return super.query((QueryImpl) query);
	}

}
