package com.inet.xportal.module.datacenter.bo;

import com.inet.xportal.module.web.data.LicenseType;
import com.inet.xportal.module.web.data.PriceDTO;
import com.inet.xportal.module.web.data.PriceType;
import com.inet.xportal.module.web.data.ServiceType;
import com.inet.xportal.module.web.model.ServicePackage;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * The Class ServicePackageBO.
 */
@Named("ServicePackageBO")
public class ServicePackageBO extends MagicContentBO<ServicePackage> implements BeanInitiateInvoke {

	/** The child convert. */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		// The nested "price" field is converted into PriceDTO when records are read.
		childrenConvert.put("price", PriceDTO.class);
	}

	/**
	 * Instantiates a new service package bo.
	 * 
	 * @param bf
	 *            the bf
	 */
	@Inject
	protected ServicePackageBO(
			@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloudms-service-package");
	}

	/**
	 * Detail builder.
	 *
	 * @param package1
	 *            the package1
	 * @param solutionType
	 *            the solution type
	 * @param packageUnit
	 *            the package unit
	 * @param details
	 *            the details
	 * @return the float
	 */
	public float detailBuilder(ServicePackage package1,
			PriceType solutionType, final int packageUnit,
			final List<JSONObject> details) {
		// package1 must not be null, because its price is read without a check.
		final float price = FirmServiceUtil.estimation(package1.getPrice(),
				solutionType);
		final int servUnit = packageUnit;
		// Unlike price policies, packages have no bundle unit, so each package unit is billed in
		// full. For example, 2 units at 9.5 give 19.0.
		final float result = packageUnit * price;
		JSONObject item = null;
		// The payment label prefers the description and falls back to the name, while serviceName
		// always holds the name.
		if (StringUtils.hasLength(package1.getDescription())) {
			item = FirmServiceUtil.paymentItemBuilder(
					package1.getDescription(), servUnit, price, 0, result);
		} else {
			item = FirmServiceUtil.paymentItemBuilder(package1.getName(),
					servUnit, price, 0, result);
		}
		item.put("serviceName", package1.getName());
		// Every package line is typed as INFRASTRUCTURE, whatever the package contains.
		item.put("serviceType", ServiceType.INFRASTRUCTURE.name());
		item.put("serviceID", package1.getUuid());
		details.add(item);
		return result;
	}

	/**
	 * Exists package.
	 * 
	 * @param id
	 *            the uuid
	 * @return true, if successful
	 */
	public boolean existsPackage(final String id) {
		// The string id is converted to the store's id form before matching on _id.
		Query query = new QueryImpl().field("_id").equal(BaseDBStore.getId(id));
		return super.count((QueryImpl) query) > 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String add(ServicePackage entity) throws WebOSBOException {
		final ServicePackage reditem = load(entity.getName());
		// When a match is found, the existing uuid is returned and the incoming entity is not
		// written.
		if (reditem == null) {
			if (!StringUtils.hasLength(entity.getLicense())) {
				entity.setLicense(LicenseType.SYSTEM.name());
			}
			return super.add(entity);
		}
		return reditem.getUuid();
	}

	/**
	 * Load by domain.
	 *
	 * @param domain
	 *            the domain
	 * @return the service package
	 * @throws WebOSBOException
	 */
	public ServicePackage loadByDomain(String domain) throws WebOSBOException {
		Query query = new QueryImpl().field("domain").equal(
				domain);
		return super.load((QueryImpl) query);
	}

	/**
	 * Load by name.
	 * 
	 * @param name
	 *            the name
	 * @return the service package
	 * @throws WebOSBOException
	 *             the web os bo exception
	 */
	public ServicePackage loadByName(String name) throws WebOSBOException {
		Query query = new QueryImpl().field("name").equal(name);
		return super.load((QueryImpl) query);
	}

	/**
	 * Query by zone.
	 * 
	 * @param zone
	 *            the zone
	 * @return the search dto
	 * @throws WebOSBOException
	 *             the web os bo exception
	 */
	public SearchDTO<ServicePackage> queryByZone(String zone)
			throws WebOSBOException {
		Query query = new QueryImpl();
		// A null or empty zone returns all packages.
		if (StringUtils.hasLength(zone)) {
			query.field("zones").equal(zone);
		}
		return super.query((QueryImpl) query);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Class<ServicePackage> getClassConvetor() {
		return ServicePackage.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() {
		this.ensureIndex("name");
		this.ensureIndex("domain");
		this.ensureIndex("zones");
	}
}
