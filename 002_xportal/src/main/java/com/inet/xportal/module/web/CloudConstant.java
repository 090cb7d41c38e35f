/*
 * Holds string and int constants shared by cloud management code: role values, default group and
 * partner names, profile keys, service states, service and event keys, log, REST and map-reduce
 * keys, two daily limits and a folder name. Interface fields are implicitly public static final,
 * so these compile-time constants are inlined into each class that reads them, and changing a
 * value needs those classes recompiled.
 */
package com.inet.xportal.module.web;

/**
 * 各種定数リストです
 */
public interface CloudConstant {

	/**
	 * Every ROLE_ value starts with a dollar sign.
	 */
	String ROLE_CONTACTOR = "$community";

	String ROLE_DEPLOYER  = "$cloud_deployer";

	String ROLE_USER      = "$cloud_user";
	
	String ROLE_ADMIN     = "$cloud_admin";
	
	String ROLE_BILLING   = "$billing";

	String GLOBAL_DEFAULT_GROUP = "GLOBAL_DEFAULT_GROUP";

	String SUBADMIN_DEFAULT_GROUP = "SubFirm Rights";

	String USERFIRM_DEFAULT_GROUP = "UserFirm Rights";

	String PARTNER_ACL_NAME = "Partner permissions";

	String PARTNER_DEPR_NAME  = "Partner";

	String PARTNER_DEFAULT_NAME = "iNet Solutions";

	String MAIL_ALIAS_PROFILE = "mailAlias";
	
	String MAIL_PROFILE  = "mailAddress";

	String SERVICE_STATE_UNAVAILABLE = "unavailable";

	String SERVICE_STATE_RUNNING = "running";

	String TEMPLATE_PREFIX = "CLOUD-MNGM";
	
	String SMS_NOTIFY_PROVIDER = "SMS";

	String CMS_APPLICATION_PROFILE = "application.profile";

	String LOTUS_HOMEPAGE_SERVICE = "HomeIndex";
	
	String CLOUD_POLICY_SERVICE  = "CLOUD-POLICY-SERVICE";
	
	String CLOUD_GLOBAL_ROLE = "CLOUD-GLOBAL-ROLE";
	
	String CLOUD_OAUTH_SERVICE = "CLOUD-OAUTH-SERVICE";

	String CLOUD_FIRM_ATTRIBUTE = "CLOUD-FIRM-ATTRIBUTE";
	
	String CLOUD_MERCURY_NOT_REGISTERED = "MERCURY-IS-NOT-REGISTERED";
	
	/**
	 * Its value begins with the TEMPLATE_PREFIX text followed by a hyphen.
	 */
	String CLOUD_FIRM_ACTIVATION = "CLOUD-MNGM-ACTIVATED";

	String FIRM_CONTACT_ACTIVATION = "FIRM-CONTACT-ACTIVATED";

	String FIRM_DOMAIN_ACTIVATION = "FIRM-DOMAIN-PUBLISHED";

	String FIRM_KEY_ACTIVATION = "KEY-ACTIVATION-REQUEST";
	
	String SYSTEM_LOG_DESCRIPTION = "cloud-system-log-description";

	String SYSTEM_LOG_OBJECT = "cloud-system-object";
	
	String CLOUD_REST_FACILITY = "facility";
	
	String CLOUD_REST_PUBLISH  = "publish";
	
	String MAPREDUCE_KEYMAP = "mapkey";
	
	String MAPREDUCE_KEYTYPE = "maptype";
	
	int MAX_DAY_THREAD = 1000;
	
	int MAX_DAY_QUOTA  = 512000;
	
	String COMPANY_FOLDER  = "comapny";
}
