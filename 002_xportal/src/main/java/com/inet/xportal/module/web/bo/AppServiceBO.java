/*
 * Stores one record per public exposed method of an application, keyed by cloud domain and
 * application name, so callers can look up a single service method or list broadcast targets.
 * register replaces the application's stored records as a whole: it deletes every record for the
 * pair, then adds one record per exposed method whose isEveryone flag is set. loadByName and
 * broadcast read those records back, and init creates the indexes that match these query shapes.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.AppService;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudMngmAppServiceBO")
public class AppServiceBO extends MagicContentBO<AppService> implements BeanInitiateInvoke {

	/**
	 * Maps the nested "expose" field to ExposeMethod; the base class receives it through
	 * childrenConvertMap when it converts stored content.
	 */
	private static final Map<String, Class<?>> children = new HashMap<String, Class<?>>();
	static {
		children.put("expose", ExposeMethod.class);
	}

	@Inject
	protected AppServiceBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "application-service");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void register(AppRedirect model) {
		// * Remove all registered service for application
		final String appname = model.getAppname();
		// Removing first makes register a full replacement, so methods no longer exposed
		// disappear; if no method is public, the application ends up with no records.
		super.remove(new QueryImpl().field("cloudDomain").equal(model.getCloudDomain())
				.field("appname").equal(appname));

		// The double cast through a raw List turns the exposes list into a typed list without a
		// compile error.
		for (ExposeMethod expose : (List<ExposeMethod>) (List) model.getExposes()) {
			// * public services only
			if (expose.isEveryone()) {
				// Each record copies the shared application fields and holds exactly one expose
				// entry, which is what loadByName matches on.
				AppService register = new AppService();
				register.setAppname(appname);
				register.setCloudDomain(model.getCloudDomain());
				register.setDomain(model.getDomain());
				register.setBroadcast(model.getBroadcast());
				register.setFirmContext(model.getFirmContext());
				register.setWidget(model.getWidget());
				register.setExpose(expose);
				super.add(register);
			}
		}
	}

	public AppService loadByName(String cloudDomain, String appname, String service, String method) throws WebOSBOException {
		return super.load(new QueryImpl().field("cloudDomain").equal(cloudDomain)
				.field("appname").equal(appname)
				.field("expose.method").equal(method)
				.field("expose.service").equal(service));
	}

	public List<String> broadcast(String appcode, String cloudDomain) throws WebOSBOException {
		// Returns each distinct broadcast value once; records with no broadcast field are excluded
		// by the exists filter.
		return super.distinct("broadcast", new QueryImpl().field("appname").equal(appcode)
				.field("cloudDomain").equal(cloudDomain).field("broadcast").exists());
	}

	@Override
	public void init() {
		ensureIndex("appname,cloudDomain");
		ensureIndex("appname,cloudDomain,domain");
		ensureIndex("appname,cloudDomain,broadcast");
		ensureIndex("appname,cloudDomain,expose.method,expose.service");
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return children;
	}

	@Override
	protected Class<AppService> getClassConvetor() {
		return AppService.class;
	}

}
