/*
 * Serves the cloud management settings, which are held in a pair-value store under one group key
 * and seeded from cloud-service-config.properties, through typed getters that each supply a
 * fallback default. The constructor copies the system email, the static file server path and the
 * file matrix into the shared ConfigureLoader ini, so those values are fixed at startup. As the
 * page global variable "management", it hands pages a JSON object of service paths. Setters write
 * through addProperty, so later getters see the new values. The query, group and update methods
 * pass through to the pair-value store.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.nosql.web.bo.AbstractBaseConfigBO;
import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalGlobalVariable;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanGlobalVariable;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("CloudServiceConfigBO")
@Singleton
@XPortalGlobalVariable(name = "management")
public class CloudServiceConfigBO extends AbstractBaseConfigBO implements
		BeanGlobalVariable {

	/**
	 * Group key for every property this class reads or writes; getProperty and addProperty here
	 * always pass it, so callers only give the property name.
	 */
	public static final String CLOUD_MANAGEMENT_KEY = "cloud-management-agent-config";

	@Inject
	protected CloudServiceConfigBO(@ContentContext(context = "CloudPairValue") AbstractPairValueBO bo) {
		super(bo);

		// The reads that follow come after init, so they see the values held for this key, with
		// cloud-service-config.properties named as their source.
		super.init(CLOUD_MANAGEMENT_KEY, "cloud-service-config.properties");

		String systemEmail = getProperty("account.system.email", "");

		// An empty or missing email leaves the ini's system email as it was; getSystemEmail later
		// uses that ini value as its fallback.
		if (StringUtils.hasLength(systemEmail)) {

			ConfigureLoader.INSTANCE.ini().setSystemEmail(systemEmail);

		}
		
		// Unlike the email and the matrix, the file server path is pushed to the ini even when it
		// is empty.
		ConfigureLoader.INSTANCE.ini().setFileserverPath(this.staticResourceUrl());
		
		String matrix = this.staticResourceMatrix();
		
		if (StringUtils.hasLength(matrix)) {
			// The matrix is comma-separated integers, e.g. "2, 3" becomes {2,3}. An entry such as
			// "a" makes parseInt throw and aborts construction.
			String[] split = matrix.split(",");

			int[] filesMatrix = new int[split.length];

			for (int i = 0; i < split.length; i++) {
				filesMatrix[i] = Integer.parseInt(split[i].trim());
			}
			// Set only when a matrix is configured; otherwise the ini keeps whatever matrix it
			// already had.
			ConfigureLoader.INSTANCE.ini().setFilesMatrix(filesMatrix);
		}
		


	}

	@Override
	public Object variable(AbstractBaseAction action) {

		JSONObject json = new JSONObject();
		json.put("mediaPath", mediaServerUrl());
		json.put("staticResourceUrl", staticResourceUrl());
		json.put("staticResourceMatrix", staticResourceMatrix());
		json.put("lotusPath", mngmPath());
		json.put("lotusRestPath", mngmRestAPIPath());
		json.put("marketplacePath", marketplacePath());
		json.put("marketplaceRestPath", marketplaceAPIPath());

		return json;
	}
	
	
	public SearchDTO<PairValueModel> query(String query) throws WebOSBOException {
		
		// A null or empty query returns every pair; any other text goes to the store's own query.
		if(StringUtils.hasLength(query)) {
			
			return getPairValueBO().query(query);
			
		}
		
		return getPairValueBO().queryAll();
	}
	
	public SearchDTO<PairValueModel> query() throws WebOSBOException {
		return query("");
	}
	
	public List<String> group() throws WebOSBOException {
		return getPairValueBO().group();
	}
	
	public PairValueModel update(final PairValueModel model) throws WebOSBOException {
		// Trims surrounding whitespace before storing; a null value throws a NullPointerException
		// here, before the store is touched.
		model.setValue(model.getValue().trim());
		return getPairValueBO().update(model);
	}
	
	public String mngmApplicationID() {
		
		return getProperty("management.application.id", "");
		
	}

	public void mngmApplicationID(String appId) {
		// Writes the id in two places: the stored record for this key and name is updated by its
		// uuid when one exists, and addProperty then sets the value under this key in either case.
		PairValueModel model = getPairValueBO().loadByName(CLOUD_MANAGEMENT_KEY, "management.application.id");
		
		if(model != null) {
			model.setValue(appId);
			getPairValueBO().update(model.getUuid(), model);
		}	
		
		
		this.addProperty(CLOUD_MANAGEMENT_KEY, "management.application.id", appId);
		
	}
	
	public String mngmRestAPIPath() {
		// Appends "/restapi" to whatever mngmPath resolves to, including its request-based
		// default.
		return mngmPath() + "/restapi";
	}

	public String mngmPath() {

		// When no site is stored, the default is computed on each call from
		// PageUtil.fullDomainPath for the current request.
		return getProperty("management.cloud.site", PageUtil.fullDomainPath(true));
	}

	public String mngmPath(String site) {

		// An empty or null site leaves the stored value alone, and the current path is returned
		// either way.
		if (StringUtils.hasLength(site)) {

			this.addProperty(CLOUD_MANAGEMENT_KEY, "management.cloud.site", site);

		}

		return mngmPath();
	}

	public String mngmOrganId() {

		String site = getProperty("management.cloud.organId", "");

		// Where none is named, the site's organisation stands as the management one.
		return StringUtils.hasLength(site) ? site : WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext().getOrganiId();
	}

	public void mngmOrganId(String organId) {

		// Unlike the site setters, this stores the value with no length check.
		this.addProperty(CLOUD_MANAGEMENT_KEY, "management.cloud.organId", organId);

	}

	public String marketplacePath() {

		return getProperty("marketplace.cloud.site",
				"http://marketplace.example/marketplace/smartcloud");
	}

	public String marketplacePath(String site) {

		if (StringUtils.hasLength(site)) {

			// Same rule as mngmPath(String): an empty site changes nothing and the current
			// marketplace path is returned.
			this.addProperty(CLOUD_MANAGEMENT_KEY, "marketplace.cloud.site", site);

		}

		return marketplacePath();
	}
	
	public String cloudOpenIDUrl() {

		return getProperty("cloud.openid.url",
				"http://openid.example/cloud-openid");
	}

	/**
	 * The OpenID url set for the given application ("cloud.openid.url.{application}"), else the
	 * common one.
	 */
	public String cloudOpenIDUrl(String application) {
		if (!StringUtils.hasLength(application)) {
			return cloudOpenIDUrl();
		}
		// For example, application "crm" reads cloud.openid.url.crm, falling back to
		// cloud.openid.url and then to that property's built-in default.
		return getProperty("cloud.openid.url." + application, cloudOpenIDUrl());
	}

	public String marketplaceAPIPath() {
		return marketplacePath() + "/restapi";
	}

	public String marketplaceAPIKey() {

		return getProperty("marketplace.apikey", "");
	}

	public String marketplaceSecretKey() {

		return getProperty("marketplace.secretkey", "");
	}

	public String getProperty(String propertyName, String defaultValue) {

		// Every getter in this class goes through here, so each one reads under
		// CLOUD_MANAGEMENT_KEY and passes its own default to the base lookup.
		return super.getProperty(CLOUD_MANAGEMENT_KEY, propertyName, defaultValue);

	}

	public void addProperty(String propertyName, String value) {
		super.addProperty(CLOUD_MANAGEMENT_KEY, propertyName, value);
	}

	public String getFirmContext() {

		// Joins the web context and the application domain with a dot, so "portal" and
		// "site.local" give "portal.site.local"; an unset domain leaves a trailing dot.
		return WebContext.INSTANCE.cache().getWebContext() + "." + getApplicationDomain();
	}

	public String mediaServerUrl() {
		return getProperty("mediaserver.url", "");
	}

	public String staticResourceUrl() {
		return getProperty("staticserver.url", "");
	}

	public String staticResourceMatrix() {
		return getProperty("staticresource.matrix", "");
	}

	public String registerApiKey() {

		return getProperty("profile.register.apikey", "");
	}

	public String registerSecret() {

		return getProperty("profile.register.secret", "");
	}

	public String registerAccount() {

		return getProperty("profile.register.account", "");
	}

	public String languageServiceKey() {

		return getProperty("language.service.key", "");
	}

	public boolean restrictionEnabled() {

		// Only the exact string "1" enables the service. An unset property counts as enabled,
		// while values such as "true" or "yes" disable it.
		return "1".equals(getProperty("restriction.service.enabled", "1"));
	}

	public String getRestrictionService(String levelName, String defaultValue) {

		// levelName is appended to the prefix, so "gold" reads restriction.service.gold.
		return getProperty("restriction.service." + levelName, defaultValue);
	}

	public String smtpAccountLogin() {

		return getProperty("smtp.account.login", "sender@mail.example");
	}

	public String smtpAccountPassword() {
		// The stored value, or the built-in default, is decrypted with triple DES under the ini's
		// encryption key before it is returned.
		String pwd = getProperty("smtp.account.password", "UzWimT2KSDm3wtke56U4B2Ut97IO82O1u76k1xZwjP0=");
		if (StringUtils.hasLength(pwd)) {
			try {
				// getCipher returns a pair, the cipher at index 0 and the secret key at index 1,
				// and decrypt uses both together.
				Object[] crypto = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
				pwd = TrippleDesUtil.decrypt((Cipher) crypto[0], (SecretKey) crypto[1], pwd);
			} catch (Exception e) {
				// not decryptable, fall back to the stored value

			}
		}

		return pwd;
	}
	
	public boolean isAccountPrefix(){
		// The stored default "no" goes through XParamUtils.getBoolean, with false as the fallback.
		return XParamUtils.getBoolean(getProperty("account.prefix", "no"), false);
	}
	
	public String getSystemEmail() {
		// A stored account.system.email wins. Without one, the ini email, which the constructor
		// may have set, is used, and only when that is empty does the fixed default address apply.
		String email = ConfigureLoader.INSTANCE.ini().getSystemEmail();
		
		if (StringUtils.hasLength(email)) {
			return getProperty("account.system.email", email);
		}
		
		return  getProperty("account.system.email","system@mail.example");
	}
	
	public int jsMaxAge() {
		// 604800 is 7 × 24 × 3600, seven days if read as seconds. The same number is the fallback
		// when the stored text does not parse as an integer, as it is for the css, image and font
		// ages below.
		return XParamUtils.getInteger(getProperty("static.maxage.js", "604800"), 604800);
	}
	
	public int cssMaxAge() {
		return XParamUtils.getInteger(getProperty("static.maxage.css", "604800"), 604800);
	}
	
	public int imageMaxAge() {
		return XParamUtils.getInteger(getProperty("static.maxage.image", "604800"), 604800);
	}
	
	public int fontMaxAge() {
		return XParamUtils.getInteger(getProperty("static.maxage.font", "604800"), 604800);
	}
	
	public int maxExpiredDay() {
		// The defaults are 45 here and 15 for the alert; a value that does not parse falls back to
		// the same number.
		return XParamUtils.getInteger(getProperty("inactive.expired.day", "45"), 45);
	}
	public int maxAlertDay() {
		return XParamUtils.getInteger(getProperty("inactive.alert.day", "15"), 15);
	}
	
	/**
	 * Address of the master cluster socket; empty when none is set.
	 */
	public String clusterSocket() {
		return getProperty("cluster.socket", "");
	}

	/**
	 * Data platform (DSS) server and its login; the server is empty when none is set.
	 */
	public String dssServerUrl() {
		return getProperty("dss.server.url", "");
	}

	public String dssUsername() {
		return getProperty("dss.username", "");
	}

	public String dssPassword() {
		return getProperty("dss.password", "");
	}

	/**
	 * Days a data platform job stays valid; 1 when unset.
	 */
	public int dssJobExpired() {
		return XParamUtils.getInteger(getProperty("dss.job.expired", "1"), 1);
	}

	public String getClusterPrimary() {
		// Returned as text, with "1" as the default.
		return getProperty("cluster.primary", "1");
	}
	
	public String getBalancerPort() {
		return getProperty("balancer.mcast_port", "45588");
	}
	
	public String getCloudMngmUrl() {
		// Reads the same property as mngmPath but defaults to empty instead of the request domain,
		// so callers can tell whether a site is configured.
		return getProperty("management.cloud.site", "");
	}
	
	public boolean isIntranetMode() {
		// The check ignores case; any other mode, including the default "domain", gives false.
		return "intranet".equalsIgnoreCase(getProperty("deployment.cloud.mode", "domain"));
	}
	
	public String getDeployDomain() {
		String domain = getProperty("deployment.cloud.domain", "");
		// hasText rejects whitespace-only values, so a blank domain falls back to
		// application.cloud.domain. getDeployPort uses hasLength instead, so a port made only of
		// spaces is kept.
		if (!StringUtils.hasText(domain)) {
			domain = getApplicationDomain();
		}
		return domain;
	}
	public String getDeployPort() {
		String port = getProperty("deployment.cloud.port", "");
		if (!StringUtils.hasLength(port)) {
			port = getApplicationPort();
		}
		return port;
	}
	
	/**
	 * load detail deployment
	 */
	public String getApplicationDomain() {

		return getProperty("application.cloud.domain", "");
	}

	/**
	 * load detail deployment
	 */
	public String getApplicationPort() {

		return getProperty("application.cloud.port", "");
	}

	/**
	 * load detail deployment
	 */
	public String getApplicationUser() {

		return getProperty("application.cloud.user", "");
	}

	/**
	 * load detail deployment
	 */
	public String getApplicationRole() {

		return getProperty("application.cloud.role", "");
	}

	/**
	 * load detail deployment
	 */
	public String getApplicationCas() {

		return getProperty("application.cloud.cas", "");
	}

	/**
	 * load detail deployment
	 */
	public String getExtension() {

		return getProperty("application.cloud.extension", "");
	}

	/**
	 * load detail deployment
	 */
	public String getLanguage() {

		return getProperty("application.cloud.language", "");
	}

	/**
	 * load detail deployment
	 */
	public String getTheme() {

		return getProperty("application.cloud.theme", "");
	}

	/**
	 * load detail deployment
	 */
	public String getScript() {

		return getProperty("application.cloud.script", "");
	}

	/**
	 * load detail deployment
	 */
	public String getWelcomeUrl() {

		return getProperty("application.cloud.visit", "");
	}

	/**
	 * load detail deployment
	 */
	public String getJBossUsername() {

		return getProperty("application.jboss.username", "");
	}

	/**
	 * load detail deployment
	 */
	public String getJBossPassword() {

		return getProperty("application.jboss.password", "");
	}

	/**
	 * load detail deployment
	 */
	public String getJBossMngmPort() {
		// The management port defaults to 9999 when unset.
		return getProperty("application.jboss.mngmport", "9999");

	}

	public String getDBLPort(String key) {

		// key acts as a prefix, so "db1" reads db1.port; the username and password getters below
		// follow the same pattern.
		return getProperty(key + ".port", "");
	}

	public String getDBLUsername(String key) {

		return getProperty(key + ".username", "");
	}

	public String getDBPassword(String key) {

		return getProperty(key + ".password", "");
	}

	
}
