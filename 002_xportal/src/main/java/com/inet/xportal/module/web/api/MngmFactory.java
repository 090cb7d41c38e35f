/*
 * Declares one service contract for cloud management: domain and REST exposure, app redirection
 * and discovery, installation registration, messages and conference rooms, API keys, restrictions,
 * firm and member lookup, payments, translation and notification templates. All methods but
 * paymentment are abstract. paymentment calls the map-based payment method and copies four fields
 * of the returned transaction into a new PaymentRequest. Many methods take a SiteDataModel or a
 * header map first. Several names are overloaded with same-typed String parameters, so argument
 * order and count decide which method a call reaches.
 */
package com.inet.xportal.module.web.api;

import com.inet.xportal.module.web.data.FirmMemberDTO;
import com.inet.xportal.module.web.model.CallbackPersist;
import com.inet.xportal.module.web.data.FriendDTO;
import com.inet.xportal.module.web.data.MercuryConfigure;
import com.inet.xportal.module.web.data.PaymentRequest;
import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.module.web.data.RegisterDTO;
import com.inet.xportal.module.web.data.RestrictPairValue;
import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.module.web.model.DepartmentLevel;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.PaymentMethod;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.nosql.web.data.DiscoveryDTO;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.data.SignatureDTO;
import com.inet.xportal.nosql.web.data.TransOption;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.model.NotifyTemplate;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Management and Cloud Remote API service methods. it includes cloud service
 * commands, miscellaneous cloud handled methods.
 */
public interface MngmFactory {

	String domainPath(String fkey);

	boolean requestMatched(String domain, String uri, String method);

	String[] restExpose(String domain, String appName, String serviceName, String method, long expired);

	List<String> dnsPrefetch(String domain);

	AppRedirect appRedirect(SiteDataModel site, AppRedirect redirect);

	List<AppRedirect> appRegister(SiteDataModel site, List<AppRedirect> apps, boolean full);

	Map<String, Boolean> theme(String domain, String appName, String theme);

	void masterRegister(String appName, List<String> appNames);

	AppRedirect serviceContext(SiteDataModel site, AppRedirect redirect);

	/**
	 * converge has three overloads: this one returns a boolean for one site and redirect, while
	 * the two list forms work from a cloud domain, an organization id and a master.
	 */
	boolean converge(SiteDataModel site, AppRedirect redirect, String master);

	/**
	 * discovery is overloaded: this form targets one app service and method and returns a
	 * DiscoveryDTO, while the next searches by category and query and returns a SearchDTO.
	 */
	DiscoveryDTO discovery(SiteDataModel site, AppRedirect app, String service, String method);

	SearchDTO<AppRedirect> discovery(SiteDataModel site, String category, String query);

	List<String> queryBalancer(SiteDataModel site, String application);

	List<AppRedirect> converge(String cloudDomain, String organId, List<AppRedirect> app, String master);

	List<AppRedirect> converge(String cloudDomain, String organId, String master);

	FirmInformation profileCluster(Map<String, String> header, SiteDataModel siteData);

	MercuryConfigure mercuryConfig(SiteDataModel siteData);

	/**
	 * register and unregister take the same token and RegisterDTO and both return an Installation,
	 * so a call site chooses between them by name alone.
	 */
	Installation register(String token, RegisterDTO config);

	Installation unregister(String token, RegisterDTO config);

	/**
	 * rows comes before start, and both are ints, so swapping them still compiles.
	 */
	SearchDTO<AckMessageImpl> message(FirmMemberDTO client, String group, String key, int rows, int start);

	String messageRemove(String uuid, FirmMemberDTO member);

	/**
	 * Uuid comes before member here, but the three-argument overload below puts member first.
	 */
	AckMessageImpl messageLoad(String uuid, FirmMemberDTO member);

	AckMessageImpl messageLoad(FirmMemberDTO member, String filter, String type);

	long unreadNotify(FirmMemberDTO member);

	String createRoom(String usercode, ConferenceGroup group);

	String removeRoom(String usercode, String roomCode);

	ConferenceGroup loadRoom(String usercode, String roomCode);

	/**
	 * userApiKey is overloaded on arity: two Strings after the site here, three in the next form,
	 * so adding or dropping an argument silently picks the other overload.
	 */
	ClientPairKey userApiKey(SiteDataModel siteData, String apiKey, String apiSecret);
	
	ClientPairKey userApiKey(SiteDataModel siteData, String apiKey, String user, String attribute);

	ClientPairKey userKeyRegister(SiteDataModel siteData, String clientID);

	ClientPairKey userKeyReset(SiteDataModel siteData, String clientID, String appID);

	SearchDTO<ClientPairKey> userKeyQuery(SiteDataModel siteData, String clientID);

	/**
	 * restriction has two forms: a map with a PolicyContext yields a RestrictPairValue, while
	 * three Strings yield a RestrictValue.
	 */
	RestrictPairValue restriction(Map<String, String> in, PolicyContext ctx);

	RestrictValue restriction(String firmId, String member, String target);

	/**
	 * The only void notifyRule overload; it takes a site and a list of references, while the other
	 * two take an AckMessageImpl and return a list.
	 */
	void notifyRule(SiteDataModel siteData, String organId, String appname, List<String> references);

	String cloudOpenUrl(String domain);

	String webchatServer();

	List<String> sockets();

	JSONObject unifiedPushProfile();

	List<String> fileserverPrefix();

	boolean verification(String prefix);

