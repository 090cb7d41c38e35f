/*
 * Registers a cloud firm together with its owner account at cloud/firmpayment/register, answering
 * in JSON. The base UserCreateAbstraction creates the user. This class validates the firm prefix
 * ("uriPrefix") and the service package, then creates a new firm or reuses an unpaid one owned by
 * the same user. For a paid package it opens a payment transaction through the management firm's
 * payment proxy and returns it. Otherwise, on the trial or zero-cost path, it approves the firm at
 * once, deploys it and returns its home URL. accountVerify may store a default "servicePackageID"
 * in requestParams, which service later reads.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.module.datacenter.bo.ApplicationClusterBO;
import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.datacenter.bo.ServiceFeeBO;
import com.inet.xportal.module.web.bo.FirmDurtyTableBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.MercuryRegisterBO;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.data.PriceType;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.module.web.model.ServicePackage;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.data.UserRegisterForm;
import com.inet.xportal.nosql.web.dataservice.UserCreateAbstraction;
import com.inet.xportal.nosql.web.model.FirmAccountModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.StringUtils;

@Named("cloudfirmpaymentregister")
@XPortalDataService(description = "Firm Payment service")
@XPortalPageRequest(uri = "cloud/firmpayment/register", model = "com.inet.xportal.nosql.web.data.UserRegisterForm", inherit = true, result = "json-xstream", transaction = true, postMethod = true)
public class FirmRegisterPaymentDataservice extends UserCreateAbstraction<UserRegisterForm> {

	@Inject
	private CloudServiceConfigBO configBO;
	@Inject
	private FirmInformationBO firmBO;
	@Inject
	private FirmServiceBO serviceBO;
	@Inject
	private MercuryRegisterBO mercuryBO;
	@Inject
	private FirmDurtyTableBO durtyBO;
	@Inject
	private UserProfileBO userProfileBO;

	/**
	 * The prefix can be null or empty here; accountVerify rejects that case with a FIRM_PREFIX
	 * violation.
	 */
	protected String getFirmPrefix(final AbstractBaseAction action, final Map<String, Object> requestParams)
			throws WebOSBOException {
		return XParamUtils.getString("uriPrefix", requestParams);
	}

	protected boolean AccountRestriction(final AbstractBaseAction action) {
		return false;
	}

	/**
	 * True exactly when some firm already uses the requested prefix.
	 */
	protected boolean ignoredAccountCreation(final FirmAccountModel model, final String username,
			final AbstractBaseAction action, final Map<String, Object> requestParams) throws WebOSBOException {
		return firmBO.existsPrefix(getFirmPrefix(action, requestParams));
	}

	protected void accountVerify(final FirmAccountModel model, final AbstractBaseAction action,
			final Map<String, Object> requestParams) throws WebOSBOException {
		// The violation is recorded on the action before throwing, so the client receives the
		// FIRM_PREFIX_EMPTY code as well as the error.
		if (!StringUtils.hasLength(getFirmPrefix(action, requestParams))) {
			logger.error("UriPrefix is required.");
			action.getViolation().add(new ViolationDTO("FIRM_PREFIX", "FIRM_PREFIX", 1,
					"FIRM_PREFIX_EMPTY"));
			throw new WebOSBOException("Bad request!");
		}

		final String servicePackageID = XParamUtils.getString("servicePackageID", requestParams);
		// With no package given, the package for the application domain becomes the default. It is
		// written back into requestParams so that service loads the same package.
		if (!StringUtils.hasLength(servicePackageID)) {
			final ServicePackage packageModel = serviceBO.getPackageBO().loadByDomain(configBO.getApplicationDomain());
			if (packageModel == null) {
				logger.error("Service package is required.");
				action.getViolation().add(new ViolationDTO("SERVICE_PACKAGE", "SERVICE_PACKAGE",
						1, "SERVICE_PACKAGE_EMPTY"));
				throw new WebOSBOException("Bad request!");
			}

			requestParams.put("servicePackageID", packageModel.getUuid());
		} else if (!serviceBO.getPackageBO().existsPackage(servicePackageID)) {
			logger.error("Service package {} is not found.", servicePackageID);
			action.getViolation().add(new ViolationDTO("SERVICE_PACKAGE", "SERVICE_PACKAGE", 1,
					"SERVICE_PACKAGE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
	}

	@Override
	protected FirmProfileDTO getFirmProfile(final SiteDataModel model, final String prefix,
			final AbstractBaseAction action, final Map<String, Object> requestParams) {
		final FirmInformation firm = firmBO.loadByPrefix(prefix);
		if (firm != null) {
			return FirmServiceUtil.copy2Site(firm);
		}

		// Unlike the community variant, an unknown prefix falls back to the base class's profile
		// rather than the passed model.
		return super.getFirmProfile(model, prefix, action, requestParams);
	}

	protected WebDataService service(final BaseUserModel user, final AbstractBaseAction action,
			final Map<String, Object> requestParams) throws WebOSBOException {
		// The package is loaded without a null check, relying on accountVerify having validated or
		// filled in the ID.
		final ServicePackage servicePackage = serviceBO.getPackageBO().load(
				XParamUtils.getString("servicePackageID", requestParams));

		// The management firm, found by the configured organization ID, supplies SMS and payment
		// settings to new firms and the header for the payment proxy call.
		final FirmInformation management = firmBO.loadByOrganId(configBO.mngmOrganId());

		PriceType priceType = PriceType.YEARLY;
		// An unknown name such as "foo" makes valueOf throw, which is caught, so any bad or empty
		// paytype means YEARLY.
		try {
			final String paytype = XParamUtils.getString("paytype", requestParams);
			if (StringUtils.hasLength(paytype)) {
				priceType = PriceType.valueOf(paytype);
			}
		} catch (final Throwable t) {
			priceType = PriceType.YEARLY;
		}

		final boolean mustTrial = XParamUtils.getBoolean("trial", requestParams, false);

		// Trial applies only when requested and allowed by the package; trial=true with a
		// non-trial package follows the paid path.
		final boolean canTrialMode = mustTrial ? servicePackage.isTrialMode() : false;

		FirmInformation firm = firmBO.loadByPrefix(getFirmPrefix(action, requestParams));
		if (firm != null) {

			// A prefix held by another user's firm is refused with ORGANIZATION_EXISTED.
			if (!firm.getUsername().equals(user.getUsername())) {
				logger.error("Firm {} with {} prefix is existed.", firm.getOrgName(), firm.getUriPrefix());
				action.getViolation().add(
						new ViolationDTO("ORGANIZATION", "ORGANIZATION", 1, "ORGANIZATION_EXISTED"));
				throw new WebOSBOException("Bad request!");
			}
			// A firm that has left NOTHING status is returned as it is, with hidden info and a
			// redirect to its home page, and no new payment is started.
			if (!PaymentStatus.NOTHING.name().equals(firm.getStatus())) {

				final ApplicationClusterBO clusterBO = WebContext.INSTANCE.cache().getBean(ApplicationClusterBO.class);
				final String callBackUrl = clusterBO.homeIndex(ConfigureLoader.INSTANCE.serviceContext()
						.collaborataion(), getFirmPrefix(action, requestParams));
				if (StringUtils.hasLength(callBackUrl)) {
					action.setRedirectToSavedRequest(true);
					action.setRedirectPage(callBackUrl);
				}

				FirmServiceUtil.firmHideInfo(firm);
				return new ObjectWebDataservice(firm);
			}

			// The owner retrying an unpaid firm gets its services set up again with the package,
			// trial flag and price type of this request.
			serviceBO.firmSetup(firm, servicePackage, canTrialMode, priceType);
		} else {
			firm = profileBuilder(management, user, servicePackage, canTrialMode, priceType, action, requestParams);
		}

		// Discovery fires for both new and reused firms, before any payment is attempted.
		discoveryTrigger(firm);

		if (!canTrialMode) {
			final List<JSONObject> noteMessages = new ArrayList<JSONObject>();
			// Costs one unit of the package at the chosen price type and fills noteMessages. A
			// cost of zero or less skips payment and reaches the approval path, just as trial
			// does.
			final float paymentCosting = serviceBO.getPackageBO().detailBuilder(servicePackage, priceType, 1, noteMessages);
			logger.debug("paymentAmount : {}", paymentCosting);

			if (paymentCosting > 0) {
				final JSONObject detailBuilder = new JSONObject();

				FirmServiceUtil.paymentDetailBuilder(detailBuilder, firm.getOrgName(), 0, 0, paymentCosting, noteMessages);

				detailBuilder.put("amount", paymentCosting);
				detailBuilder.put("payeer", FirmServiceUtil.payeerBuilder(firm));

				// The payment detail names registerconfirmservice as the service to confirm the
				// payment, plus the client IP and an optional caller-supplied callback URL.
				detailBuilder.put("actionService", "registerconfirmservice");
				detailBuilder.put("userIpAddress", action.getHttpServletRequest().getRemoteAddr());

				final String callBackUrl = XParamUtils.getString("callbackUrl", requestParams);
				if (StringUtils.hasLength(callBackUrl)) {
					detailBuilder.put("actionCallback", callBackUrl);
				}

				logger.debug("detailBuilder : {}", detailBuilder);

				try {
					final PaymentTransaction transation = FirmServiceUtil.proxyMngm().payment(
							FirmServiceUtil.headerBuilder(management, null), management.getOrganId(), detailBuilder);

					// A fee record links the package, the firm and the transaction only when the
					// proxy returned a transaction with an ID. The transaction, even a null one,
					// is still returned to the client.
					if (transation != null && StringUtils.hasLength(transation.getUuid())) {
						final ServiceFeeBO feeBO = WebContext.INSTANCE.cache().getBean(ServiceFeeBO.class);
						feeBO.createPayment(servicePackage.getUuid(), true, firm.getOrganId(), transation.getUuid(),
								priceType, FirmServiceUtil.expiredPeriod(priceType.name()));
					}
					return new ObjectWebDataservice(transation);

				} catch (final Exception e) {
					logger.error("Proxy load fail.", e);
					throw new WebOSBOException("Bad request!");
				}
			}
		}

		// Only the trial and zero-cost paths reach this point; they mark the firm APPROVED and
		// save it.
		firm.setStatus(PaymentStatus.APPROVED.name());

		firmBO.update(firm);

		logger.debug("Firm {} is create with deploypaymentservice service.", firm.getOrganId());

		userProfileBuilder(user);

		// Passes the organization ID followed by a comma, for example "ORG1,", as the transaction
		// parameter read by deploypaymentservice.
		action.getRequestParams().put("transaction", firm.getOrganId() + ",");

		action.serviceExecute("deploypaymentservice", false);

		final ApplicationClusterBO clusterBO = WebContext.INSTANCE.cache().getBean(ApplicationClusterBO.class);
		final String callBackUrl = clusterBO.homeIndex(ConfigureLoader.INSTANCE.serviceContext().collaborataion(),
				getFirmPrefix(action, requestParams));

		if (StringUtils.hasLength(callBackUrl)) {

			// When a home URL exists, the session is cleaned and any subject logged out before the
			// URL is returned.
			final Subject subject = SecurityUtil.sessionClean();
			if (subject != null) {
				logger.debug("Logout this process..");
				subject.logout();
			}

			logger.debug("Redirect to {} ", callBackUrl);
			return new ObjectWebDataservice(callBackUrl);
		}

		// Without a home URL, the approved firm is returned with hidden info instead.
		FirmServiceUtil.firmHideInfo(firm);
		return new ObjectWebDataservice(firm);
	}

	private FirmInformation profileBuilder(final FirmInformation management, final BaseUserModel userModel,
			final ServicePackage servicePackage, final boolean canTrialMode, final PriceType priceType,
			final AbstractBaseAction action, final Map<String, Object> requestParams) throws WebOSBOException {

		// Base firm fields come from the request for the application domain; the fields set below
		// are added or overridden.
		final FirmInformation firm = FirmServiceUtil.profileBuilder(firmBO, configBO.getApplicationDomain(), action,
				requestParams);

		// An organization ID is popped from the durty table first, and a fresh one is generated
		// only when none is available.
		firm.setOrganId(durtyBO.popOrganId());
		if (!StringUtils.hasLength(firm.getOrganId())) {
			firm.setOrganId(mercuryBO.organIdGenerator());
		}

		firm.setSubdomain(false);
		firm.setAccountPrefix(false);

		firm.setActivedDate(System.currentTimeMillis());

		// NOTHING marks the firm as unpaid; the cancel service deletes firms still in this state
		// when their payment is cancelled.
		firm.setStatus(PaymentStatus.NOTHING.name());
		firm.setUsername(userModel.getUsername());

		firm.setEmailQuota(servicePackage.getMaxCapacity());

		// inherit SMS and payment settings from the management firm
		if (StringUtils.hasLength(management.getSmsAccountID())) {
			firm.setSmsAccountID(management.getSmsAccountID());
		}
		if (StringUtils.hasLength(management.getSmsProviderID())) {
			firm.setSmsProviderID(management.getSmsProviderID());
		}

		if (StringUtils.hasLength(management.getPaymentMethodID())) {
			firm.setPaymentMethodID(management.getPaymentMethodID());
		}

		// For a trial, expiry is now plus trialDay days, so trialDay 30 expires thirty days from
		// registration. A trialDay of 0 or less leaves the expiry unset.
		if (canTrialMode) {
			if (servicePackage.getTrialDay() > 0) {
				final Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_YEAR, servicePackage.getTrialDay());

				firm.setExpiredDate(calendar.getTimeInMillis());
			}
		}

		// The ID returned by add becomes the firm's uuid before the services are set up.
		final String organID = firmBO.add(firm);
		firm.setUuid(organID);

		// load default service & config
		serviceBO.firmSetup(firm, servicePackage, canTrialMode, priceType);

		return firm;
	}

	/**
	 * A profile is added only when none exists for the user name; an existing profile is left
	 * unchanged.
	 */
	private void userProfileBuilder(final BaseUserModel userModel) {

		if (userProfileBO.loadByUsercode(userModel.getUsername()) == null) {

			final UserProfileModel profileModel = new UserProfileModel();
			profileModel.copy(userModel);
			profileModel.setUsername(userModel.getUsername());
			profileModel.setBrief(userModel.getBrief());

			logger.debug("Add {} profile.", userModel.getUsername());
			userProfileBO.add(profileModel);
		}
	}
}
