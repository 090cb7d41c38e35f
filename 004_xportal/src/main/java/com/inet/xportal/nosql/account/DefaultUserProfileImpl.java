/*
 * Backs the SimpleUserProfile contract with local accounts kept by UserSimpleBO: every operation
 * resolves a username through that one business object and reads, creates, updates or deletes a
 * UserSimpleModel. The firm and site prefixes that many signatures carry are never consulted, so
 * each lookup is by username alone. Writes follow a load, modify, update pattern keyed by the
 * stored uuid. A missing account generally yields null, false or no change rather than an
 * exception. New passwords go through SecurityUtil.getMD5Password before they are stored, and
 * checks against a given password are left to accountBO.matchedByUsername.
 */
package com.inet.xportal.nosql.account;

import com.inet.xportal.common.profile.AddressBook;
import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.common.profile.SimpleUserProfile;
import com.inet.xportal.nosql.web.bo.UserSimpleBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.UserSimpleModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * User Profile for Everyone
 */
public class DefaultUserProfileImpl extends SimpleUserProfile{
    /**
     * Looked up once from the WebContext bean cache when the profile is constructed, so the cache
     * must already hold UserSimpleBO at that point; every method below delegates to this single
     * instance.
     */
    private final UserSimpleBO accountBO = WebContext.INSTANCE.cache().getBean(UserSimpleBO.class);    
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#externalAccount(java.lang.String)
     */
    @Override
    public boolean externalAccount(String username) {
        // resetPassword uses this same check to refuse any username for which it returns true.
        return accountBO.externalUsername(username);
    }
    
    /**
     * Check the account exists per user
     * 
     * @param username
     * @return true if the account was found in use profile
     */
    public boolean existsAccount(String username){
        return accountBO.existsUsername(username);
    }
    
    /**
     * reset the account password, just for internal account only
     * @param firmPrefix
     * @param username
     * @param newPassword
     * @return
     */
    public boolean resetPassword(String firmPrefix, String username, String newPassword) throws Exception{
        // Two gates come first: the deployment-wide resetpass switch from ConfigureLoader must be
        // on, and the username must not be external; failing either returns false before any
        // account is loaded.
        if( !ConfigureLoader.INSTANCE.resetpass() || accountBO.externalUsername(username)) {
            return false;
        }
        // The lookup is by username only; firmPrefix is not used, so the same account is reset
        // whichever firm the call names.
        UserSimpleModel user = accountBO.loadByUser(username);
        if( user != null ) {
            // Only the hashed form is stored, and the whole loaded model is written back under its
            // own uuid, so its other fields keep their loaded values.
            user.setPassword(SecurityUtil.getMD5Password(newPassword));
            accountBO.update(user.getUuid(), user);
            return true;
        }
        // Reached when both gates pass but no account has this username.
        return false;
    }

