/*
 * Connects the portal to a cloud management service and to local business objects, replacing a
 * provider for the "cloud-lotus" region. Settings come from a cloud config bean looked up once per
 * instance. systemConfigure pushes those settings into the global ini loader, and dssToken uses
 * them to log in to a data platform. Most other methods forward to the management proxy and catch
 * any Throwable, returning an empty or negative value (an empty list, map or DTO, or false)
 * instead of throwing. messageSend carries the main local logic: it expands member lists, then
 * stores and delivers the message.
 */
package com.inet.xportal.module.web.plugin;

import com.inet.xportal.cloud.bo.ActivityNotifyBO;
import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.module.datacenter.bo.ShardingDatabaseBO;
import com.inet.xportal.module.web.bo.MessageOfflineBO;
import com.inet.xportal.module.web.bo.ToolLicenseKeyBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.ShardingDatabase;
import com.inet.xportal.module.web.model.ToolLicenseKey;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.DiscoveryDTO;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.data.TransOption;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.provider.CloudLotusProvider;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.util.NotifyUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.service.MessageScaleProcess;
import com.inet.xportal.web.util.HttpClientUtils;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.MessageUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;

/**
 * Cloud-lotus service.
 */
@XPortalOverride(region = "cloud-lotus")
public class CloudLotusService extends CloudLotusProvider {
	
