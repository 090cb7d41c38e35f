/*
 * Records, per module and per machine IPv4 address, the static-content version last loaded, in
 * "icloudplatform-static-version". reloadStaticContent reports whether this machine must reload a
 * module's static files. It writes the new version only when the stored one is older.
 * removeByModule clears the records of a module on every machine.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.ModuleDataModel;
import com.inet.xportal.nosql.web.model.StaticVersion;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * @Title : StaticVersionBO.java
 * @Package : com.inet.xportal.nosql.web.bo
 * @Description The static version control on cluster
 */
@Named("StaticVersionBO")
public class StaticVersionBO extends MagicContentBO<StaticVersion> implements BeanInitiateInvoke {

	@Inject
	private ModuleBO moduleBO;

	@Inject
	protected StaticVersionBO(@ContentContext(context = "CloudFirm") MagicContentBF magicContentBF) {
		super(magicContentBF, "icloudplatform-static-version");
	}

	/**
	 * Reload the static file content save into cache
	 * 
	 * @param module
	 * @return
	 */
	public boolean reloadStaticContent(String module) {
		// The version is the module's modified time. An unknown module uses 0 in production, so it
		// never reloads, and the current time otherwise, so it always reloads.
		ModuleDataModel moduleDataModel = moduleBO.loadByName(module);
		if (moduleDataModel != null) {
			return reloadStaticContent(module, moduleDataModel.getModified());
		}
		return reloadStaticContent(module, ConfigureLoader.INSTANCE.production() ? 0 : System.currentTimeMillis());
	}

	/**
	 * Reload the static file content save into cache
	 * 
	 * @param module
	 * @param version
	 * @return
	 */
	public boolean reloadStaticContent(String module, long version) {
		StaticVersion oldVersion = super.load(((Query) new QueryImpl().field("module").equal(module))
				.field("machine").equal(NetworkUtil.getIP4Address()));
		// Reloads when there is no record or the stored version is lower. For example, stored 100
		// with version 200 writes 200 and returns true, while version 100 returns false.
		if (oldVersion == null || oldVersion.getVerison() < version) {
			Query query = (Query) ((Query) new QueryImpl().field("module").equal(module)).field("machine")
					.equal(NetworkUtil.getIP4Address());
			UpdateImpl update = (UpdateImpl) new UpdateImpl().set("verison", version);
			// Writes the version to this machine's record for the module, with the true flag.
			super.update(update, (QueryImpl) query, true);
			return true;
		}
		return false;
	}

	/**
	 * remove static version information by module
	 * 
	 * @param module
	 */
	public void removeByModule(String module) {
		// Matches on module only, so records for every machine are removed.
		super.remove(new QueryImpl().field("module").equal(module));
	}

	@Override
	public void init() {
		super.ensureIndex("module");
		// The field name "verison" matches the spelling used in the query and update above.
		super.ensureIndex("module,machine,verison");
	}

	@Override
	protected Class<StaticVersion> getClassConvetor() {
		return StaticVersion.class;
	}
}
