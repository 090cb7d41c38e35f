package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.license.LicenseKeys;
import com.inet.xportal.cloud.model.ServiceRestrict;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represent business object to implement functions for Service Restriction
 * object
 * 
 *
 */

@Named("ServiceRestrictBO")
public class ServiceRestrictBO extends MagicContentBO<ServiceRestrict> implements BeanInitiateInvoke {

	/**
	 * Used only to trace license values while queryByName rebuilds them.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ServiceRestrictBO.class);

	@Inject
	protected ServiceRestrictBO(@ContentContext(context = "CloudMngm") MagicContentBF _bf) {
		super(_bf, "service-restriction");
	}

	@Override
	public String add(ServiceRestrict _obj) throws WebOSBOException {
		// firmID and attribute are the fields handed to the base add, the same pair that
		// loadByAttribute looks up by.
		return super.add(_obj, new String[] { "firmID", "attribute" });
	}

	/**
	 * Load object by firm ID and attribute
	 */
	public ServiceRestrict loadByAttribute(String _firmID, String _attribute) {
		return super.load((QueryImpl) new QueryImpl().field("firmID").equal(_firmID).field("attribute").equal(_attribute));
	}

	/**
	 * Load object by firm ID, attribute and additional field values
	 */
	public ServiceRestrict loadByAttribute(String _firmID, String _attribute, Map<String, Object> _params) {
		// A null or empty map falls back to the firmID and attribute lookup.
		if (CollectionUtils.isEmpty(_params)) {
			return loadByAttribute(_firmID, _attribute);
		}

		Query _query = new QueryImpl().field("firmID").equal(_firmID).field("attribute").equal(_attribute);
		// Each extra entry adds one more equality condition on top of firmID and attribute.
		for (String _key : _params.keySet()) {
			_query.field(_key).equal(_params.get(_key));
		}
		return super.load((QueryImpl) _query);
	}

	/**
	 * Call function bo to query object by firm ID keyword or default query
	 * 
	 * @param _name
	 *            firm ID keyword
	 * @param _skip
	 *            number of records to skip into result set
	 * @param _limit
	 *            number of records required
	 * @return {@link SearchDTO} result
	 * @throws WebOSBOException
	 *             if system has problem
	 */
	public SearchDTO<ServiceRestrict> queryByName(String _name, int _skip, int _limit) throws WebOSBOException {
		Query _query = new QueryImpl().limit(_limit).offset(_skip);
		if (StringUtils.hasLength(_name)) {
			_query.field("firmID").like(_name);
		}
		SearchDTO<ServiceRestrict> _results = super.query((QueryImpl) _query);
		if (_results != null && _results.getTotal() > 0) {
			JSONObject _json;
			for (ServiceRestrict _restrict : _results.getItems()) {
				_json = new JSONObject();
				// Keys registered in LicenseKeys for this attribute keep their own name. Every
				// other key is renamed to "currentValue", so if there are several, only the last
				// one iterated survives. For the account restriction, "accountMax" stays and
				// "account" becomes "currentValue".
				for (Iterator<?> iterator = _restrict.getLicense().keys(); iterator.hasNext();) {
					String _key = (String) iterator.next();
					Object _value = _restrict.getLicense().get(_key);
					logger.debug("The key {} has value : {}", _key, _value);
					if (LicenseKeys.INSTANCE.factory().hasKey(_restrict.getAttribute(), _key)) {
						_json.element(_key, _value);
					} else {
						_json.element("currentValue", _value);
					}
				}
				_restrict.setLicense(_json);
			}
		}
		return _results;
	}

	@Override
	protected Class<ServiceRestrict> getClassConvetor() {
		return ServiceRestrict.class;
	}

	@Override
	public void init() {
		ensureIndex("firmID");
		// These match the lookups in queryByName and loadByAttribute.
		ensureIndex("firmID,attribute");
	}
}
