/*
 * Template for data services that create a firm user account from the posted FirmAccountModel.
 * service hands the model to accountCreation, which checks the username, expands it to a full
 * account name and looks it up in the configured user profile handler. It fills a missing
 * language, time zone and country, and creates the account when none is found. It then runs
 * subclass hooks, may send a welcome letter with an activation link, stores a UserProfileModel and
 * initialises the avatar. Subclasses steer the flow by overriding hooks such as getFirmPrefix,
 * ignoredAccountCreation, accountVerify, accountCreation and service.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.LetterTemplateBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.discovery.TriggerServiceMarker;
import com.inet.xportal.nosql.web.model.FirmAccountModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.license.RestrictionFactory;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.OauthProfileUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.PasswordUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.pac4j.core.profile.CommonProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UserCreateAbstraction<T extends BaseUserModel> extends TriggerServiceMarker {

	protected final static Logger logger = LoggerFactory.getLogger(UserCreateAbstraction.class);
	
	@Inject
	protected AccountBO accountBO ;
	
	@Inject
	private LetterTemplateBO letterBO;
	
	@Inject
	private UserProfileBO profileBO;
	
	/**
	 * Passed through as the final flag of createAccount; false unless a subclass overrides it.
	 */
	protected boolean emailEnabled(){
		return false;
	}
		
	/**
	 * this method helps define the firm prefix of account distribute
	 * @param action the action contains the contexts and user request elements
	 * @return this method returns the firm prefix of account distribution
	 */
	protected String getFirmPrefix(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException{
		// This prefix feeds the full account name, the account and organization domains, and
		// subfirmAccount.
		return action.getFirmPrefix();
	}
	
	/**
	 * By default the site itself serves as the firm profile.
	 */
	protected FirmProfileDTO getFirmProfile(SiteDataModel site, String firm, AbstractBaseAction action, Map<String, Object> parameters){
		return site;
	}
	
	/**
	 * True when accountBO.checkUserFirm finds an account for the username; the two-argument form
	 * limits the lookup to the given firm.
	 */
	protected final boolean existFirmAccount(String username){		
		return accountBO.checkUserFirm(username)!=null?true:false;
	}
	
	protected final boolean existFirmAccount(String username, String firm){
		return accountBO.checkUserFirm(username, firm)!=null?true:false;
	}
	
	/**
	 * this method helps define the account verification page
	 * @param action the action contains the contexts and user request elements
	 * @return this method returns the page of the account verification
	 */
	protected  String pageVerification(AbstractBaseAction action, Map<String, Object> parameters, String account){
		return "system/account/verify";
	}

	/**
	 * this method helps define to notify the account verification to the account holder
	 * @return true to enable the email sending
	 */
	protected boolean notifyEnabled(){		
		return ConfigureLoader.INSTANCE.ini().isNotifyEnabled();
	}
	
	protected final boolean externalUser(String account, Map<String, Object> parameters){		
		return false;
	}
	
	/**
	 * this method helps define the quota of SMTP email address
	 * @return the quota of SMTP
	 */
	protected String emailQuota(AbstractBaseAction action, Map<String, Object> parameters){		
		return "";
	}
		
	/**
	 * True when the prefix from getFirmPrefix is not a local context in the WebContext cache.
	 */
	protected boolean subfirmAccount(AbstractBaseAction action, Map<String, Object> parameters){
		return !WebContext.INSTANCE.cache().localContext(getFirmPrefix(action, parameters));
	}
	
	/**
	 * When the ACCOUNT-LIMITATION restriction applies to this action, accountCreation refuses to
	 * create a new account.
	 */
	protected boolean AccountRestriction(AbstractBaseAction action){
		if(RestrictionFactory.INSTANCE.restriction(new String[]{"ACCOUNT-LIMITATION"}, action)) return true; 
		else return false;
	}
	/**
	 * This method helps perforn the duplication check of user account with firm permission
	 * @param account the account name
	 * @param action the action contains the contexts and user request elements
	 * @return true when the account already exists in the firm
	 */
	protected final boolean existedUserFirm(String account, AbstractBaseAction action, Map<String, Object> parameters){
		// Sub-firm accounts are checked against the firm prefix, all others against the current
		// web context.
		if(subfirmAccount(action, parameters)){
			return accountBO.existedUserFirm(account,getFirmPrefix(action, parameters));
		}else
			return accountBO.existedUserFirm(account,WebContext.INSTANCE.cache().getWebContext());
	}
		
	/**
	 * Hook run once the user exists in the profile handler and before any letter is sent; the
	 * default does nothing.
	 */
	protected void accountCreation(SiteDataModel site, BaseUserModel user, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException{
		
	}
	
	/**
	 * Hook run only when no account exists yet and before the limit check; throwing from it stops
	 * creation.
	 */
	protected void accountVerify(FirmAccountModel account, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException{
		
	}
	
	/**
	 * Returning true makes accountCreation return the firm model itself, already holding the
	 * expanded username, without creating anything.
	 */
	protected boolean ignoredAccountCreation(FirmAccountModel account,String username, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException{
		return false;
	}
	
	/**
	 * By default the user from accountCreation, which may be null, is wrapped as the response
	 * object.
	 */
	protected WebDataService service(BaseUserModel user, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {		
		return new ObjectWebDataservice(user);
	}
	
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException{
		FirmAccountModel firmModel = (FirmAccountModel) action.getModel(FirmAccountModel.class);
		
		logger.debug("User creation condition checking... {}",firmModel);
		
		return service(accountCreation(action,firmModel, parameters), action, parameters);
	}
	
	protected final BaseUserModel accountCreation(AbstractBaseAction action, FirmAccountModel firmModel, Map<String, Object> parameters) throws WebOSBOException {
		//build firm user account
		logger.debug("Account of this {} firm will be created.",action.getSitePrefix());
		
		if(!StringUtils.hasLength(firmModel.getUsername())){
			logger.error("The username is required.");
			action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
		SiteDataModel site = siteBO.loadByContext();
		
		boolean isOauthAccount = false;
        // With an OAuth profile, a provider username is used as is and marks the account as OAuth.
        // That later means an empty password and no blank avatar. Without a provider name, or
        // without any profile, the name is built from the site, the firm prefix and the posted
        // username.
        CommonProfile profile = OauthProfileUtil.profileBuilder(action);
        if(profile!=null)
        {
        	String oauthAccount = OauthProfileUtil.oauthUsername("", profile);
        	if (!StringUtils.hasLength(oauthAccount)) {
        		oauthAccount = SiteProfileUtil.fullAccountBuilder(site, getFirmPrefix(action, parameters), firmModel.getUsername());
    		}else
    		{    			
    			
    			isOauthAccount = true;
    		}
        	firmModel.setUsername(oauthAccount);
        }else
        	firmModel.setUsername(SiteProfileUtil.fullAccountBuilder(site, getFirmPrefix(action, parameters), firmModel.getUsername()));
        
        logger.debug("User account : {}",firmModel.getUsername());
        
        if(this.ignoredAccountCreation(firmModel, firmModel.getUsername(), action, parameters)){
        	logger.debug("ignoredAccountCreation.");
        	return firmModel;
        }
		
		BaseUserModel baseUser = null;
		// Any failure here, Throwable included, is logged at debug level and treated as not found,
		// so creation goes ahead.
		try {
			BaseAccountDTO user = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName(firmModel.getUsername());
			
			if(user!=null&&StringUtils.hasLength(user.getUsername())){
				baseUser = new BaseUserModel();
				baseUser.copy(user);
			}
		}catch (Throwable e){
			logger.debug("Account {} check fail.", firmModel.getUsername(),e);
		}
		// Missing fields default to the action's language, the JVM default time zone ID and the
		// action's country.
		if(!StringUtils.hasLength(firmModel.getLanguage())){			
			firmModel.setLanguage(action.getMultilangual());
		}
		if(!StringUtils.hasLength(firmModel.getTimezone())){
			firmModel.setTimezone(TimeZone.getDefault().getID());
		}
		if(!StringUtils.hasLength(firmModel.getCountry())){			
			firmModel.setCountry(action.getCountry());
			logger.debug("Country code is {}",firmModel.getCountry());
		}
		// A value such as "a,b" replaces the groups with [a, b]. Entries are not trimmed, so "a,
		// b" keeps the leading space on b.
		String group = XParamUtils.getString("group", parameters);
		if(StringUtils.hasLength(group)){
			firmModel.setGroup(new ArrayList<String>());
			String[] groups = group.split(",");
			for(String groupnode: groups)
				firmModel.getGroup().add(groupnode);
		}

		String password = "";
		if(baseUser==null){
			logger.debug("Account modol is verifying..");
			this.accountVerify(firmModel, action, parameters);
			
			logger.debug("create user to LDAP is cheking...");
			
			// The limit is checked only for new accounts; a user already in the profile handler is
			// never refused here.
			if(this.AccountRestriction(action)){
				logger.error("The firm account is reached over the limitation.");
				action.getViolation().add(new ViolationDTO("ACCOUNT_RESTRICT", "ACCOUNT_RESTRICT", 2, "ACCOUNT_OVER_LIMITATION"));
				throw new WebOSBOException("Bad request!");
			}
			
			// OAuth accounts get an empty password, all others an 8-character random one that may
			// appear in the welcome letter.
			password = isOauthAccount?"":PasswordUtil.ramdomPassword(8);
			logger.debug("Internal account {} creating...", firmModel.getUsername());									
			
			baseUser = ConfigureLoader.INSTANCE.ini().getHdlUserProfile()
					.createAccount(firmModel, SiteProfileUtil.getAccountDomain(site, getFirmPrefix(action, parameters)), SiteProfileUtil.getOrgDomain(site, getFirmPrefix(action, parameters)), 
							emailQuota(action, parameters), password,emailEnabled());
			if(!isOauthAccount&&baseUser!=null&&StringUtils.hasLength(firmModel.getUsername()))
				SiteProfileUtil.blankAvata(firmModel.getUsername());
		}
		
		if(baseUser!=null){
			accountCreation(site, baseUser, action, parameters);
			
			// A letter needs notifications enabled in the configuration and an email address on
			// the user.
			if(this.notifyEnabled()&&StringUtils.hasLength(baseUser.getEmail())){
				String account=this.getEmailAddress(isOauthAccount, baseUser);
				if(StringUtils.hasLength(account)) {
					logger.debug("Email sending to {} account", account);
					String url = this.buildURI(baseUser, action, parameters, baseUser.getUsername());				
					
					Map<String,String> keyValues = new HashMap<String,String>();
					keyValues.put("user.displayname", baseUser.getFullname());
					keyValues.put("user.username", baseUser.getUsername());
					// Present only when a password was generated in this call, so never for OAuth
					// or pre-existing users.
					if(StringUtils.hasLength(password))	keyValues.put("user.password", password);
					
					keyValues.put("support.displayname", site.getName());
					keyValues.put("activate.url", url);
					
					letterBO.letterNotify(site, action.getMultilangual(),"FIRM-WELCOME-USER", account, keyValues);					
				}
			}
			
			UserProfileModel userProfile = new UserProfileModel();
			userProfile.setUsername(baseUser.getUsername());
			userProfile.copy(baseUser);
			this.profileBO.add(userProfile);
		}
		
		// Runs on every path that reaches this point, including existing users and a null result
		// from createAccount.
		this.accountBO.avataDefaultInit(firmModel.getUsername());
		logger.debug("Successful!");
		return baseUser;
	}
	
	protected final String getEmailAddress(boolean isOauthAccount, BaseUserModel baseModel){
		// Returns the email when present, else the username for OAuth accounts, else an empty
		// string, which means no letter is sent.
		return StringUtils.hasLength(baseModel.getEmail())?baseModel.getEmail():isOauthAccount?baseModel.getUsername():"";
	}
	
	/**
	 * Joins the context path, the prefix from prefixBuilder, and the verification page plus the
	 * URI extension. It appends the parameters from securedParamBuilder, then passes the URL
	 * through HttpRequestUtil.queryStringSecured.
	 */
	private String buildURI(BaseUserModel baseModel,AbstractBaseAction action, Map<String,Object> parameters, String account){
		String url = PageUtil.uriBuilder(action.getHttpServletRequest(), 
				new String[]{action.getCtxPath(), prefixBuilder(baseModel,action,parameters),
						(action.verifyRedirectPage(pageVerification(action, parameters, account))+XUriManager.INSTANCE.getExtension())});
		url = PageUtil.uriParam(url, securedParamBuilder(baseModel,action,parameters, account));
		
		logger.debug("The activated URI with parameter {}",url);
		
		url = HttpRequestUtil.queryStringSecured(null, url);
		return url;
	}
	
	protected String prefixBuilder(BaseUserModel baseModel,AbstractBaseAction action, Map<String,Object> parameters){
		return action.getSitePrefix();
	}
	
	/**
	 * For site prefix site1 and account user1 this gives "prefix=site1,account=user1", with the
	 * pairs separated by a comma.
	 */
	protected String securedParamBuilder(BaseUserModel baseModel,AbstractBaseAction action, Map<String,Object> parameters, String account){
		StringBuffer param = new StringBuffer();
		param.append("prefix="+action.getSitePrefix());
		param.append(",account="+account);
		return param.toString();
	}
}