    /**
     * Load the account profile which is using for authentication 
     * 
     * @param username
     * @return interface BaseAccountDTO
     */
    @Override
    public BaseAccountDTO loadAccountProfile(String username){
        // Returns the same loaded model that getUserProfile, findByName and addAccountToFirm
        // return.
        return accountBO.loadByUser(username);
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#getUserProfile(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public BaseUserModel getUserProfile(String firmPrefix, String sitePrefix, String username){
        // Firm and site prefixes are ignored; this is a plain lookup by username, like
        // loadAccountProfile.
        return accountBO.loadByUser(username);
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#getEmailProfile(java.lang.String, java.lang.String, java.lang.String)
     */
    public BaseUserDTO getEmailProfile(String firmPrefix, String sitePrefix, String username){
        // Always returns null, whatever the arguments, so callers must handle a missing email
        // profile.
        return null;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#findByName(java.lang.String)
     */
    @Override
    public BaseAccountDTO findByName(String username){
        return accountBO.loadByUser(username);
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#loadAvata(java.lang.String)
     */
    @Override
    public byte[] loadAvata(String username){
        return accountBO.loadAvata(username);
    }
    
    /**
     * Save the user profile in database
     * 
     * @param firmPrefix 
     * @param sitePrefix
     * @param model, required
     * @param avata - not used here
     * @return BaseUserModel
     */
    @Override
    public BaseUserModel updateProfile(String firmPrefix, String sitePrefix, String username, BaseUserModel model, byte[] avata){
        // The stored account is loaded first so that its uuid is kept, then the incoming fields
        // are copied over it.
        UserSimpleModel account = accountBO.loadByUser(username);
        if( account != null ) {
            account.copyFrom(model);
            // Reapplied after copyFrom so the stored username stays the one passed in, even if the
            // model carries a different or empty username.
            account.setUsername(username);
            accountBO.update(account.getUuid(), account);
        }
        // Null when no account has this username; nothing is created in that case.
        return account;
    }
    
    /**
     * Save the avata for user
     * 
     * @param username
     * @param avata
     */
    @Override
    public void updateAvata(String username, byte[] avata){        
        // Avatar bytes are stored by username through the business object; updateProfile, by
        // contrast, ignores its avata argument.
        accountBO.updateAvata(username, avata);
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#loadSignature(java.lang.String)
     */
    public byte[] loadSignature(String username){
        return accountBO.loadSignature(username);
    }
    
    /**
     * update the user signature
     * 
     * @param username
     * @param signature
     */
    @Override
    public void updateSignature(String username, byte[] signature){
        accountBO.updateSignature(username, signature);
    }
    
    /**
     * update the language for each user
     * 
     * @param username
     * @param language
     */
    @Override
    public void updateLanguage(String username, String language) {
        // Same load, modify, update pattern as updateProfile, changing only the language; an
        // unknown username is ignored without error.
        UserSimpleModel account = accountBO.loadByUser(username);
        if( account != null ) {
            account.setLanguage(language);
            accountBO.update(account.getUuid(), account);
        }
        
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#search(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public BaseSearchDTO<BaseUserDTO> search(String firmPrefix, String sitePrefix, Map<String, Object> filters) {
        // One equality condition is added per filter entry whose value is not null, so {group:
        // "A", email: null} queries on group only; a null or empty map leaves the query with no
        // conditions.
        Query qry = new QueryImpl();
        if( ! CollectionUtils.isEmpty(filters) ) {
            for( String key:filters.keySet() ) {
                Object object = filters.get(key);
                if( object != null ) {
                    qry.field(key).equal(object);
                }
            }
        }
        // The cast relies on qry being the QueryImpl created at the top of this method.
        SearchDTO result = accountBO.query((QueryImpl) qry);
        // Null, not an empty result, is returned when the query yields nothing or a zero total, so
        // callers must check for null.
        if( result != null && result.getTotal() > 0 ) {
            List<BaseUserDTO> list = new ArrayList<BaseUserDTO>();
            // Items are cast to UserSimpleModel and flattened into BaseUserDTO; only the email,
            // name parts, fullname, title, group and username are copied, so the password and
            // other stored fields stay out of the result.
            for( UserSimpleModel acct: (List<UserSimpleModel>)result.getItems() ) {
                BaseUserDTO user = new BaseUserDTO();
                user.setEmail(acct.getEmail());
                user.setFname(acct.getFname());
                user.setLname(acct.getLname());
                user.setGroup(acct.getGroup());
                user.setMname(acct.getMname());
                user.setTitle(acct.getTitle());
                user.setUsername(acct.getUsername());
                user.setFullname(acct.getFullname());
                list.add(user);
            }
            // The total is taken from the query result, not from the size of the list built here.
            return new BaseSearchDTO<BaseUserDTO>(list, result.getTotal(), "");
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#createAccount(com.inet.xportal.common.profile.BaseUserModel, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    @Override
    public BaseUserModel createAccount(BaseUserModel model, String firmPrefix, String sitePrefix, String group, String password, boolean activated){
        // group, activated and both prefixes are never used here; for an existing username the
        // stored account is returned unchanged and the password argument is ignored.
        UserSimpleModel account = accountBO.loadByUser(model.getUsername());
        if( account == null ) {
            account = new UserSimpleModel();
            account.copyFrom(model);
            // Set after copyFrom so the stored username is exactly the one just looked up.
            account.setUsername(model.getUsername());
            // A null or empty password is stored as an empty string instead of being hashed.
            if( StringUtils.hasLength(password) ) {
                account.setPassword(SecurityUtil.getMD5Password(password));
            }else {
                account.setPassword("");
            }
            // add returns the generated id, which is written back so the returned model carries
            // its uuid.
            account.setUuid(accountBO.add(account));
        }
        return account;
    }
    
    /**
     * 
     * @param firmPrefix
     * @param context
     * @return
     */
    public String createAddressBook(String firmPrefix, Map<String, Object> context) {
        throw new BusinessException("The function is not implemented!");
    }
    
    /**
     * Search entries of address book
     * 
     * @param firmPrefix
     * @param filters
     * @return
     */
    public BaseSearchDTO<AddressBook> queryAddressBook(String firmPrefix, Map<String, Object> filters) {
        throw new BusinessException("The function is not implemented!");
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#deleteAccount(java.lang.String, java.lang.String, java.lang.String, boolean, boolean)
     */
    public BaseUserDTO deleteAccount(String firmPrefix, String sitePrefix, String username, boolean notify, boolean removed){
        BaseUserDTO dto = null;
        // Only a removal request deletes anything; with removed false, or when no account has the
        // username, null is returned. The notify flag is not read.
        if( removed ) {
            UserSimpleModel model = accountBO.deletByUserName(username);
            if( model != null ) {
                // The deleted model is converted with toUserDTO to form the return value.
                dto = model.toUserDTO();
            }
        }
        return dto;
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#addAccountToFirm(java.lang.String, java.lang.String, java.lang.String)
     */
    public BaseUserModel addAccountToFirm(String firmPrefix, String sitePrefix, String username){
        // No firm membership is recorded; this only returns the loaded account, or null.
        return accountBO.loadByUser(username);
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#userActivated(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public boolean userActivated(String firmPrefix, String sitePrefix, String username){
        // Existence counts as activation: any stored account reports true, regardless of firm or
        // site.
        return accountBO.loadByUser(username) != null;
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#accountEmailVerify(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean accountEmailVerify(String firmPrefix, String sitePrefix, String username, String password){
        // Always false, whatever the arguments.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.common.profile.SimpleUserProfile#createEmail(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public BaseUserDTO createEmail(String firmPrefix, String sitePrefix, String username, String password, String forwards){
        throw new BusinessException("The function is not implemented!");
    }
    
    /**
     * @param username
     * @param password
     * @return true if the account was found from local database
     */
    @Override
    public boolean matchedByUsername(String username, String password){
        // The plain password is passed as given; hashing and comparison happen inside the business
        // object.
        return accountBO.matchedByUsername(username, password);
    }
    
    /**
     * The old password must match through accountBO.matchedByUsername before the new one is hashed
     * and stored; a mismatch throws BusinessException, while a match whose account then fails to
     * load changes nothing and returns normally.
     */
    @Override
    public void changePassword(String firmPrefix, String sitePrefix, String username, String oldPassword, String newPassword) throws Exception{
        if( accountBO.matchedByUsername(username, oldPassword)) {
            UserSimpleModel user = accountBO.loadByUser(username);
            if( user != null ) {
                user.setPassword(SecurityUtil.getMD5Password(newPassword));
                accountBO.update(user.getUuid(), user);
            }
        } else {
            throw new BusinessException("The old password is not correct!");
        }
    }
}
