package com.inet.xportal.nosql.web;

import com.inet.xportal.nosql.web.annotation.DataSecurity;

/**
 * Predefined variables for database initialization
 */
public interface NoSQLConstant{
    /**
     * Email template
     */
    String EMAIL_TEMPLATE = "EMAIL-TEMPLATE";
    
    /** default category for applications*/
    String MODULE_DEFAULT_CATEGORY    = "APPLICATION";
    /** application build-in for dataform*/
    String APPLICATION_DATAFORM       = "formreqdata";
    /** session for under online*/
    String SESSION_ONLINE             = "1021-0208-7278";
    /** default system reference*/
    String SYSTEM_DEFAULT_REFERENCE   = "system-default-reference";
    /** Authorization for firm administrator*/
    String ROLE_ADMIN                 = "$firm_admin";
    /** Authorization for firm sub-administrator*/
    String ROLE_SUBADMIN              = "$sub_admin";
    /** Authorization for group user*/
    String ROLE_USER                  = "$firm_user";
    /** Authorization for community*/
    String ROLE_COMMUNITY             = "$community";
    /** Authorization for firm signature*/
    String ROLE_FIRMSIGN              = "$firm_sign";
    /**Authorization for Dataform administrator*/
    String ROLE_DSSADMIN              = "$subfirm_dss";
    /**Authorization for Dataform data*/
    String ROLE_DSSDATA               = "$firm_dssdata";
    /** DataSecurity*/
    String DATASECURITY               = DataSecurity.class.getName();
    
    /**The subject was referred from social login information*/
    String SOCIAL_SUBJECT             = "socialSubject";
    /** social login type */
    String SOCIAL_TYPE                = "socialType";
    /** firmPrefix for refer*/
    String SOCIAL_ORGID               = "socialOrgid";
    /** expired for social login*/
    String SOCIAL_EXPIRED             = "socialExpired";
    /** Variable for window view*/
    String WINDOW_VIEW                = "windowview";
    /** Redirect URL*/
    String REDIRECT_URL               = "redirectURL";
    /** Redirect parameters*/
    String REDIRECT_PARAM             = "redirectParam";
    /** retains the email template for cloud manager */
    String TEMPLATE_PREFIX            = "CLOUD-MNGM";
    /** Map key*/
    String MAPREDUCE_KEYMAP           = "mapkey";    
    /** Map type*/
    String MAPREDUCE_KEYTYPE          = "maptype";    
    /** WebDAV prefix*/
    String WEBDAV_PREFIX              = "webdav";    
    /** parameter for search for synched service*/
    String DISCOVERY_SYNCH_PARAM      = "synchKey";
    /** Service using for find out the synced data*/
    String DISCOVERY_SYNCH_SERVICE    = "synchkeyservice";
    /** data keys for converge services*/
    String CONVERGE_MAPREDUCE_PARAM   = "mapreduce";
    /** mapreduce key*/
    String CONVERGE_MAP_KEYVALUE      = "keyvalue";
    /** Constraint map-list from converge*/
    String CONVERGE_MAP_LISTITEM      = "items";
    /** The missed field*/
    String CONVERGE_MISSED_FIELD      = "missedfield";
    /** The system is helping process the quotation request*/
    String QUOTATION_DEFAULT_USER     = "SYSTEM";
    /** constraints for file upload*/
    long BYTE2MGB = 1024l * 1024l;
    long BYTE2KBB = 1024l;
    /** Build-in template: system notification*/
    String SYSTEM_NOTIFY              = "SYSTEM-NOTIFY";
    /** System template for Unified Push Provider*/
    String UNIFIED_PUSH_PROVIDER      = "UNIFIED-PUSH-PROVIDER";
    /** Firm welcome message to new account*/
    String FIRM_WELCOME_USER          = "FIRM-WELCOME-USER";
    /** Reset email template*/
    String ACCOUNT_PASSWORD_RESET     = "ACCOUNT-PASSWORD-RESET";
    
    /**
     * Web Security filter, token parameter for converge services
     */
    String CONVERGE_TOKEN_PARAM       = "_token";
    
    /**
     * Logging for login system
     */
    String LOGIN_SYSTEM               = "LOGIN-SYSTEM";
    
    /**
     * Logging for logout system
     */
    String LOGOUT_SYSTEM              = "LOGOUT-SYSTEM";
    
    /**
     * Default forwarding page for user profile
     */
    String USERPROFILE_HOMEINDEX_FORWARD = "UserHomeIndexForward";
    
    /**
     * The model is using for PDF file converting
     */
    String PDF_CONVERTING = "CONVERTING";
}
