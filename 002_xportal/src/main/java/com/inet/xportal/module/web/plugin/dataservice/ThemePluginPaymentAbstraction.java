/*
 * Handles buying or installing a marketplace asset during a firm theme deployment. themeBiz reads
 * the asset ID and the plugin flag, looks the asset up in the marketplace as a plugin or a theme,
 * and reads its price and package name. A priced asset produces a payment request to the
 * management proxy and, on success, a fee record. A free theme returns its package name, and a
 * free plugin is registered through PluginAssetBO.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.datacenter.bo.ServiceFeeBO;
import com.inet.xportal.module.web.bo.PluginAssetBO;
import com.inet.xportal.module.web.data.PriceType;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

public abstract class ThemePluginPaymentAbstraction
		extends FirmThemeDeployAbstraction {
	/**
	 * Supplies the management organ ID that payments are sent to.
	 */
	@Inject
	private CloudServiceConfigBO configBO;
	/**
	 * Stores free plugin assets against the firm.
	 */
	@Inject
	private PluginAssetBO assetBO;

	/**
	 * Returns a package name only for a free theme; every other path returns an empty string.
	 */
	@Override
	protected String themeBiz(final FirmInformation modelFirm,
			final FirmService profileInstance,
			final CloudApplication modelCloud,
			final AbstractBaseAction targetAction,
			final Map<String, Object> data) throws WebOSBOException {
		String assetID = XParamUtils.getString("assetID", data);
		if (!StringUtils.hasLength(assetID)) {
			logger.error("Asset ID is required.");
			targetAction.fieldError("ASSET_ID", "ASSET_MISSED");
		}
		// Defaults to true, so a request without "plugin" is treated as a plugin purchase.
		final boolean plugin = XParamUtils.getBoolean("plugin", data, true);
		final String profileID = modelCloud.getUuid();
		JSONObject pluginInfo = null;
		String pluginRef = "";
		if (plugin) {
			// For plugins, the firm's activated theme reference is needed; it later becomes the
			// payment service type or the stored plugin reference.
			pluginRef = activatedTheme(profileInstance, profileID);
			if (!StringUtils.hasLength(pluginRef)) {
				logger.error("Theme is required from {} application.", modelCloud.getName());
				targetAction.fieldError("THEME", "THEME_NOT_FOUND");
			}
			try {
				// The marketplace response is parsed as JSON and must hold an "items" array.
				pluginInfo = JSONObject.fromObject(marketplace().pluginByIds(Arrays.asList(assetID)));
			} catch (Throwable e) {
				logger.error("Plugin {} is not found.", assetID, e);
				targetAction.fieldError("PLUGIN", "PLUGIN_NOT_FOUND");
			}
		} else {
			try {
				pluginInfo = JSONObject.fromObject(marketplace().themeByIds(Arrays.asList(assetID)));
			} catch (Throwable e) {
				logger.error("Theme {} is not found.", assetID, e);
				targetAction.fieldError("THEME", "THEME_NOT_FOUND");
			}
		}
		if (pluginInfo == null || !JSONUtils.hasKey(pluginInfo, "items")) {
			logger.error("Asset {} is not found.", assetID);
			targetAction.fieldError("ASSET", "ASSET_NOT_FOUND");
		}
		JSONArray items = pluginInfo.getJSONArray("items");
		// Zero items or more than one both count as not found, since the lookup uses a single ID.
		if (items == null || items.isEmpty() || items.size() > 1) {
			logger.error("Asset {} is not found.", assetID);
			targetAction.fieldError("ASSET", "ASSET_NOT_FOUND");
		}
		JSONObject detailInfo = items.getJSONObject(0);
		// A missing price means the asset is free, so "price": 12.5 takes the payment branch while
		// 0 or no key skips it.
		float price = JSONUtils.hasKey(detailInfo, "price") ? XParamUtils.getFloat(detailInfo.get("price"), 0f) : 0;
		String packageName = detailInfo.getString("packageName");
		// The area reference defaults to "_##" and is stored with plugin payments and plugin
		// assets.
		String refer = XParamUtils.getString("area", data, "_##");
		/**
		 * Creating payment
		 */
		if (price > 0) {
			List<JSONObject> items_ = new ArrayList<>();
			JSONObject payment_ = new JSONObject();
			JSONObject paymentDetail = FirmServiceUtil.paymentItemBuilder(
					detailInfo.getString("name"), 1, price, 0, price);
			// Plugin payments carry the activated theme reference, application name, package and
			// area, while theme payments carry only the application UUID as the service type.
			if (plugin) {
				paymentDetail.put("serviceType", pluginRef);
				paymentDetail.put("serviceName", modelCloud.getName());
				paymentDetail.put("serviceUnit", packageName);
				paymentDetail.put("serviceRef", refer);
			} else {
				paymentDetail.put("serviceType", profileID);
			}
			paymentDetail.put("serviceID", assetID);
			items_.add(paymentDetail);
			logger.debug("paymentAmount : {}", price);
			FirmServiceUtil.paymentDetailBuilder(payment_,
					modelFirm.getOrgName(), 0, 0, price, items_);

			payment_.put("amount", price);
			payment_.put("payeer", FirmServiceUtil.payeerBuilder(modelFirm));
			// Names the action that confirms the plugin payment; an optional callbackUrl is added
			// as actionCallback.
			payment_.put("actionService", "firmpayconfirmplugin");
			final String callbackURL=XParamUtils.getString("callbackUrl",data);
			if(StringUtils.hasLength(callbackURL))
				payment_.put("actionCallback",callbackURL);
			logger.debug("detailBuilder : {}", payment_);
			PaymentTransaction payResult = null;
			try {
				// The client IP from the servlet request is included in the payment payload.
				payment_.put("userIpAddress", targetAction.getHttpServletRequest().getRemoteAddr());
				payResult = FirmServiceUtil.proxyMngm().payment(
						FirmServiceUtil.headerBuilder(modelFirm, null),
						configBO.mngmOrganId(), payment_);
				// A fee record is created only when the proxy returns a transaction with a UUID; a
				// null result adds nothing, and exceptions are reported as PAYMENT_FAIL.
				if (payResult != null &&
						StringUtils.hasLength(payResult.getUuid())) {
					/** payment record */
					ServiceFeeBO feeBO = WebContext.INSTANCE.cache().getBean(ServiceFeeBO.class);
					feeBO.createPayment(profileInstance.getUuid(), false, modelFirm.getOrganId(), payResult.getUuid(), PriceType.ONETIME, 0);
				}
			} catch (Exception e) {
				logger.warn("Proxy load fail.", e);
				targetAction.fieldError("PAYMENT", "PAYMENT_FAIL");
			}
			// Priced assets end here, and nothing is installed on this path.
			return "";
		}
		if (!plugin) {
			return packageName;
		} else {
			assetBO.add(modelFirm.getOrganId(),
					modelCloud.getName(), pluginRef,
					refer, assetID, packageName);
		}
		return "";
	}
}
