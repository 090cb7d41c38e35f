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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Represent service restriction that maximum user can use in system. This
 * service is special because it needs to update value and check restriction at
 * the same time. To execute two action, the method
 * {@link com.inet.xportal.web.license.RestrictAction#restriction(String, com.inet.xportal.web.action.AbstractBaseAction, Object...)}
 * uses its parameters to decide. The first parameter is the current account
 * count, the second parameter is the firm ID of the {@link ServiceRestrict}.
 * The third parameter is Boolean value to apply update.
 * 
 *
 */

@Named(AccountRestrictionService.RESTRICTION_KEY)
@XPortalRestrictAction(type = "ACCOUNT")
public class AccountRestrictionService implements RestrictAction, BeanInitiateInvoke {

	/**
	 * The keyword of this restriction to distinctive against others.
	 */
	public static final String RESTRICTION_KEY = "AccountRestrictionService";

	/**
	 * The current account count
	 */
	private static final String ACCOUNT_ATTRIBUTE = "account";

	/**
	 * The maximum account can be use
	 */
	private static final String ACCOUNT_MAX_ATTRIBUTE = "accountMax";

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
	 *            unused
	 * @param _params
	 *            The parameters of method to implement action
	 * @return <ul>
	 *         <li><code>true</code> if account is illegal</li>
	 *         <li><code>false</code> if account is legal</li>
	 *         </ul>
	 */
	@Override
	public boolean restriction(String _key, AbstractBaseAction action, Object... _params) {
		// Nothing is checked unless restriction is enabled and a first parameter is given.
		if (cloudCfgBO.restrictionEnabled() && _params != null && _params.length > 0 && _params[0] != null) {
			// Only a Long count is handled. Any other type, such as an Integer, falls through to
			// false.
			if (_params[0] instanceof Long) {
				long _value = (Long) _params[0];
				// The second parameter, if it is a String, picks the firm. Otherwise the system
				// firm context is used.
				String _firmID =
						_params.length > 1 && _params[1] != null && _params[1] instanceof String ? (String) _params[1]
								: cloudCfgBO.getFirmContext();
				ServiceRestrict _restrict = licenseBO.loadByAttribute(_firmID, RESTRICTION_KEY);
				if (_restrict == null) {
					return false;
				}
				long _max = _restrict.getLicense().getLong(ACCOUNT_MAX_ATTRIBUTE);
				// A negative maximum, such as -1, means no account limit.
				if (_max < 0) {
					return false;
				}
				// Updating is on unless a third parameter is given and reads as false.
				boolean _updated =
						_params.length >= 3 && _params[2] != null
								&& !XParamUtils.getBoolean(_params[2]).booleanValue() ? false : true;
				// The count is stored only when it is positive and strictly below the maximum.
				// With max 10, a value of 5 is saved and gives false, and a value of 11 gives true
				// and is not saved.
				if (_value > 0 && _max > _value && _updated) {
					_restrict.getLicense().element(ACCOUNT_ATTRIBUTE, _value);
					licenseBO.update(_restrict.getUuid(), _restrict);
				}
				return _max < _value;
			}
		}
		return false;
	}

	public void updateThreshold(String _firmID, Map<String, Object> _params) {
		// -2 marks a missing value. -1 (unlimited) and above are stored.
		long _max = XParamUtils.getLong(ACCOUNT_MAX_ATTRIBUTE, _params, -2L);
		if (_max >= -1L) {
			updateAccount(_firmID, _max);
		}
	}

	public RestrictAttribute loadThreshold(String _firmID) {
		RestrictAttribute _restrict = new RestrictAttribute(ACCOUNT_MAX_ATTRIBUTE, DtTypeBuilder.INT);
		ServiceRestrict _object = licenseBO.loadByAttribute(_firmID, RESTRICTION_KEY);

		if (_object != null) {
			_restrict.setValue(_object.getLicense().getLong(ACCOUNT_MAX_ATTRIBUTE));
		}
		return _restrict;
	}

	/**
	 * The value to apply into maximum account value
	 * 
	 * @param _firmID
	 *            The owner of service restriction
	 * @param _value
	 *            The value that system update maximum account value
	 */
	public void updateAccount(String _firmID, long _value) {
		ServiceRestrict _restrict = licenseBO.loadByAttribute(_firmID, RESTRICTION_KEY);
		if (_restrict == null) {
			_restrict = new ServiceRestrict();
			_restrict.setFirmID(_firmID);
			_restrict.setAttribute(RESTRICTION_KEY);
		}

		_restrict.getLicense().element(ACCOUNT_MAX_ATTRIBUTE, _value);
		// A record without a uuid has not been stored yet, so it is added rather than updated.
		if (StringUtils.hasLength(_restrict.getUuid())) {
			licenseBO.update(_restrict.getUuid(), _restrict);
		} else {
			licenseBO.add(_restrict);
		}
	}

	/**
	 * Load configuration of ACCOUNT restriction service.
	 */
	@Override
	public void init() {
		ServiceRestrict _restrict = new ServiceRestrict();
		_restrict.setFirmID(cloudCfgBO.getFirmContext());
		_restrict.setAttribute(RESTRICTION_KEY);
		_restrict.getLicense().element(ACCOUNT_ATTRIBUTE, 0);
		// Defaults to 6 when no "account" setting exists. A non-numeric setting makes parseInt
		// throw.
		_restrict.getLicense().element(ACCOUNT_MAX_ATTRIBUTE, Integer.parseInt(cloudCfgBO.getRestrictionService("account", "6").trim()));
		// Registering accountMax keeps it under its own name in queryByName, while "account" is
		// shown as "currentValue".
		LicenseKeys.INSTANCE.factory().addKey(_restrict.getAttribute(), ACCOUNT_MAX_ATTRIBUTE);

		licenseBO.add(_restrict);
	}
}
