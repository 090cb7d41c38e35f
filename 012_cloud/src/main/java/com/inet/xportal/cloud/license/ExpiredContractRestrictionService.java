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

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.util.StringUtils;

/**
 * Represent service restriction to check contract status of service. This
 * service check current service signed date with duration of validity. After
 * calculation the difference between contracts signed date and current date.
 * The duration of validity is compared with the result.
 * 
 *
 */
@Named(ExpiredContractRestrictionService.RESTRICTION_KEY)
@XPortalRestrictAction(type = "FILTER")
public class ExpiredContractRestrictionService implements RestrictAction, BeanInitiateInvoke {

	/**
	 * The keyword of this restriction to distinctive against others.
	 */
	public static final String RESTRICTION_KEY = "ExpiredContractRestrictionService";

	/**
	 * The signed date attribute of contract
	 */
	private static final String SIGNED_DATE_ATTRIBUTE = "signeddate";

	/**
	 * The duration validity attribute of contract
	 */
	private static final String MONTH_CONTRACT_ATTRIBUTE = "expiredMax";

	/**
	 * The business object to implements business logic to manage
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
	 * Represents method to validate contract date.
	 * 
	 * @param _key
	 *            unused
	 * @param _params
	 *            The request or response pointer
	 * @return <ul>
	 *         <li><code>true</code> if contract date is expired</li>
	 *         <li><code>false</code> if contract date is not expired</li>
	 *         </ul>
	 */
	@Override
	public boolean restriction(String _key, AbstractBaseAction action, Object... _params) {
		if (!cloudCfgBO.restrictionEnabled())
			return false;
		ServiceRestrict _restrict = licenseBO.loadByAttribute(cloudCfgBO.getFirmContext(), RESTRICTION_KEY);
		if (_restrict == null) {
			return false;
		}
		// The maximum is a contract length in months. A negative value means the contract never
		// expires.
		int _max = (int)_restrict.getLicense().getInt(MONTH_CONTRACT_ATTRIBUTE);
		if (_max < 0) {
			return false;
		}
		Calendar _duration = Calendar.getInstance();
		// Moving now back by the contract length gives the cut-off date. With 12 months, a
		// contract signed more than 12 months ago is expired. With 0, any past signed date counts
		// as expired.
		_duration.add(Calendar.MONTH, -_max);
		Calendar _signedDate = Calendar.getInstance();
		_signedDate.setTime(new Date(_restrict.getLicense().getLong(SIGNED_DATE_ATTRIBUTE)));
		boolean _expired = _duration.after(_signedDate);
		if (_expired) {
			// The message is written only when more than two parameters are given and the second
			// one is a response.
			if (_params != null && _params.length > 2 && _params[1] instanceof HttpServletResponse) {
				// Any failure while writing the message is ignored, so the expired result is still
				// returned.
				try {
					HttpServletResponse _response = (HttpServletResponse) _params[1];
					_response.getOutputStream().write("This site is expired the contract!".getBytes());
				} catch (Throwable e) {
				}
			}
		}
		return _expired;
	}

	public void updateThreshold(String _firmID, Map<String, Object> _params) {
		// -2 marks a missing value. -1 (never expires) and above are stored.
		int _max = (int)XParamUtils.getInteger(MONTH_CONTRACT_ATTRIBUTE, _params, -2);
		if (_max >= -1) {
			// A missing signed date defaults to now, which restarts the contract period.
			updateContract(_firmID, XParamUtils.getLong(SIGNED_DATE_ATTRIBUTE, _params, System.currentTimeMillis()), _max);
		}
	}

	public RestrictAttribute loadThreshold(String _firmID) {
		RestrictAttribute _restrict = new RestrictAttribute(MONTH_CONTRACT_ATTRIBUTE, DtTypeBuilder.INT);
		ServiceRestrict _object = licenseBO.loadByAttribute(_firmID, RESTRICTION_KEY);

		if (_object != null) {
			_restrict.setValue(_object.getLicense().getInt(MONTH_CONTRACT_ATTRIBUTE));
		}
		return _restrict;
	}

	/**
	 * Update contract signed date.
	 * 
	 * @param _firmID
	 *            The owner of contract
	 * @param _signedDate
	 *            The signed date of contract
	 * @param _expiredMax
	 *            The duration of contract
	 */
	public void updateContract(String _firmID, long _signedDate, int _expiredMax) {
		ServiceRestrict _restrict = licenseBO.loadByAttribute(_firmID, RESTRICTION_KEY);
		if (_restrict == null) {
			_restrict = new ServiceRestrict();
			_restrict.setFirmID(_firmID);
			_restrict.setAttribute(RESTRICTION_KEY);
		}

		// Both the signed date and the length are overwritten together, even on an existing
		// record.
		_restrict.getLicense().element(SIGNED_DATE_ATTRIBUTE, _signedDate);
		_restrict.getLicense().element(MONTH_CONTRACT_ATTRIBUTE, _expiredMax);
		if (StringUtils.hasLength(_restrict.getUuid())) {
			licenseBO.update(_restrict.getUuid(), _restrict);
		} else {
			licenseBO.add(_restrict);
		}
	}

	/**
	 * Load configuration of EXPIRED CONTRACT DATE restriction action.
	 */
	@Override
	public void init() {
		ServiceRestrict _restrict = new ServiceRestrict();
		_restrict.setFirmID(cloudCfgBO.getFirmContext());
		_restrict.setAttribute(RESTRICTION_KEY);
		// The contract period starts at the time of initialisation.
		_restrict.getLicense().element(SIGNED_DATE_ATTRIBUTE, new Date().getTime());
		// Defaults to 12 months when no "contract" setting exists. A non-numeric setting makes
		// parseInt throw.
		_restrict.getLicense().element(MONTH_CONTRACT_ATTRIBUTE, Integer.parseInt(cloudCfgBO.getRestrictionService("contract", "12").trim()));
		LicenseKeys.INSTANCE.factory().addKey(_restrict.getAttribute(), MONTH_CONTRACT_ATTRIBUTE);

		licenseBO.add(_restrict);
	}
}
