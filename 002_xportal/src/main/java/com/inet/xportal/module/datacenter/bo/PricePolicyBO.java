package com.inet.xportal.module.datacenter.bo;

import com.inet.xportal.module.web.data.LicenseType;
import com.inet.xportal.module.web.data.PriceDTO;
import com.inet.xportal.module.web.data.PriceType;
import com.inet.xportal.module.web.model.PricePolicy;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.InitialAbstract;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The Class PricePolicyBO.
 */
@Named("PricePolicyBO")
public class PricePolicyBO extends InitialAbstract<PricePolicy> implements BeanInitiateInvoke {

    /** The child convert. */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
    static {
	// The nested "price" field is converted into PriceDTO when records are read.
	childrenConvert.put("price", PriceDTO.class);
    }

    /**
     * Instantiates a new price policy bo.
     * 
     * @param bf
     *            the bf
     */
    @Inject
    protected PricePolicyBO(
	    @ContentContext(context = "CloudMngm") MagicContentBF bf) {
	super(bf, "cloudms-price-policy");
    }

    /**
     * Adds the.
     * 
     * @param pricePolicy
     *            the price policy
     * @return the string
     * @throws WebOSBOException
     *             the web os bo exception
     */
    @Override
    public String add(PricePolicy pricePolicy) throws WebOSBOException {
	// Zone is defaulted before the lookup, so an entry added without a zone matches the one stored
	// under "ALL" and is not inserted twice.
	if (!StringUtils.hasLength(pricePolicy.getZone())) {
	    pricePolicy.setZone("ALL");
	}
	// (zone, code, type) acts as the identity of a policy: an existing match is updated in place
	// and its uuid returned, otherwise a new record is added.
	final PricePolicy reditem = loadActivated(pricePolicy.getZone(),
		pricePolicy.getCode(), pricePolicy.getType());
	if (reditem == null) {
	    // New policies never get a unit of zero or less, because detailBuilder treats a unit of 1
	    // or less as plain per-item pricing.
	    if (pricePolicy.getUnit() <= 0) {
		pricePolicy.setUnit(1);
	    }
	    if (!StringUtils.hasLength(pricePolicy.getLicense())) {
		pricePolicy.setLicense(LicenseType.SYSTEM.name());
	    }
	    return super.add(pricePolicy);
	} else {
	    // On update, unit, license and brief change only when the incoming value is set, but price
	    // is always replaced, even with null.
	    if (pricePolicy.getUnit() > 0) {
		reditem.setUnit(pricePolicy.getUnit());
	    }
	    if (StringUtils.hasLength(pricePolicy.getLicense())) {
		reditem.setLicense(pricePolicy.getLicense());
	    }
	    if (StringUtils.hasLength(pricePolicy.getBrief())) {
		reditem.setBrief(pricePolicy.getBrief());
	    }
	    reditem.setPrice(pricePolicy.getPrice());
	    super.update(reditem.getUuid(), reditem);
	    return reditem.getUuid();
	}
    }

    /**
     * Detail builder.
     * 
     * @param pricePolicy
     *            the price policy
     * @param solutionType
     *            the solution type
     * @param serviceUnit
     *            the service unit
     * @param details
     *            the details
     * @return the float
     */
    public float detailBuilder(final PricePolicy pricePolicy,
	    final PriceType solutionType, final int serviceUnit,
	    final List<JSONObject> details) {
	return detailBuilder(pricePolicy, null, solutionType, serviceUnit,
		details);
    }

    /**
     * Detail builder.
     * 
     * @param pricePolicy
     *            the price policy
     * @param serviceRef
     *            the service ref
     * @param solutionType
     *            the solution type
     * @param serviceUnit
     *            the service unit
     * @param details
     *            the details
     * @return the float
     */
    public float detailBuilder(PricePolicy pricePolicy, String serviceRef,
	    final PriceType solutionType, final int serviceUnit,
	    final List<JSONObject> details) {
	// A null policy adds no detail line and contributes 0 to the total.
	if (pricePolicy == null)
	    return 0;
	final float price = FirmServiceUtil.estimation(pricePolicy.getPrice(),
		solutionType);
	final float result;
	final int unit;
	// With a bundle unit above 1, the charge is per bundle. For example, 10 service units at a
	// policy unit of 5 bill as 2 units of the price.
	if (pricePolicy.getUnit() > 1) {
	    unit = Math.round(serviceUnit / pricePolicy.getUnit());
	    result = unit * price;
	} else {
	    // With a unit of 1 or less, every service unit is billed. For example, 3 units at 4.5 give
	    // 13.5.
	    unit = serviceUnit;
	    result = serviceUnit * price;
	}
	final JSONObject item = FirmServiceUtil.paymentItemBuilder(
		pricePolicy.getBrief(), unit, price, 0, result);
	item.put("serviceName", pricePolicy.getBrief());
	item.put("serviceType", pricePolicy.getType());
	item.put("serviceID", pricePolicy.getUuid());
	// The serviceRef key is left out entirely when no reference is given.
	if (StringUtils.hasLength(serviceRef))
	    item.put("serviceRef", serviceRef);
	// This keeps the caller's original unit count, while the payment item carries the billed unit.
	item.put("serviceUnit", serviceUnit);
	details.add(item);
	return result;
    }

