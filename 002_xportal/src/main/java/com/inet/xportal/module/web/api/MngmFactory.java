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

	String domainPath(String domain);

	boolean requestMatched(String firm, String user, String url);

	String[] restExpose(String host, String path, String module, String method, long timestamp);

	List<String> dnsPrefetch(String userid);

	AppRedirect appRedirect(SiteDataModel siteData, AppRedirect fields);

	List<AppRedirect> appRegister(SiteDataModel siteData, List<AppRedirect> fields, boolean distinctAll);

	Map<String, Boolean> theme(String firm, String key, String value);

	void masterRegister(String master, List<String> apps);

	AppRedirect serviceContext(SiteDataModel siteData, AppRedirect fields);

	/**
	 * converge has three overloads: this one returns a boolean, the other two return lists of
	 * AppRedirect.
	 */
	boolean converge(SiteDataModel siteData, AppRedirect model, String user);

	DiscoveryDTO discovery(SiteDataModel siteData, AppRedirect model, String host, String user);

	/**
	 * Same name as the overload above, but returns a paged SearchDTO instead of a single
	 * DiscoveryDTO.
	 */
	SearchDTO<AppRedirect> discovery(SiteDataModel siteData, String appName, String user);

	List<String> queryBalancer(SiteDataModel siteData, String appName);

	List<AppRedirect> converge(String path, String method, List<AppRedirect> list, String host);

	List<AppRedirect> converge(String firm, String user, String host);

	FirmInformation profileCluster(Map<String, String> config, SiteDataModel siteData);

	MercuryConfigure mercuryConfig(SiteDataModel siteData);

	Installation register(String token, RegisterDTO config);

	Installation unregister(String token, RegisterDTO config);

	/**
	 * Paging order here is rows then start, while firmAccount, emailAlias and firmEmail take
	 * offset then rows; all are ints, so swapped arguments still compile.
	 */
	SearchDTO<AckMessageImpl> message(FirmMemberDTO client, String group, String key, int rows, int start);

	String messageRemove(String user, FirmMemberDTO client);

	/**
	 * Type comes before client here, but the three-argument overload below puts client first.
	 */
	AckMessageImpl messageLoad(String type, FirmMemberDTO client);

	AckMessageImpl messageLoad(FirmMemberDTO client, String type, String key);

	long unreadNotify(FirmMemberDTO client);

	String createRoom(String firmId, ConferenceGroup group);

	String removeRoom(String firmId, String roomId);

	ConferenceGroup loadRoom(String firmId, String roomId);

	ClientPairKey userApiKey(SiteDataModel siteData, String apiKey, String user);
	
	/**
	 * Same as the three-argument form plus an attribute String.
	 */
	ClientPairKey userApiKey(SiteDataModel siteData, String apiKey, String user, String attribute);

	ClientPairKey userKeyRegister(SiteDataModel siteData, String user);

	ClientPairKey userKeyReset(SiteDataModel siteData, String user, String key);

	SearchDTO<ClientPairKey> userKeyQuery(SiteDataModel siteData, String user);

	RestrictPairValue restriction(Map<String, String> in, PolicyContext ctx);

	/**
	 * The other restriction overload works from a request map and PolicyContext and returns a
	 * pair; this one takes firm, member and target Strings.
	 */
	RestrictValue restriction(String firmId, String member, String target);

	/**
	 * This overload returns nothing; the two later notifyRule overloads return a list of Strings.
	 */
	void notifyRule(SiteDataModel siteData, String adapter, String firmId, List<String> recipients);

	String cloudOpenUrl(String username);

	String webchatServer();

	List<String> sockets();

	JSONObject unifiedPushProfile();

	List<String> fileserverPrefix();

	boolean verification(String firm);

	List<String> prefixUsedByUser(String user);

	/** The stored discovery callback of the synch key, or null. */
	CallbackPersist callback(String synchKey);

	/** The firm prefixes in which the user resets the password by himself. */
	List<String> userResetPassPrefix(String user);

	/** Sets the firm prefixes in which the user resets the password by himself. */
	void userResetPass(SiteDataModel siteData, String user, List<String> prefixes);

	List<AppRedirect> appByUsername(SiteDataModel siteData, String userid, String provider, List<AppRedirect> fields);

	List<AppRedirect> appByOrganId(SiteDataModel siteData, String organId, List<AppRedirect> fields);

	List<String> expiredAppByOrganId(SiteDataModel siteData, String organId);

	FirmInformation profileRegister(Map<String, String> config, String appName, SiteDataModel siteData);

	PairValueModel loadconfig(String service, PairValueModel cms);

	SearchDTO<PairValueModel> oauthClients();
	
	FirmInformation userFirm(SiteDataModel siteData, String company, String email, String prefix);

	SearchDTO<FirmInformation> firmAvailable(String type);

	SignatureDTO firmSignature(SiteDataModel siteData, String localTime, String utcTime);

	FirmInformation organization(SiteDataModel siteData, String email);

	FirmInformation orgByContact(SiteDataModel siteData, String address, String domain);
	
	FirmInformation orgByPrefix(SiteDataModel siteData, String prefix, String origin);

	FirmInformation organization(SiteDataModel siteData, String email, String prefix);

	String accountDomain(SiteDataModel siteData, String email);

	/**
	 * The two ints come in the order timeoutSeconds then maxResponses; swapping them still
	 * compiles.
	 */
	SearchDTO<FirmInformation> search(JSONObject username, int timeoutSeconds, int maxResponses);

	SearchDTO<DepartmentLevel> departList(Map<String, String> in, String firm, String alias);

	boolean prefixMember(SiteDataModel siteData, String name, String user);

	boolean firmMember(Map<String, String> in, String firm, String user);

	SearchDTO<FirmAccount> firmAccount(Map<String, String> in, String uname, int offset, int rows, String group);

	SearchDTO<FirmAccount> emailAlias(Map<String, String> in, String organId, int offset, int rows, String group);

	Map<String, String> listAll(String group);

	Map<String, String> listByMember(String alias, String payment);

	SearchDTO<DepartmentLevel> alias(Map<String, String> in, String organ);

	DepartmentLevel departLoad(Map<String, String> in, String email, String group);

	SearchDTO<FirmAccount> departMembers(Map<String, String> in, String organ, List<String> mail);

	List<String> memberList(Map<String, String> in, List<String> firm);

	List<FriendDTO> friends(String prefix, String type);

	boolean memberExist(Map<String, String> in, String group);

	SearchDTO<FirmAccount> firmEmail(Map<String, String> in, String key, int offset, int rows, String type);

	PaymentTransaction payment(Map<String, String> in, String method, JSONObject object);

	/**
	 * Stores the payment transaction of the organization (see payment) and answers the request
	 * to pay it: transaction id, amount, method and detail. Empty when no transaction was made.
	 */
	default PaymentRequest paymentment(Map<String, String> in, String organ, JSONObject details) {
		PaymentTransaction transaction = payment(in, organ, details);
		PaymentRequest request = new PaymentRequest();
		if (transaction != null) {
			request.setTransactionId(transaction.getUuid());
			request.setAmount(transaction.getAmount());
			request.setPaymentMethod(transaction.getPaymentMethod());
			request.setDetail(transaction.getDetail());
		}
		return request;
	}

	/**
	 * Looks up by id and method, unlike the overload above, which takes a request map and a
	 * JSONObject.
	 */
	PaymentTransaction payment(String id, String method);

	List<PaymentMethod> paymentMethod(String organ);

	Multilangual translator(SiteDataModel siteData, String source, String target, String text);

	List<TransOption> query(SiteDataModel siteData, String prefix, String term, String locale);

	Multilangual suggestion(SiteDataModel siteData, String locale, String path, JSONObject parameters);

	void templateInitiation(String park, String organ, String locale);

	NotifyTemplate template(String domainId, String username, String group, String attribute);

	NotifyResult notifySMS(Map<String, String> properties, String firm, String encodePassword, AckMessageImpl message);

	List<String> notifyRule(String profile, String user, String group, AckMessageImpl message);

	/**
	 * Unlike the four-argument overload, group comes before user and profile is fourth; all are
	 * Strings, so a mix-up still compiles.
	 */
	List<String> notifyRule(String org, String group, String user, String profile, AckMessageImpl model);
}