	List<String> prefixUsedByUser(String username);

	/** The stored discovery callback of the synch key, or null. */
	CallbackPersist callback(String synchKey);

	/** The firm prefixes in which the user resets the password by himself. */
	List<String> userResetPassPrefix(String user);

	/** Sets the firm prefixes in which the user resets the password by himself. */
	void userResetPass(SiteDataModel siteData, String user, List<String> prefixes);

	List<AppRedirect> appByUsername(SiteDataModel siteData, String cloudDomain, String organId, List<AppRedirect> apps);

	List<AppRedirect> appByOrganId(SiteDataModel siteData, String organId, List<AppRedirect> apps);

	List<String> expiredAppByOrganId(SiteDataModel siteData, String organId);

	FirmInformation profileRegister(Map<String, String> header, String application, SiteDataModel siteData);

	PairValueModel loadconfig(String reference, PairValueModel pair);

	SearchDTO<PairValueModel> oauthClients();
	
	FirmInformation userFirm(SiteDataModel siteData, String username, String organId, String prefix);

	SearchDTO<FirmInformation> firmAvailable(String username);

	SignatureDTO firmSignature(SiteDataModel siteData, String organId, String signature);

	/**
	 * organization is overloaded; the three-argument form adds a username after the organization
	 * id.
	 */
	FirmInformation organization(SiteDataModel siteData, String organId);

	/**
	 * orgByContact and orgByPrefix have identical parameter lists, so only the method name tells
	 * them apart.
	 */
	FirmInformation orgByContact(SiteDataModel siteData, String prefix, String username);
	
	FirmInformation orgByPrefix(SiteDataModel siteData, String prefix, String username);

	FirmInformation organization(SiteDataModel siteData, String organId, String username);

	String accountDomain(SiteDataModel siteData, String organId);

	/**
	 * The two ints come in the order skip then ltop; swapping them still compiles.
	 */
	SearchDTO<FirmInformation> search(JSONObject query, int skip, int ltop);

	SearchDTO<DepartmentLevel> departList(Map<String, String> header, String organId, String parentName);

	boolean prefixMember(SiteDataModel siteData, String prefix, String username);

	boolean firmMember(Map<String, String> header, String organId, String username);

	/**
	 * offset precedes rows as ints, and the trailing String is a group here and in emailAlias but
	 * a type in firmEmail.
	 */
	SearchDTO<FirmAccount> firmAccount(Map<String, String> in, String uname, int offset, int rows, String group);

	SearchDTO<FirmAccount> emailAlias(Map<String, String> in, String organId, int offset, int rows, String group);

	Map<String, String> listAll(String organId);

	Map<String, String> listByMember(String organId, String username);

	SearchDTO<DepartmentLevel> alias(Map<String, String> header, String organId);

	DepartmentLevel departLoad(Map<String, String> header, String organId, String departName);

	SearchDTO<FirmAccount> departMembers(Map<String, String> header, String organId, List<String> info);

	List<String> memberList(Map<String, String> header, List<String> info);

	List<FriendDTO> friends(String username, String organId);

	boolean memberExist(Map<String, String> header, String username);

	SearchDTO<FirmAccount> firmEmail(Map<String, String> in, String key, int offset, int rows, String type);

	/**
	 * paymentment passes its organ argument into this method's second parameter.
	 */
	PaymentTransaction payment(Map<String, String> in, String method, JSONObject object);

	/**
	 * Stores the payment transaction of the organization (see payment) and answers the request
	 * to pay it: transaction id, amount, method and detail. Empty when no transaction was made.
	 */
	default PaymentRequest paymentment(Map<String, String> in, String organ, JSONObject details) {
		PaymentTransaction transaction = payment(in, organ, details);
		PaymentRequest request = new PaymentRequest();
		// The result is never null: the fresh PaymentRequest is returned even when payment yields
		// null.
		if (transaction != null) {
			// The transaction's uuid becomes the request's transaction id.
			request.setTransactionId(transaction.getUuid());
			request.setAmount(transaction.getAmount());
			request.setPaymentMethod(transaction.getPaymentMethod());
			request.setDetail(transaction.getDetail());
		}
		return request;
	}

	/**
	 * This overload takes an id and a method instead of a map and a JSON object; paymentment does
	 * not call it.
	 */
	PaymentTransaction payment(String id, String method);

	List<PaymentMethod> paymentMethod(String organ);

	Multilangual translator(SiteDataModel siteData, String source, String target, String text);

	List<TransOption> query(SiteDataModel siteData, String source, String target, String text);

	Multilangual suggestion(SiteDataModel siteData, String source, String target, JSONObject query);

	/**
	 * templateInitiation returns nothing, while template, which takes the same provider and
	 * language plus a reference and template name, returns a NotifyTemplate.
	 */
	void templateInitiation(String provider, String organId, String language);

	NotifyTemplate template(String provider, String reference, String language, String template);

	/**
	 * Takes the header map and organization id first, followed by the message uuid and the
	 * AckMessageImpl itself.
	 */
	NotifyResult notifySMS(Map<String, String> header, String organId, String uuid, AckMessageImpl message);

	List<String> notifyRule(String appname, String reference, String uuid, AckMessageImpl message);

	/**
	 * Unlike the four-argument overload, organId comes first; all are Strings, so a mix-up still
	 * compiles.
	 */
	List<String> notifyRule(String organId, String appname, String reference, String uuid, AckMessageImpl message);
}
