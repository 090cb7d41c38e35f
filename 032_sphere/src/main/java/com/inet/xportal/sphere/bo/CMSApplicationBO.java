/*
 * Stores CMS applications in the "cms-application" collection and stages their publication. Each
 * record carries a live status and a pending changed value, and publish applies every record where
 * the two differ. Admin services set changed, modified reports whether such records exist, and
 * publish removes, unpublishes or publishes packages and assets through CMSPackageBO,
 * ModuleAssetBO and CMSTreeUIDeployHandler. add acts as an upsert keyed by application name, and
 * init indexes that name.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.module.web.data.DependencyDTO;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSTreeUIDeployHandler;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.FilterOperator;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSApplicationBO")
public class CMSApplicationBO extends MagicContentBO<CMSApplication> implements BeanInitiateInvoke {

	@Inject
	private ModuleAssetBO assetBO;

	/**
	 * Maps the nested "dependencies" field to DependencyDTO for conversion; childrenConvertMap
	 * hands this map out.
	 */
	private static final Map<String, Class<?>> children = new HashMap<String, Class<?>>();

	static {
		children.put("dependencies", DependencyDTO.class);
	}

	@Inject
	protected CMSApplicationBO(MagicContentBF magicContentBF) {
		super(magicContentBF, "cms-application");
	}

	@Override
	public String add(CMSApplication application) throws WebOSBOException {
		// An application with the same name keeps its record and UUID. Only brief and update time
		// come from the argument, and the existing UUID is returned.
		CMSApplication app = this.loadByName(application.getApplication());
		if (app == null) {
			return super.add(application);
		}
		app.setBrief(application.getBrief());
		app.setUpdate(System.currentTimeMillis());
		super.update(app.getUuid(), app);
		return app.getUuid();
	}

	public CMSApplication loadByName(String application) throws WebOSBOException {
		return super.load((QueryImpl) new QueryImpl<>().field("application").equal(application));
	}

	public SearchDTO<CMSApplication> queryByStatus(StatusType status) throws WebOSBOException {
		return super.query((QueryImpl) new QueryImpl<>().field("status").equal(status.name()));
	}

	public SearchDTO<CMSApplication> queryByChanged() throws WebOSBOException {
		// Pending changes are records whose status differs from changed. The fields are compared
		// with $expr, as counts run in an aggregation $match, where $where is refused.
		return super.query((QueryImpl) new QueryImpl().compare(FilterOperator.NOT_EQUAL, "status", "changed"));
	}

	/**
	 * Applies the pending status changes: removes unpublished applications and
	 * publishes or unpublishes their packages
	 * 
	 * @param user
	 * @throws WebOSBOException
	 */
	public void publish(String user) throws WebOSBOException {
		SearchDTO dto = this.queryByChanged();
		if (dto == null || dto.getTotal() <= 0) {
			return;
		}
		// The package and deploy beans are fetched from the web context cache at call time rather
		// than injected.
		CMSPackageBO packageBO = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class);
		CMSTreeUIDeployHandler handler = WebContext.INSTANCE.cache().getBean(CMSTreeUIDeployHandler.class);
		for (CMSApplication app : (List<CMSApplication>) dto.getItems()) {
			// Removal goes in this order: assets and the application record first, then each
			// package is unpublished through the handler, then all packages of the application are
			// removed. continue skips the status update because the record is gone.
			if (StatusType.UNPUBLISHED.name().equalsIgnoreCase(app.getChanged())) {
				/** remove assets of application */
				assetBO.removeByApp(app.getUuid());
				/** remove app */
				super.remove(app.getUuid());
				if (packageBO != null) {
					SearchDTO dtopack = packageBO.queryByApplication(app.getUuid());
					if (dtopack != null && dtopack.getTotal() > 0) {
						for (CMSPackage pack : (List<CMSPackage>) dtopack.getItems()) {
							handler.unpublished(user, pack);
						}
						packageBO.removeByApplication(app.getUuid());
					}
				}
				continue;
			}
			// An application leaving PUBLISHED for a value other than UNPUBLISHED has each package
			// unpublished and stamped with that value before the application is saved.
			if (StatusType.PUBLISHED.name().equals(app.getStatus()) && !StatusType.PUBLISHED.name().equals(app.getChanged())) {
				SearchDTO dtopack = packageBO.queryByApplication(app.getUuid());
				if (dtopack != null && dtopack.getTotal() > 0) {
					for (CMSPackage pack : (List<CMSPackage>) dtopack.getItems()) {
						handler.unpublished(user, pack);
						pack.setStatus(app.getChanged());
						packageBO.update(pack.getUuid(), pack);
					}
				}
			}
			// Status takes the pending value here, so the check below tests the new status. A
			// saved record no longer differs and drops out of queryByChanged.
			app.setStatus(app.getChanged());
			super.update(app.getUuid(), app);

			if (StatusType.PUBLISHED.name().equals(app.getStatus())) {
				// Newly published applications have their packages published in bulk, then each
				// package is stamped with the status, saved and deployed through the handler.
				packageBO.publsihedByApplication(app.getUuid());
				SearchDTO dtopack = packageBO.queryByApplication(app.getUuid());
				if (dtopack == null || dtopack.getTotal() <= 0) {
					continue;
				}
				for (CMSPackage pack : (List<CMSPackage>) dtopack.getItems()) {
					pack.setStatus(app.getStatus());
					packageBO.update(pack.getUuid(), pack);
					handler.published(user, pack);
				}
			}
		}
	}

	public boolean modified() {
		// The plain count returns false for an empty collection before the field-comparison count
		// runs.
		if (this.count() > 0) {
			if (super.count((QueryImpl) new QueryImpl().compare(FilterOperator.NOT_EQUAL, "status", "changed")) > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Class<CMSApplication> getClassConvetor() {
		return CMSApplication.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return children;
	}

	public void init() {
		super.ensureIndex("application");
	}

}