    /**
     * Load activated.
     * 
     * @param zone
     *            the zone
     * @param code
     *            the code
     * @param type
     *            the type
     * @return the price policy
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public PricePolicy loadActivated(final String zone, final String code,
	    final String type) throws WebOSBOException {
	// Zone is matched exactly, so a policy stored under "ALL" is not returned when another zone is
	// asked for.
	Query query = new QueryImpl().field("zone").equal(zone)
		.field("code").equal(code)
		.field("type").equal(type);
	return super.load((QueryImpl) query);
    }

    /**
     * Load activated.
     * 
     * @param zones
     *            the zones
     * @param code
     *            the code
     * @param type
     *            the type
     * @return the price policy
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public PricePolicy loadActivated(final List<String> zones,
	    final String code, final String type) throws WebOSBOException {
	Query query = new QueryImpl().field("code").equal(code)
		.field("type").equal(type);
	// A null or empty zone list drops the zone filter, so a policy in any zone may match.
	if (!CollectionUtils.isEmpty(zones)) {
	    ((QueryImpl) query).field("zone").in(zones);
	}
	return super.load((QueryImpl) query);
    }

    /**
     * Exists code.
     * 
     * @param zone
     *            the zone
     * @param code
     *            the code
     * @param type
     *            the type
     * @return true, if successful
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public boolean existsCode(final String zone, final String code,
	    final String type) throws WebOSBOException {
	Query query = new QueryImpl().field("zone").equal(zone)
		.field("code").equal(code)
		.field("type").equal(type);
	return super.count((QueryImpl) query) > 0;
    }

    /**
     * Query.
     * 
     * @param zone
     *            the zone
     * @return the search dto
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public SearchDTO<PricePolicy> query(final String zone)
	    throws WebOSBOException {
	return query(zone, null);
    }

    /**
     * Query.
     * 
     * @param zone
     *            the zone
     * @param type
     *            the type
     * @return the search dto
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public SearchDTO<PricePolicy> query(final String zone, final String type)
	    throws WebOSBOException {
	Query query = new QueryImpl().field("zone").equal(zone);
	// A null or empty type returns every policy in the zone.
	if (StringUtils.hasLength(type)) {
	    query.field("type").equal(type);
	}

	return super.query((QueryImpl) query);
    }

    /**
     * Estimation.
     * 
     * @param uuid
     *            the uuid
     * @param solutionType
     *            the solution type
     * @return the float
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public float estimation(String uuid, PriceType solutionType)
	    throws WebOSBOException {
	return estimation(super.load(uuid), solutionType);
    }

    /**
     * Estimation.
     * 
     * @param pricePolicy
     *            the price policy
     * @param solutionType
     *            the solution type
     * @return the float
     * @throws WebOSBOException
     *             the web os bo exception
     */
    public float estimation(final PricePolicy pricePolicy,
	    PriceType solutionType) throws WebOSBOException {
	// Callers get 0 rather than an exception when no policy is given.
	if (pricePolicy != null)
	    return FirmServiceUtil.estimation(pricePolicy.getPrice(),
		    solutionType);
	return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<PricePolicy> getClassConvetor() {
	return PricePolicy.class;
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
    public void init() {
	// These indexes cover the zone, code and type combinations used by the lookups above.
	this.ensureIndex("zone");
	this.ensureIndex("zone,code");
	this.ensureIndex("zone,type");
	this.ensureIndex("zone,code,type");
	initEntity("policy-price.json");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initEntity(PricePolicy data) {
	// Seed records lacking a code or type are skipped, since those fields form the lookup key.
	if (StringUtils.hasLength(data.getCode())
		&& StringUtils.hasLength(data.getType())) {
	    // These are the same defaults as add applies, so seeded and added policies agree.
	    if (!StringUtils.hasLength(data.getZone())) {
		data.setZone("ALL");
	    }
	    if (data.getUnit() <= 0) {
		data.setUnit(1);
	    }
	    if (!StringUtils.hasLength(data.getLicense())) {
		data.setLicense(LicenseType.SYSTEM.name());
	    }
	    // Records are inserted only when missing, so re-running init neither duplicates nor
	    // overwrites existing policies.
	    if (!existsCode(data.getZone(), data.getCode(), data.getType())) {
		super.add(data);
	    }
	}
    }
}
