/*
 * Implements the push API on top of several data beans, looked up in the web context cache on each
 * call. register creates a device or web installation bound to a variant. verifyMobile marks a
 * registered mobile user online by giving them a MOBILE token on a vertx server. send splits
 * recipients into online sessions, registered devices and the rest. It publishes to the first two
 * through one vertx task per server path and stores the rest as offline messages. The other
 * methods delegate groups, rooms, offline reads and friend lists, with friends being accounts that
 * share a firm with the user.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.concurence.TaskExecutor;
import com.inet.xportal.module.web.bo.ConferenceGroupBO;
import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.module.web.bo.InstallationBO;
import com.inet.xportal.module.web.bo.MessageOfflineBO;
import com.inet.xportal.module.web.bo.TokenExpiredBO;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.unifiedpush.api.VariantType;
import com.inet.xportal.unifiedpush.data.FriendDTO;
import com.inet.xportal.unifiedpush.data.RegisterDTO;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.unifiedpush.model.GroupAddress;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.unifiedpush.model.VertxServer;
import com.inet.xportal.unifiedpush.utils.VertxRequestTask;
import com.inet.xportal.unifiedpush.utils.VertxUtils;
import com.inet.xportal.web.context.WebContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("PushCDIFactoryBO")
public class PushCDIFactoryBO implements PushFactory {

	private static final Logger logger = LoggerFactory.getLogger(PushCDIFactoryBO.class);

	private InstallationBO getInstallBO() {
		return WebContext.INSTANCE.cache().getBean(InstallationBO.class);
	}

	private TokenExpiredBO getTokenBO() {
		return WebContext.INSTANCE.cache().getBean(TokenExpiredBO.class);
	}

	private AccountBO getAccountBO() {
		return WebContext.INSTANCE.cache().getBean(AccountBO.class);
	}

	private VertxServerBO getVertxBO() {
		return WebContext.INSTANCE.cache().getBean(VertxServerBO.class);
	}

	private GenericVariantBO getVariantBO() {
		return WebContext.INSTANCE.cache().getBean(GenericVariantBO.class);
	}

	private GroupAddressBO getGroupBO() {
		return WebContext.INSTANCE.cache().getBean(GroupAddressBO.class);
	}

	private MessageOfflineBO getOfflineBO() {
		return WebContext.INSTANCE.cache().getBean(MessageOfflineBO.class);
	}

	private ConferenceGroupBO getRoomBO() {
		return WebContext.INSTANCE.cache().getBean(ConferenceGroupBO.class);
	}

	@Override
	public Variant deviceKeys(String platform) {
		// Types are looked up in upper case, so "ios" and "IOS" find the same variant.
		return getVariantBO().loadByType(platform.toUpperCase());
	}

	@Override
	public Installation unregister(String usercode, String deviceToken, String variantId) {
		InstallationBO installBO = getInstallBO();
		// With both a device token and a variant id the device installation is targeted; otherwise
		// the user's web installation is.
		Installation installation = StringUtils.hasLength(deviceToken) && StringUtils.hasLength(variantId)
				? installBO.loadByDeviceToken(variantId, deviceToken) : installBO.loadWebInstallation(usercode);
		if (installation != null)
			installBO.remove(installation.getUuid());
		// The removed installation, or null when none matched.
		return installation;
	}

	@Override
	public Installation register(final String usercode, RegisterDTO source, final String fullname) {
		InstallationBO installBO = getInstallBO();
		Installation model = new Installation();
		model.setUsercode(usercode);
		model.setFullname(fullname);
		if (StringUtils.hasLength(source.getVariantID()) && StringUtils.hasLength(source.getDeviceToken())) {
			logger.debug("Register variantID : {} and device: {}", source.getVariantID(), source.getDeviceToken());
			// The variant must match the given secret too; if not, the model keeps no variant id
			// and is returned unsaved.
			Variant v = getVariantBO().loadByVariantID(source.getVariantID(), source.getSecret());
			if (v != null) {
				model.setVariantID(source.getVariantID());
				model.setDeviceToken(source.getDeviceToken());
				model.setDeviceType(v.getType());
				model.setPlatform(v.getType());
				logger.debug("Variant type : {}", v.getType());
				// A simple-push variant is treated as web. An existing web installation for the
				// user is returned unchanged; otherwise the supplied token is replaced by a random
				// UUID.
				if (VariantType.SIMPLE_PUSH.name().equalsIgnoreCase(v.getType())) {
					model.setDeviceType("web");
					Installation iOld = installBO.loadWebInstallation(model.getUsercode());
					if (iOld != null)
						return iOld;
					model.setDeviceToken(UUID.randomUUID().toString());
				}
			}

		} else {
			logger.debug("Web register!");
			// Without both values the simple-push variant is used; if none exists the model is
			// returned unsaved.
			Variant v = getVariantBO().loadSimplePushVariant();
			if (v != null) {
				model.setDeviceToken(UUID.randomUUID().toString());
				model.setDeviceType("web");
				model.setVariantID(v.getVariantID());
				model.setPlatform(v.getType());
			}
		}
		// Only a model bound to a variant is persisted, and it receives the uuid returned by add.
		if (StringUtils.hasLength(model.getVariantID()))
			model.setUuid(installBO.add(model));
		return model;
	}

	@Override
	public String verifyMobile(String usercode, String variantId, String deviceToken) {
		logger.debug("verifyMobile variantID: {} and deviceToken: {}", variantId, deviceToken);
		if (StringUtils.hasLength(deviceToken) && StringUtils.hasLength(variantId)) {
			InstallationBO installBO = getInstallBO();
			String userCompareRs = "N/A";
			logger.debug("is {} user is registered", usercode);
			if (installBO.UserIsRegisted(usercode, variantId, deviceToken)) {
				// A user already online keeps their token. Otherwise the first server from
				// freebusy gets its online count raised by one and saved, and a MOBILE token
				// pointing at it is stored.
				if (!getTokenBO().userIsOnline(usercode)) {
					logger.debug("Add online mode to this user.");
					TokenExpired model = new TokenExpired();
					model.setTokenID("MOBILE");
					model.setUsercode(usercode);
					model.setVariantID(variantId);
					VertxServerBO vertxBO = getVertxBO();
					SearchDTO<VertxServer> vertx = vertxBO.freebusy();
					if (vertx != null && vertx.getTotal() > 0) {
						VertxServer v = vertx.getItems().get(0);
						v.setOnline(v.getOnline() + 1);
						vertxBO.update(v.getUuid(), v);
						model.setVertxHost(v.getName());
						model.setVertxPort(v.getPort());
						model.setVertxPrefix(v.getPrefix());
						model.setClusterPost(v.getCluster());
						getTokenBO().add(model);
					} else {
						// With no server available the user is not marked online and "N/A" is
						// returned although the device is registered.
						return userCompareRs;
					}
				}
				userCompareRs = usercode;
			}
			return userCompareRs;
		}
		return "N/A";
	}

	@Override
	public String logoutMobile(String usercode) {
		getTokenBO().removeByUsercode(usercode, false);
		return usercode;
	}

	@Override
	public SearchDTO<Installation> accountDevices(String usercode) {
		return getInstallBO().queryDevicesByUsercode(usercode);
	}

	@Override
	public String updateDeviceToken(String usercode, String variantId, String deviceToken) {
		logger.debug("update token: {} with account: {}", deviceToken, usercode);
		if (StringUtils.hasLength(deviceToken) && StringUtils.hasLength(variantId)) {
			// Needs exactly two comma-separated parts, passed on in order: "a,b" passes a then b,
			// while "a" or "a,b,c" returns "N/A".
			String[] tockens = deviceToken.split(",");
			if (tockens != null && tockens.length == 2) {
				getInstallBO().updateDeviceToken(usercode, variantId, tockens[0], tockens[1]);
				return usercode;
			}
		}
		return "N/A";
	}

	@Override
	public void updateProfile(String usercode, String fullname, String cellphone) {
		getInstallBO().updateProfile(usercode, fullname, cellphone);
	}

	@Override
	public SearchDTO<GroupAddress> groupOperator(String username) {
		return getGroupBO().query(username);
	}

	@Override
	public GroupAddress groupOperator(String username, String groupName) {
		// Addresses always carry a leading "#", so "team" and "#team" name the same group.
		if (!groupName.startsWith("#"))
			groupName = "#" + groupName;
		return getGroupBO().removeByOwner(username, groupName);
	}

	@Override
	public GroupAddress groupOperator(String username, String groupName, List<String> members) {
		if (!groupName.startsWith("#"))
			groupName = "#" + groupName;
		// Copies the list so the caller's list is untouched, and makes sure the owner is a member.
		members = new ArrayList<>(members);
		if (!members.contains(username))
			members.add(username);
		GroupAddressBO gBO = getGroupBO();
		GroupAddress model = gBO.loadByAdress(groupName);
		if (model == null) {
			model = new GroupAddress();
			model.setOwner(username);
			model.setAddress(groupName);
			model.setMembers(members);
			model.setUuid(gBO.add(model));
		} else {
			// Only the owner may replace an existing group's members; anyone else gets null and
			// nothing changes.
			if (!username.equals(model.getOwner()))
				return null;
			model.setMembers(members);
			gBO.update(model.getUuid(), model);
		}
		return model;
	}

	@Override
	public String createRoom(String usercode, ConferenceGroup group) {
		group.setUsercode(usercode);
		return getRoomBO().createRoom(group);
	}

	@Override
	public ConferenceGroup loadRoom(String usercode, String code) {
		return getRoomBO().loadByCode(usercode, code);
	}

	@Override
	public SearchDTO<AckMessageImpl> queryMessage(String usercode, String sender, int offset, int limit) {
		return getOfflineBO().queryMessage(usercode, sender, offset, limit);
	}

	@Override
	public SearchDTO<AckMessageImpl> unreadMessage(String usercode, String sender) {
		logger.debug("Message unread of {}", sender);
		return getOfflineBO().queryMessage(usercode, sender);
	}

	@Override
	public Map<String, Integer> unreadCount(String username) {
		return getOfflineBO().countMessage(username);
	}

	@Override
	public String send(String sender, final String sessionID, final AckMessageImpl message) {
		logger.debug("pushMessage with {} account and session {}", sender, sessionID);
		// Needs a sender, a session id and at least one alias; otherwise nothing is sent and
		// "FAIL" is returned.
		if (StringUtils.hasLength(sender) && StringUtils.hasLength(sessionID) && !CollectionUtils.isEmpty(message.getAlias())) {
			// Missing badge, ttl and sound keys default to "1", "-1" and "default"; values already
			// present are kept.
			if (!message.getMessage().containsKey("badge"))
				message.getMessage().put("badge", "1");
			if (!message.getMessage().containsKey("ttl"))
				message.getMessage().put("ttl", "-1");
			if (!message.getMessage().containsKey("sound"))
				message.getMessage().put("sound", "default");
			if (!StringUtils.hasLength(message.getSender()))
				message.setSender(sender);
			// listuser starts with every alias and loses each user found with a device or an
			// online token; whoever remains gets an offline copy.
			List<String> listuser = new ArrayList<>(message.getAlias());
			Map<String, List<String>> installations = new HashMap<>();
			SearchDTO<Installation> inst = getInstallBO().queryDevicesByUsercode(message.getAlias());
			if (inst != null && inst.getTotal() > 0) {
				for (Installation t : inst.getItems()) {
					// Devices are encoded as "variantID;deviceToken" and grouped by user, so a
					// user with two phones has two entries.
					String token = t.getVariantID() + ";" + t.getDeviceToken();
					if (!installations.containsKey(t.getUsercode()))
						installations.put(t.getUsercode(), new ArrayList<>());
					installations.get(t.getUsercode()).add(token);
					listuser.remove(t.getUsercode());
				}
			}
			Map<String, List<String>> userTockens = new HashMap<>();
			SearchDTO<TokenExpired> tokens = getTokenBO().userOnline(message.getAlias());
			if (tokens != null && tokens.getTotal() > 0) {
				for (TokenExpired t : tokens.getItems()) {
					// Online tokens are grouped by the publish path of their server.
					String path = VertxUtils.pathBuilder(t, "publish");
					if (!userTockens.containsKey(path))
						userTockens.put(path, new ArrayList<>());
					if ("MOBILE".equalsIgnoreCase(t.getTokenID())) {
						// A MOBILE token moves that user's device entries onto its path and out of
						// installations, so they are not published twice; other tokens add the
						// usercode itself.
						if (installations.containsKey(t.getUsercode()))
							userTockens.get(path).addAll(installations.remove(t.getUsercode()));
					} else
						userTockens.get(path).add(t.getUsercode());
					listuser.remove(t.getUsercode());
				}

			}
			if (listuser.size() > 0) {
				/* save the message for users without device or online session */
				getOfflineBO().saveMessage(message.copy(listuser));
			}
			if (installations.size() > 0) {
				/* remaining devices are published through the first free server */
				SearchDTO<VertxServer> vertx = WebContext.INSTANCE.cache().getBean(VertxServerBO.class).freebusy();
				// When freebusy returns no server these device entries are not published, and
				// their users are no longer in listuser.
				if (vertx != null && vertx.getTotal() > 0) {
					String path = VertxUtils.pathBuilder(vertx.getItems().get(0), "publish");
					if (!userTockens.containsKey(path))
						userTockens.put(path, new ArrayList<>());
					for (String account : installations.keySet())
						userTockens.get(path).addAll(installations.get(account));
				}
			}
			if (userTockens.size() > 0) {
				// One task per publish path, each carrying a copy of the message addressed to that
				// path's entries; a TaskExecutor sized to the task count runs them and is then
				// shut down.
				int index = 0;
				VertxRequestTask[] tasks = new VertxRequestTask[userTockens.size()];
				for (String key : userTockens.keySet())
					tasks[index++] = new VertxRequestTask(key, sender, sessionID, message.copy(userTockens.get(key)));
				TaskExecutor executor = new TaskExecutor(tasks.length);
				executor.execute(tasks);
				executor.shutdown();
			}
			// Returned for any request that passed the check, whatever was published or stored.
			return "SUCESS";
		}
		return "FAIL";
	}

	@Override
	public SearchDTO<FriendDTO> queryFriends(String usercode) {
		List<FriendDTO> friends = new ArrayList<>();
		// Friends are accounts in the same firms as the user; no firms or no installations give an
		// empty result.
		List<String> usernames = queryFriend(usercode);
		if (!CollectionUtils.isEmpty(usernames)) {
			SearchDTO<Installation> listuser = getInstallBO().queryFriends(usernames);
			if (listuser != null && listuser.getTotal() > 0) {
				Map<String, Integer> tockens = new HashMap<>();
				SearchDTO<TokenExpired> sTokens = getTokenBO().userOnline(usernames);
				if (sTokens != null && sTokens.getTotal() > 0) {
					for (TokenExpired t : sTokens.getItems()) {
						// Status is 2 for a MOBILE token and 1 for any other; a later token for
						// the same user overwrites an earlier one, and users without a token get
						// 0.
						if ("MOBILE".equalsIgnoreCase(t.getTokenID()))
							tockens.put(t.getUsercode(), 2);
						else
							tockens.put(t.getUsercode(), 1);
					}
				}
				Map<String, Boolean> existed = new HashMap<>();
				for (Installation t : listuser.getItems()) {
					// Installations are per device, so existed keeps only the first one per user;
					// the flag is true only for status 2.
					if (!existed.containsKey(t.getUsercode())) {
						existed.put(t.getUsercode(), true);
						if (tockens.containsKey(t.getUsercode()))
							friends.add(new FriendDTO(t.getUsercode(), t.getFullname(), t.getCellphone(), tockens.get(t.getUsercode()), tockens.get(t.getUsercode()) == 2));
						else
							friends.add(new FriendDTO(t.getUsercode(), t.getFullname(), t.getCellphone(), 0, false));
					}
				}
			}
		}
		return new SearchDTO<FriendDTO>(friends, friends.size());
	}

	@Override
	public SearchDTO<TokenExpired> online(String usercode) {
		SearchDTO<TokenExpired> sTokens = null;
		List<String> usernames = queryFriend(usercode);
		if (!CollectionUtils.isEmpty(usernames)) {
			sTokens = getTokenBO().queryTokens(usernames);
		}
		// With no firm-mates, or a null token result, an empty SearchDTO is returned rather than
		// null.
		if (sTokens == null) {
			sTokens = new SearchDTO<>();
		}
		return sTokens;
	}

	private List<String> queryFriend(String usercode) {
		AccountBO bo = getAccountBO();
		List<String> firms = bo.firmByUsername(usercode);
		if (CollectionUtils.isEmpty(firms))
			return null;
		return bo.queryByFirmContext(firms);
	}
}