	/**
	 * Looked up once when the service is constructed; every method reads its settings through this
	 * bean.
	 */
	private final CloudServiceConfigBO configBO = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class);

	/**
	 * Copies the static resource URL and the system email into the global ini settings, then
	 * parses the optional files matrix described below.
	 */
	public void systemConfigure() {
		ConfigureLoader.INSTANCE.ini().setFileserverPath(this.configBO.staticResourceUrl());
		ConfigureLoader.INSTANCE.ini().setSystemEmail(this.configBO.getSystemEmail());
		// The matrix is a comma-separated list of integers, e.g. "100,200" becomes [100, 200]. A
		// blank entry throws NumberFormatException. The files matrix is then left
		// unset, though the path and email above are already applied.
		String matrix = this.configBO.staticResourceMatrix();
		if (StringUtils.hasLength(matrix)) {
			String[] matrixs = matrix.split(",");
			int[] m = new int[matrixs.length];
			for (int i = 0; i < matrixs.length; i++) {
				m[i] = Integer.parseInt(matrixs[i].trim());
			}
			ConfigureLoader.INSTANCE.ini().setFilesMatrix(m);
		}
	}

	/**
	 * On a successful login to the data platform's apiv2/login endpoint with the configured user
	 * name and password, returns {server URL, token, expiry in epoch millis, job expiry setting}.
	 * Any of these falls back to the inherited result: an empty server URL, a response without
	 * "token", or any Throwable.
	 */
	@Override
	public Object[] dssToken() {
		final String url = this.configBO.dssServerUrl();
		if (StringUtils.hasLength(url)) {
			ByteArrayOutputStream byteArrayOutputStream = null;
			try {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userName", this.configBO.dssUsername());
				params.put("password", this.configBO.dssPassword());
				// The response body is collected in memory and closed in the finally block,
				// whichever path returns.
				byteArrayOutputStream = new ByteArrayOutputStream();
				HttpClientUtils.postJsonStream(byteArrayOutputStream, PageUtil.uriBuilder(url, "apiv2/login"), null, params);
				JSONObject data = JSONUtils.toJson(new String(byteArrayOutputStream.toByteArray()));
				logger.debug("Token {}", data);
				if (data != null && JSONUtils.hasKey(data, "token")) {
					if (JSONUtils.hasKey(data, "expires")) {
						return new Object[] { url, data.getString("token"), data.getLong("expires"), this.configBO.dssJobExpired() };
					} else {
						// When the response has no "expires", the token is treated as valid for
						// one hour: 1 * 60 * 60 * 1000 = 3,600,000 ms from now.
						return new Object[] { url, data.getString("token"), System.currentTimeMillis() + (1 * 60 * 60 * 1000l), this.configBO.dssJobExpired() };
					}
				}
			} catch (Throwable ex) {
				logger.warn("Data platform {} authorization fail.", url, ex);
				return super.dssToken();
			} finally {
				IOUtils.closeQuietly(byteArrayOutputStream);
			}
		}
		return super.dssToken();
	}

	/**
	 * Registers the given shard settings for a database and collection, using hash as the shard
	 * key.
	 */
	public void sharding(Document setting, String database, String collection, String hash) {
		ShardingDatabase shardDatabase = new ShardingDatabase();
		shardDatabase.setHashKey(hash);
		shardDatabase.setCollection(collection);
		shardDatabase.setConfig(setting);
		shardDatabase.setDatabase(database);
		WebContext.INSTANCE.cache().getBean(ShardingDatabaseBO.class).register(shardDatabase);
	}

	/**
	 * Returns {api key, secret} stored for this firm and application. With no stored key, the
	 * license argument is returned as the key and the secret is an empty string.
	 */
	public String[] toolkey(String firm, String appId, String license) {
		ToolLicenseKey key = ((ToolLicenseKeyBO) WebContext.INSTANCE.cache().getBean(ToolLicenseKeyBO.class)).loadByName(firm, appId);
		if (key == null) {
			return new String[] { license, "" };
		}
		
		return new String[] { key.getKeyapi(), key.getSecret() };
	}

	/**
	 * Load cloud sub-firm profile.
	 * @param firm
	 * @param action
	 * @param form
	 * @return the instance of cloud sub-firm profile model
	 */
	public SubFirmProfile loadSubfirm(String firm, AbstractBaseAction action, Map<String, Object> form) {
		SubFirmProfile subfirm = null;
		// Only firm administrators scope the lookup by the "orgid" form value; everyone else
		// passes an empty organisation id.
		if (action.matchedRoles("$firm_admin")) {
			subfirm = WebContext.INSTANCE.cache().getBean(PluginFirmUtilBO.class).loadSubfirm(action.getFirmPrefix(), XParamUtils.getString("orgid", form), firm, action, form);
		} else {
			subfirm = WebContext.INSTANCE.cache().getBean(PluginFirmUtilBO.class).loadSubfirm(action.getFirmPrefix(), "", firm, action, form);
		}
		return subfirm;
	}
 
	/**
	 * Load organization mapping from cloud-mngm
	 * @param firm
	 * @return the instance of organization information model.
	 */
	@Override
	public OrganizationDTO loadFirmDTO(String firm) {
		// Tries the inherited lookup first and asks the management service only when that gives
		// null or a DTO without an organisation id. If the remote call fails, or its answer also
		// lacks an organisation id, the original result is returned, and it may be null.
		final OrganizationDTO dto = super.loadFirmDTO(firm);
		if (dto == null || !StringUtils.hasLength(dto.getOrganId())) {
			try {
				final FirmInformation org = FirmServiceUtil.proxyMngm().organization(null, firm);
				if (org != null && StringUtils.hasLength(org.getOrganId())) {
					return FirmServiceUtil.organizationDTO(org);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		return dto;
	}
	
	public boolean verification(String prefix) {
		try {
			return FirmServiceUtil.proxyMngm().verification(prefix);
		} catch (Throwable ex) {
			return false;
		}
	}
	
	public List<AppRedirect> converge(String firm, String scope, String member) {
		try {
			return FirmServiceUtil.proxyMngm().converge(firm, scope, member);
		} catch (Throwable ex) {
			return new ArrayList<AppRedirect>();
		}
	}
	
	public List<AppRedirect> converge(String application, String config, List<AppRedirect> rules, String member) {
		try {
			return FirmServiceUtil.proxyMngm().converge(application, config, rules, member);
		} catch (Throwable ex) {
			return new ArrayList<AppRedirect>();
		}
	}
	
	public Map<String, Boolean> theme(String firm, String scope, String lang) {
		try {
			return FirmServiceUtil.proxyMngm().theme(firm, scope, lang);
		} catch (Throwable ex) {
			return new HashMap<String, Boolean>();
		}
	}
	
	public DiscoveryDTO discovery(AppRedirect redirect, String config, String member) {
		try {
			return FirmServiceUtil.proxyMngm().discovery(null, redirect, config, member);
		} catch (Throwable ex) {
			return new DiscoveryDTO();
		}
	}

	public List<String> queryBalancer(String service) {
		try {
			return FirmServiceUtil.proxyMngm().queryBalancer(null, service);
		} catch (Throwable ex) {
			return new ArrayList<String>();
		}
		
	}
	
	@Override
	public Map<String, String> department(String firm, String user) {
		try {
			if (StringUtils.hasLength(user)) {
				return FirmServiceUtil.proxyMngm().listByMember(firm, user);
			}
			return FirmServiceUtil.proxyMngm().listAll(firm);
		} catch (Throwable ex) {
			return new HashMap<String, String>();
		}
	}
	
	public boolean firmMember(String firm, String member) {
		try {
			return FirmServiceUtil.proxyMngm().firmMember(null, firm, member);
		} catch (Throwable ex) {
			return false;
		}
	}
	
	public ClientPairKey userApiKey(String firm, String member, String profile) {
		try {
			return FirmServiceUtil.proxyMngm().userApiKey(null, firm, member, profile);
		} catch (Throwable ex) {
			return new ClientPairKey();
		}
	}
	
	public ClientPairKey userApiKey(String firm, String member) {
		try {
			return FirmServiceUtil.proxyMngm().userApiKey(null, firm, member);
		} catch (Throwable ex) {
			return new ClientPairKey();
		}
	}
	
	public ClientPairKey userKeyRegister(String profile) {
		try {
			return FirmServiceUtil.proxyMngm().userKeyRegister(null, profile);
		} catch (Throwable ex) {
			return new ClientPairKey();
		}
	}
	
	public ClientPairKey userKeyReset(String profile, String memo) {
		try {
			return FirmServiceUtil.proxyMngm().userKeyReset(null, profile, memo);
		} catch (Throwable ex) {
			return new ClientPairKey();
		}
	}
	
	public SearchDTO<ClientPairKey> userKeyQuery(String profile) {
		try {
			return FirmServiceUtil.proxyMngm().userKeyQuery(null, profile);
		} catch (Throwable ex) {
			return new SearchDTO<ClientPairKey>();
		}
	}
	
	/**
	 * Any failure during the check counts as no match.
	 */
	public boolean requestMatched(String firm, String appId, String accessToken) {
		try {
			return FirmServiceUtil.proxyMngm().requestMatched(firm, appId, accessToken);
		} catch (Throwable ex) {
			return false;
		}
	}
	
	@Override
	public NotifyResult messageSend(final AckMessageImpl message) {
		if (message == null || CollectionUtils.isEmpty(message.getAlias())) {
			return new NotifyResult("", "Message is empty.");
		}
		
		List<String> users = new ArrayList<String>(message.getAlias());
		if (!CollectionUtils.isEmpty(message.getMessage()) && message.getMessage().containsKey("EX-CLOUD-MNGM")) {
			// The control entry is removed from the payload, so later storage and delivery see the
			// message without it.
			String members = message.getMessage().remove("EX-CLOUD-MNGM");
			logger.debug("messageSend to members : {}", members);
			if (StringUtils.hasLength(members)) {
				final List<String> matchUsers = new ArrayList<String>();
				// Entries are split on commas without trimming. Example: aliases {a, b, c} with
				// members "b,x" give matchUsers [b, x] and users [a, c]. The member list returned
				// for [b, x] is then copied into users.
				for (String user : members.split(",")) {
					matchUsers.add(user);
					users.remove(user);
				}
				
				if (matchUsers.size() > 0) {
					try {
						// A failed lookup is only logged, and the matched names stay removed from
						// the recipients.
						ListUtils.copy(FirmServiceUtil.proxyMngm().memberList(null, matchUsers), users, true);
					} catch (Throwable ex) {
						logger.warn("messageSend member lookup fail for {}", members, ex);
					}
				}
				
				// A TreeSet sorts the recipients and drops any duplicates before they replace the
				// alias set.
				message.setAlias(new TreeSet<String>(users));
			}
		}
		logger.debug("messageSend : {}", users.size());
		// When the member branch does not run, users is still a copy of the non-empty alias set,
		// so this test can fail only after a rewrite.
		if (users.size() > 0) {
			MessageScaleProcess mqProcess = OverrideFactory.INSTANCE.service(MessageScaleProcess.class, "firm-message-scale");
			// When the scale process asks for external saving, the message is also stored offline
			// with its body cut to 128 by MessageUtil.truncate. Delivery happens in either case.
			if (mqProcess.externalSave(message)) {
				WebContext.INSTANCE.cache().getBean(MessageOfflineBO.class).saveMessage(message, MessageUtil.truncate(NotifyUtils.getBodyMessage(message), 128));
			}
			mqProcess.delivery(message);
			return new NotifyResult(message);
		}
		return new NotifyResult("", "Message is empty.");
	}
	
	/**
	 * Both notifyUpdate overloads pass straight to the activity notification business object, with
	 * no exception handling here.
	 */
	public void notifyUpdate(String profile, String event, String model, List<String> users) {
		WebContext.INSTANCE.cache().getBean(ActivityNotifyBO.class).notifyUpdate(profile, event, model, users);
	}
	
	public void notifyUpdate(String profile, String event, String model, String msgKey, String body, String link, List<String> users, Map<String, String> payload, Map<String, String> context) {
		WebContext.INSTANCE.cache().getBean(ActivityNotifyBO.class).notifyUpdate(profile, event, model, msgKey, body, link, users, payload, context);
	}
	
	public List<String> notifyRule(String event, String model, String user, AckMessageImpl message) {
		try {
			return FirmServiceUtil.proxyMngm().notifyRule(event, model, user, message);
		} catch (Throwable ex) {
			return new ArrayList<String>();
		}
	}
	
	/**
	 * Every failure, whatever its cause, is reported as an "Un-authentication" result.
	 */
	public NotifyResult notifySMS(Map<String, String> authHeader, String firm, String number, AckMessageImpl message) {
		try {
			return FirmServiceUtil.proxyMngm().notifySMS(authHeader, firm, number, message);
		} catch (Throwable ex) {
			return new NotifyResult("", "Un-authentication");
		}
	}
	
	/**
	 * Failures are swallowed; the caller gets no signal that initiation did not happen.
	 */
	public void templateInitiation(String firm, String config, String profile) {
		try {
			FirmServiceUtil.proxyMngm().templateInitiation(firm, config, profile);
		} catch (Throwable ex) {
		}
	}
	 
	/**
	 * Read directly from the cloud config, with no remote call.
	 */
	public String languageServiceKey() {
		return this.configBO.languageServiceKey();
	}
	 
	public Multilangual suggestion(String firm, String scope, JSONObject message) {
		try {
			return FirmServiceUtil.proxyMngm().suggestion(null, firm, scope, message);
		} catch (Throwable ex) {
			return new Multilangual();
		}
	}
	 
	public Multilangual translator(String fromLang, String toLang, String text) {
		try {
			return FirmServiceUtil.proxyMngm().translator(null, fromLang, toLang, text);
		} catch (Throwable ex) {
			return new Multilangual();
		}
	}
	 
	public List<TransOption> query(String firm, String scope, String name) {
		try {
			return FirmServiceUtil.proxyMngm().query(null, firm, scope, name);
		} catch (Throwable ex) {
			return new ArrayList<TransOption>();
		}
	}
}
