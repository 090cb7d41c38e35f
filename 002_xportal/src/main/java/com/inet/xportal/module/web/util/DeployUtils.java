/*
 * Builds the text of deployment descriptors and config files for a tenant web application, and
 * forwards deploy, start, stop and undeploy commands to the application server. Most builders read
 * a named template through ResourceUtil and fill its {placeholder} tokens with String.replace,
 * which replaces every occurrence of a token. Some builders feed others: entitiesBuilder groups
 * entity classes per persistence unit, and persistenceBuilder turns those groups into units whose
 * datasource names come from dbNameBuilder. moduleBuilder output is placed into the icloud
 * template. The class keeps no mutable state; the only shared object is the static path matcher.
 */
package com.inet.xportal.module.web.util;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.data.CommandResult;
import com.inet.xportal.module.web.data.DataBaseType;
import com.inet.xportal.module.web.data.DependencyDTO;
import com.inet.xportal.module.web.management.DatasourceList;
import com.inet.xportal.module.web.management.ManagementCmmd;
import com.inet.xportal.module.web.management.mysql.MySqlDatasourceProperty;
import com.inet.xportal.module.web.management.postgresql.PostgreSqlDatasourceProperty;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jboss.dmr.ModelNode;

public class DeployUtils {

	/**
	 * The module pattern text has no format specifiers, so the String.format call in moduleBuilder
	 * returns it unchanged and ignores the name argument.
	 */
	private static final String MODULE_PATERN = "template[/template/**] font[/font/**] theme[/css/**] widget[/widget/**] page[/page/**] images[/images/**] js[/js/**] graph[/*.xml] less[/**/*.less] profile[/*.profile] message[/message/*.properties]\n\n";
	/**
	 * Uses "/" as the path separator, so a "*" in a pattern also matches the dots of a class name.
	 */
	private static final AntPathMatcher antPattern = new AntPathMatcher();

