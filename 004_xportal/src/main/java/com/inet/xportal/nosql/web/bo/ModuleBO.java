/*
 * Keeps module records in the site context's "icloudplatform-module" collection, unique by name.
 * add defaults the category to APPLICATION and returns the existing uuid when the name is already
 * known; otherwise it stamps marketModified before storing. marketPlaceModified refreshes that
 * timestamp later. The remaining methods filter modules by name, plugin or category, and init
 * indexes those fields.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ModuleDataModel;
import com.inet.xportal.nosql.web.provider.SiteContextProvider;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("ModuleBO")
public class ModuleBO extends MagicContentBO<ModuleDataModel> implements BeanInitiateInvoke{
	@Inject
	protected ModuleBO(SiteContextProvider siteContext) {
		super(siteContext.getContext(), "icloudplatform-module");
	}

	@Override
	public String add(ModuleDataModel t) throws WebOSBOException {
		if ( !StringUtils.hasLength(t.getCategory())) {
			t.setCategory("APPLICATION");
		}
		// For a known name, the incoming model is discarded, including its defaulted category, and
		// the stored uuid is returned.
		ModuleDataModel model = loadByName(t.getName());
		if ( model != null) {
			return model.getUuid();
		}
		t.setMarketModified(System.currentTimeMillis());
		return super.add(t);
	}

	public void marketPlaceModified(String name) {
		// An unknown name is a no-op.
		ModuleDataModel model = loadByName(name);
		if ( model != null) {
			model.setMarketModified(System.currentTimeMillis());
			super.update(model.getUuid(), model);
		}
	}

	public List<String> plugin(String name) throws WebOSBOException {
		// Returns names of modules that have a plugin field and whose plugin matches name through
		// like.
		return distinct("name", new QueryImpl().field("plugin").exists().field("plugin").like(name));
	}

	public SearchDTO<ModuleDataModel> query(List<String> enables)
			throws WebOSBOException {
		return query(new QueryImpl().field("name").in(enables));
	}

	public SearchDTO<ModuleDataModel> query(String searchToken, String category)
			throws WebOSBOException {
		return query(new QueryImpl().field("category").equal(category));
	}

	public void removeModules(String contextName, List<String> existModule)
			throws WebOSBOException {
		// Deletes every module whose name is not in existModule.
		remove( new QueryImpl().field("name").notIn(existModule));
	}

	public ModuleDataModel loadByName(String className)
			throws WebOSBOException {
		return super.load(new QueryImpl().field("name").equal(className));
	}

	@Override
	protected Class<ModuleDataModel> getClassConvetor() {
		return ModuleDataModel.class;
	}

	@Override
	public void init() {
		ensureIndex("name");
		ensureIndex("name,plugin");
		ensureIndex("category");

	};

}
