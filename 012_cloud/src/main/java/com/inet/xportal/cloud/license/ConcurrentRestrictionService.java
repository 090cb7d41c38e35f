package com.inet.xportal.cloud.license;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.cloud.bo.ServiceRestrictBO;
import com.inet.xportal.cloud.model.ServiceRestrict;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;
import com.inet.xportal.web.data.RestrictAttribute;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.license.RestrictAction;
import com.inet.xportal.web.license.RestrictionFactory;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Represent service restriction to implements two action in one method.
 * Depending on employee and manages how an enterprise limit the number of
 * concurrent user who can be access system
 * 
 *
 */
@Named("AccountLoginRestrict")
@XPortalRestrictAction(type = "AUTHENTICATION")
public class ConcurrentRestrictionService implements RestrictAction, BeanInitiateInvoke {

	/**
	 * The current concurrent account count
	 */
	private static final String CONCURRENT_ATTRIBUTE = "concurrent";

	/**
	 * The maximum concurrent account count
	 */
	private static final String CONCURRENT_MAX_ATTRIBUTE = "concurrentMax";

	/**
	 * The business object to implement business logic to manage
	 * {@link ServiceRestrict} object.
	 */
	@Inject
	private ServiceRestrictBO licenseBO;

	/**
	 * The system cloud configuration
	 */
	@Inject
	private CloudServiceConfigBO cloudCfgBO;

	@Override
	public String scope() {
		return getClass().getAnnotation(XPortalRestrictAction.class).scope();
	}

	/**
	 * Represent method to implement two action in one method.
	 * 
	 * @param _key
	 *            The parameter to decide action that will come on to the method
	 * @param _params
	 *            The parameters of method to implement action
	 * @return <ul>
	 *         <li><code>true</code> if account is illegal</li>
	 *         <li><code>false</code> if account is legal</li>
	 *         </ul>
	 */
	@Override
	public boolean restriction(String _key, AbstractBaseAction action, Object... _params) {
		// With restriction disabled, every login and session close is allowed and the count is not
		// tracked.
		if (!cloudCfgBO.restrictionEnabled())
			return false;
		// AUTHENTICATION adds one session and SESSION-CLOSED removes one. Any other key is
		// ignored.
		int _accountQty = 0;
		if ("SESSION-CLOSED".equalsIgnoreCase(_key)) {
			_accountQty = -1;
		} else if ("AUTHENTICATION".equalsIgnoreCase(_key)) {
			_accountQty = 1;
		}
		if(_accountQty == 0){
			return false;
		}
		// The count always belongs to the system firm context, not to a firm passed in.
		ServiceRestrict _restrict = licenseBO.loadByAttribute(cloudCfgBO.getFirmContext(), "AccountLoginRestrict");
		if (_restrict == null) {
			return false;
		}
		int _max = (int)_restrict.getLicense().getInt(CONCURRENT_MAX_ATTRIBUTE);
		
		// A negative maximum means concurrent logins are unlimited.
		if (_max < 0) {
			return false;
		}

		int _current = (int) _restrict.getLicense().getInt(CONCURRENT_ATTRIBUTE);
		// With max 6 and current 6, a login would make 7, so it is refused and the count stays 6.
		if (_max < (_current + _accountQty)) {
			return true;
		} else {
			_restrict.getLicense().element(CONCURRENT_ATTRIBUTE, _current + _accountQty);
			licenseBO.update(_restrict.getUuid(), _restrict);
		}
		return false;
	}

	public void updateThreshold(String _firmID, Map<String, Object> _params) {
		// -2 marks a missing value. -1 (unlimited) and above are stored.
		int _max = (int)XParamUtils.getInteger(CONCURRENT_MAX_ATTRIBUTE, _params, -2);
		if (_max >= -1) {
			updateConcurrent(_firmID, _max);
		}
	}

	public RestrictAttribute loadThreshold(String _firmID) {
		RestrictAttribute _restrict = new RestrictAttribute(CONCURRENT_MAX_ATTRIBUTE, DtTypeBuilder.INT);
		ServiceRestrict _object = licenseBO.loadByAttribute(_firmID, "AccountLoginRestrict");

		if (_object != null) {
			_restrict.setValue(_object.getLicense().getInt(CONCURRENT_MAX_ATTRIBUTE));
		}
		return _restrict;
	}

	/**
	 * The value to apply into maximum concurrent account value
	 * 
	 * @param _firmID
	 *            The owner of service restriction
	 * @param _value
	 *            The value that system update maximum concurrent account value
	 */
	public void updateConcurrent(String _firmID, int _value) {
		ServiceRestrict _restrict = licenseBO.loadByAttribute(_firmID, "AccountLoginRestrict");
		if (_restrict == null) {
			_restrict = new ServiceRestrict();
			_restrict.setFirmID(_firmID);
			_restrict.setAttribute("AccountLoginRestrict");
			// The running count starts at 0 only for a new record. An existing count is kept when
			// the maximum changes.
			_restrict.getLicense().element(CONCURRENT_ATTRIBUTE, 0);
		}

		_restrict.getLicense().element(CONCURRENT_MAX_ATTRIBUTE, _value);
		if (StringUtils.hasLength(_restrict.getUuid())) {
			licenseBO.update(_restrict.getUuid(), _restrict);
		} else {
			licenseBO.add(_restrict);
		}
	}

	/**
	 * Load configuration of ACCOUNT LOGIN restriction service.
	 */
	@Override
	public void init() {
		// The annotation names one type; SESSION-CLOSED, handled here too, gets the same rule.
		if (RestrictionFactory.INSTANCE.factory().contains("AUTHENTICATION"))
			RestrictionFactory.INSTANCE.factory().setItem("SESSION-CLOSED", RestrictionFactory.INSTANCE.factory().getItem("AUTHENTICATION"));
		ServiceRestrict _restrict = new ServiceRestrict();
		_restrict.setFirmID(cloudCfgBO.getFirmContext());
		_restrict.setAttribute("AccountLoginRestrict");
		_restrict.getLicense().element(CONCURRENT_ATTRIBUTE, 0);
		// Defaults to 6 when no "concurrent" setting exists. The value is trimmed before parsing.
		_restrict.getLicense().element(CONCURRENT_MAX_ATTRIBUTE, Integer.parseInt(cloudCfgBO.getRestrictionService("concurrent", "6").trim()));
		LicenseKeys.INSTANCE.factory().addKey(_restrict.getAttribute(), CONCURRENT_MAX_ATTRIBUTE);

		licenseBO.add(_restrict);
	}
}