	public static String cloudServer(SiteDataModel site) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(StringUtils.hasLength(site.getSchema()) ? site.getSchema() : "http://");
		if (StringUtils.hasLength(site.getShareDomain())) {
			buffer.append(site.getShareDomain() + ".");
		}
		buffer.append(site.getCloudDomain());
		buffer.append("/smartcloud/restapi/facility");
		return buffer.toString();
	}

	/**
	 * An empty or null pattern in the list matches every entity. For example, because of the "/"
	 * separator, "com.a.*" matches both "com.a.X" and "com.a.b.Y".
	 */
	private static boolean entityMatched(String entity, List<String> layoutConfigs) {
		for (String antConfig : layoutConfigs) {
			if (!StringUtils.hasLength(antConfig) || antPattern.match(antConfig, entity)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, "html" gives "page/index.html".
	 */
	public static String homeUrlSubfix(String fontEnding) {
		return "page/index." + (fontEnding);
	}

	/**
	 * The type name is compared case-insensitively. Any type other than MYSQL or POSTGRESQL,
	 * including null, falls back to the MySQL dialect.
	 */
	public static String getHQLDialect(String type) {
		if (DataBaseType.MYSQL.name().equalsIgnoreCase(type)) {
			return new MySqlDatasourceProperty().getHQLDialect();
		} else if (DataBaseType.POSTGRESQL.name().equalsIgnoreCase(type)) {
			return new PostgreSqlDatasourceProperty().getHQLDialect();
		} else if (DataBaseType.DB2.name().equalsIgnoreCase(type)) {

		} else if (DataBaseType.ORACLE.name().equalsIgnoreCase(type)) {

		} else if (DataBaseType.SQLSERVER.name().equalsIgnoreCase(type)) {

		}
		return new MySqlDatasourceProperty().getHQLDialect();
	}

	/**
	 * Queries the server only when target is still empty, so a list that is already filled is kept
	 * as it is. Each datasource contributes its jndi-name with all double quotes removed. Any
	 * failure in the query leaves target unchanged.
	 */
	public static void datasource(String host, String port, List<String> target) {
		if (target.size() <= 0) {
			DatasourceList list = new DatasourceList();
			try {
				List<ModelNode> dataSource = list.list(host, port);
				if (dataSource != null && !dataSource.isEmpty()) {
					for (ModelNode model : dataSource) {
						target.add(model.get(0).get("jndi-name").toString().replace("\"", ""));
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing when classes is empty. A unit with no patterns receives the classes list object
	 * itself. Every other unit gets a new filtered list. For example, with layouts
	 * {core:["com.a.*"], all:[]} and classes [com.a.X, com.b.Y], core gets [com.a.X] and all gets
	 * both classes.
	 */
	public static void entitiesBuilder(Map<String, List<String>> map, Map<String, List<String>> layouts, List<String> classes) {
		if (!CollectionUtils.isEmpty(classes)) {
			for (String unitName : layouts.keySet()) {
				List<String> layoutConfigs = layouts.get(unitName);
				if (CollectionUtils.isEmpty(layoutConfigs)) {
					map.put(unitName, classes);
				} else {
					List<String> entities = new ArrayList<String>();
					for (String fqn : classes) {
						if (entityMatched(fqn, layoutConfigs)) {
							entities.add(fqn);
						}
					}
					map.put(unitName, entities);
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty map. Otherwise each ejbName-to-queue entry becomes one
	 * unit, and the units, joined by newlines, fill {message-items}.
	 */
	public static String EjbJarBuilder(String queuePrefix, Map<String, String> ejbUnitName) throws Exception {
		if (CollectionUtils.isEmpty(ejbUnitName)) {
			return null;
		}
		String xmlData = ResourceUtil.getResourceAsString("ejb-jar.template");
		String units = "";
		for (String ejbName : ejbUnitName.keySet()) {
			String unit = EjbUnitBuilder(queuePrefix, ejbName, ejbUnitName.get(ejbName));
			units = units + unit + "\n";
		}
		return xmlData.replace("{message-items}", units);
	}

	public static String EjbUnitBuilder(String queuePrefix, String ejbName, String queue) throws Exception {
		String xmlData = ResourceUtil.getResourceAsString("ejb-jar-unit.template");
		xmlData = xmlData.replace("{ejb.name}", ejbName);
		// The queue is qualified by the prefix. For example, prefix "jms/queue" and queue "mail"
		// give "jms/queue/mail".
		xmlData = xmlData.replace("{queue.name}", queuePrefix + "/" + queue);
		return xmlData;
	}

	/**
	 * The web app id is "icloud-" followed by the instance name. The oauth flag is written as the
	 * literal "true" or "false".
	 */
	public static String WebBuilder(String portletInstance, boolean useTokenable) throws Exception {
		String xmlData = ResourceUtil.getResourceAsString("web.template");
		xmlData = xmlData.replace("{webapp.id}", "icloud-" + portletInstance);
		xmlData = xmlData.replace("{name.display}", portletInstance);
		return xmlData.replace("{client.oauth}", useTokenable ? "true" : "false");
	}

	public static String JBossWebBuilder(String portletInstance) throws Exception {
		String xmlData = ResourceUtil.getResourceAsString("jboss-web.template");
		return xmlData.replace("{domain.name}", portletInstance);
	}

	/**
	 * Returns null for an empty list. A dependency is written once, the first time it appears, and
	 * only when its name is a key of availableDependencies. The Boolean value stored under that
	 * key is never read. For example, [a, a, b] with available {a} produces only one module line,
	 * for a.
	 */
	public static String dependencyBuilder(List<DependencyDTO> dependencies, Map<String, Boolean> availableDependencies) throws Exception {
		if (CollectionUtils.isEmpty(dependencies)) {
			return null;
		}
		List<String> checker = new ArrayList<String>();
		String dependencyTmp = "";
		for (DependencyDTO dependency : dependencies) {
			if (checker.contains(dependency.getDependency())) {
				continue;
			}
			if (availableDependencies.containsKey(dependency.getDependency())) {
				checker.add(dependency.getDependency());
			} else {
				continue;
			}
			// The services attribute is added only when the dependency names a service.
			if (StringUtils.hasLength(dependency.getService())) {
				dependencyTmp += String.format("<module name=\"%s\" export=\"true\" services=\"%s\"/>\n", dependency.getDependency(), dependency.getService());
			} else {
				dependencyTmp += String.format("<module name=\"%s\" export=\"true\"/>\n", dependency.getDependency());
			}
		}
		String xmlData = ResourceUtil.getResourceAsString("jboss-deployment-structure.template");
		return xmlData.replace("{cloud.dependency}", dependencyTmp);
	}

	/**
	 * The result is an [account] entry that lists the username with its already encrypted password
	 * and the callback URL, followed by a [deployer] marker.
	 */
	public static String adminBuilder(String callBackUrl, String username, String encryptPassword) {
		StringBuilder builder = new StringBuilder();
		builder.append("[account]13");
		builder.append(username).append(" = pwd[").append(encryptPassword).append("] ");
		builder.append(callBackUrl).append("[deployer]").append(13);
		return builder.toString();
	}

	public static String captchaBuilder(String random) {
		return "[captcha]13string=" + random + 13;
	}

	public static String trackBuilder(String cdeTrack) {
		return "[track]13analytic = ga13code=" + cdeTrack + 13;
	}

	/**
	 * Returns "" for a null or empty map. Otherwise each entry adds "key = value" after the [role]
	 * header.
	 */
	public static String roleBuilder(Map<String, String> role) {
		String result = "";
		if (role != null && role.size() > 0) {
			result = "[role]13";
			for (String key : role.keySet()) {
				result += String.format("%s = %s%s", key, role.get(key), 13);
			}
		}
		return result;
	}

	/**
	 * Each module name loses its ".zip" suffix and then yields two lines. For example, "blog.zip"
	 * gives "blog.file = blog.zip", then "blog.pattern=" followed by the fixed module pattern.
	 */
	public static String moduleBuilder(Collection<String> modules) {
		String moduleConfigs = "";
		if (modules != null && modules.size() > 0) {
			for (String module : modules) {
				String name = moduleBuilder(module);
				moduleConfigs += String.format("%s.file = %s.zip\n", name, name);
				moduleConfigs += String.format("%s.pattern=", name)
						+ String.format(DeployUtils.MODULE_PATERN, name);
			}
		}
		return moduleConfigs;
	}

	/**
	 * Removes only one trailing ".zip", and the check is case-sensitive. Names without that suffix
	 * are returned unchanged.
	 */
	public static String moduleBuilder(String oauthName) {
		if (oauthName.endsWith(".zip")) {
			oauthName = oauthName.substring(0, oauthName.length() - ".zip".length());
		}
		return oauthName;
	}

	public static String shiroBuilder(CloudServiceConfigBO cloudService, String username, String contextName) throws Exception {
		String xmlData = ResourceUtil.getResourceAsString("shiro.template");
		xmlData = xmlData.replace("{cloud.cas}", cloudService.getApplicationCas());
		String domain = "";
		if (!"80".equals(cloudService.getApplicationPort()) && !"443".equals(cloudService.getApplicationPort())) {
			domain = "http://" + username + "." + cloudService.getApplicationDomain() + ":" + cloudService.getApplicationPort();
		} else {
			if ("443".equals(cloudService.getApplicationPort())) {
				domain = "https://" + username + "." + cloudService.getApplicationDomain();
			} else {
				domain = "http://" + username + "." + cloudService.getApplicationDomain();
			}
		}
		xmlData = xmlData.replace("{firm.cloud.domain}", domain);
		return xmlData.replace("{webcontext}", contextName);
	}

	public static String icloudBuilder(CloudServiceConfigBO cloudService, String appClass, String description, Collection<String> oauthPackages) throws Exception {
		String xmlData = ResourceUtil.getResourceAsString("icloud.template");
		xmlData = xmlData.replace("{extension}", cloudService.getExtension());
		xmlData = xmlData.replace("{application}", appClass);
		xmlData = xmlData.replace("{description}", description);
		xmlData = xmlData.replace("{language}", cloudService.getLanguage());
		// Translation is "on" whenever the service has a non-empty language service key.
		xmlData = xmlData.replace("{translation}", StringUtils.hasLength(cloudService.languageServiceKey()) ? "on" : "off");
		xmlData = xmlData.replace("{account.prefix}", cloudService.isAccountPrefix() ? "on" : "off");
		xmlData = xmlData.replace("{email.address}", cloudService.getSystemEmail());
		xmlData = xmlData.replace("{module.pattern}", "template[/template/**] font[/font/**] theme[/css/**] widget[/widget/**] page[/page/**] images[/images/**] js[/js/**] graph[/*.xml] less[/**/*.less] profile[/*.profile] message[/message/*.properties]");
		String moduleConfig = moduleBuilder(oauthPackages);
		return xmlData.replace("{modules}", (StringUtils.hasLength(moduleConfig) ? moduleConfig : ""));
	}

	public static String mongodbBuilder(String name, String host, int port, String username, String pass) throws Exception {
		String xmlData = ResourceUtil.getResourceAsString("mongodb.template");
		xmlData = xmlData.replace("{name}", name);
		xmlData = xmlData.replace("{host}", host);
		// A port of zero or below is replaced by 27017, MongoDB's default port.
		xmlData = xmlData.replace("{port}", port > 0 ? ( port + "") : "27017");
		xmlData = xmlData.replace("{username}", StringUtils.hasLength(username) ? username : "");
		// The stored password is Triple DES encrypted with the configured encryption key. If
		// decryption throws, pass keeps its encrypted text, and that text is what gets written.
		if (StringUtils.hasLength(pass)) {
			try {
				Object[] object = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
				pass = TrippleDesUtil.decrypt((Cipher) object[0], (SecretKey) object[1], pass);
			} catch (Exception e) {
			}
		}
		return xmlData.replace("{password}", StringUtils.hasLength(pass) ? pass : "");
	}

	/**
	 * Each unit's datasource name is entityPrefix_unitName. A null or empty map fills
	 * {persistence-unit} with "".
	 */
	public static String persistenceBuilder(String entityPrefix, Map<String, List<String>> entities) throws Exception {
		String xmlData = ResourceUtil.getResourceAsString("persistence.template");
		StringBuffer builder = new StringBuffer();
		if (!CollectionUtils.isEmpty(entities)) {
			for (String unitName : entities.keySet()) {
				builder.append(persistenceUnitBuilder(dbNameBuilder(unitName, entityPrefix), unitName, entities.get(unitName)));
			}
		}
		return xmlData.replace("{persistence-unit}", builder.toString());
	}

	public static String persistenceUnitBuilder(String dbName, String unitName, List<String> classes) throws FileNotFoundException, IOException {
		String xmlData = ResourceUtil.getResourceAsString("persistence-unit.template");
		xmlData = xmlData.replace("{unitname}", unitName);
		// For example, prefix "t1" and unit "core" give "java:jboss/datasources/t1_core".
		xmlData = xmlData.replace("{datasource}", "java:jboss/datasources/" + dbName);
		String fqnTags = "";
		for (String fqn : classes) {
			fqnTags += "<class>" + fqn + "</class>\n";
		}
		return xmlData.replace("{class-fqn}", fqnTags);
	}

	/**
	 * Replacement happens only when the template text is non-empty. The full-name field takes the
	 * language argument when it has a value, and otherwise the account name.
	 */
	public static String accountDataBuilder(String mainAccount, String language, String userRole) throws Exception {
		String xmlData = ResourceUtil.getResourceAsString("account-data.template");
		if (StringUtils.hasLength(xmlData)) {
			xmlData = xmlData.replace("{account.username}", mainAccount);
			xmlData = StringUtils.hasLength(language) ? xmlData.replace("{account.fullname}", language) : xmlData.replace("{account.fullname}", mainAccount);
			xmlData = xmlData.replace("{account.role}", userRole);
		}
		return xmlData;
	}

	/**
	 * Returns the template untouched when it is empty. The contact fields reuse the firm's phone,
	 * address, city and country. {shareDomain} takes the org proxy domain, and {prefix} is always
	 * "smartcloud".
	 */
	public static String firmProfileBuilder(FirmInformation infor) throws Exception {
		String xmlData = ResourceUtil.getResourceAsString("profile.template");
		if (StringUtils.hasLength(xmlData)) {
			xmlData = xmlData.replace("{cloudDomain}", infor.getCloudDomain());
			xmlData = xmlData.replace("{phone}", infor.getPhone());
			xmlData = xmlData.replace("{fax}", infor.getFax());
			xmlData = xmlData.replace("{website}", infor.getWebsite());
			xmlData = xmlData.replace("{shareDomain}", infor.getOrgPrxDomain());
			xmlData = xmlData.replace("{subdomain}", infor.isSubdomain() ? "true" : "false");
			xmlData = xmlData.replace("{address1}", infor.getAddress1());
			xmlData = xmlData.replace("{address2}", infor.getAddress2());
			xmlData = xmlData.replace("{languageUsed}", infor.getLanguageUsed());
			xmlData = xmlData.replace("{city}", infor.getCity());
			xmlData = xmlData.replace("{country}", infor.getCountry());
			xmlData = xmlData.replace("{state}", infor.getState());
			xmlData = xmlData.replace("{district}", infor.getDistrict());
			xmlData = xmlData.replace("{name}", infor.getOrgName());
			xmlData = xmlData.replace("{prefix}", "smartcloud");
			xmlData = xmlData.replace("{firmContext}", infor.getUriPrefix());
			xmlData = xmlData.replace("{industry}", infor.getIndustry());
			xmlData = xmlData.replace("{email}", infor.getEmail());
			xmlData = xmlData.replace("{contactor.phone}", infor.getPhone());
			xmlData = xmlData.replace("{contactor.address1}", infor.getAddress1());
			xmlData = xmlData.replace("{contactor.address2}", infor.getAddress2());
			xmlData = xmlData.replace("{contactor.city}", infor.getCity());
			xmlData = xmlData.replace("{contactor.country}", infor.getCountry());
			xmlData = xmlData.replace("{contactor.fname}", infor.getFname());
			xmlData = xmlData.replace("{contactor.mname}", infor.getMname());
			xmlData = xmlData.replace("{contactor.lname}", infor.getLname());
		}
		return xmlData;
	}

	public static String balancerConfigBuilder(String address, String port) throws FileNotFoundException, IOException {
		String xmlData = ResourceUtil.getResourceAsString("balancer-udp.template");
		if (StringUtils.hasLength(xmlData)) {
			xmlData = xmlData.replace("{balancer.mcast.address}", address);
			xmlData = xmlData.replace("{balancer.mcast.port}", port);
		}
		return xmlData;
	}

	/**
	 * Each command below creates a new ManagementCmmd for its call and returns that call's
	 * CommandResult.
	 */
	public static CommandResult removeDeployment(String host, String port, String webContext) {
		return new ManagementCmmd().undeploy(host, port, webContext);
	}

	/**
	 * This overload deploys the named file under the web context. The three-argument overload
	 * starts a deployment that already exists.
	 */
	public static CommandResult startDeployment(String host, String port, String fileName, String webContext) {
		return new ManagementCmmd().deploy(host, port, fileName, webContext);
	}

	public static CommandResult startDeployment(String host, String port, String webContext) {
		return new ManagementCmmd().start(host, port, webContext);
	}

	public static CommandResult enableDeployment(String host, String port, String webContext) {
		return new ManagementCmmd().enabled(host, port, webContext);
	}

	public static CommandResult stopDeployment(String host, String port, String webContext) {
		return new ManagementCmmd().stop(host, port, webContext);
	}

	/**
	 * For example, unit "core" and prefix "t1" give "t1_core". persistenceBuilder uses this name
	 * inside the datasource JNDI path.
	 */
	public static String dbNameBuilder(String unitName, String entityPrefix) {
		return entityPrefix + "_" + unitName;
	}
}
