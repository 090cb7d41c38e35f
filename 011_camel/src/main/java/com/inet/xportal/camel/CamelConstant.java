/*
 * String keys shared across the camel module: header names, role and application identifiers,
 * result codes, and type tags for rules and knobsticks. CamelUtilBO.cryptSubmit uses CRYPTO_SALT,
 * CRYPTO_IV and ORGANIZATION_ID as request header names when it uploads an encrypted package.
 */
package com.inet.xportal.camel;

public interface CamelConstant
{
   public static final String PACKAGE_TRANSFER_FACTORY  = "PACKAGE-TRANSFER-FACTORY";
   
   public static final String PACKAGE_HEADER_ID  = "PACKAGE-HEADER-ID";
   
   public static final String ORGANIZATION_ID  = "ORGANIZATION-ID";
   
   public static final String CRYPTO_SALT  = "CRYPTO-SALT";
   
   public static final String CRYPTO_IV  = "CRYPTO-IV";
   
   public static final String ROLE_BRIDGE  = "$bridge";
   
   /**
    * This value and STATUS_TRANSFER_APPLICATION are the same string, so code that compares on
    * either one cannot tell them apart.
    */
   public static final String DOCUMENT_TRANSFER_APPLICATION = "IDESK-CAMEL-FACTORY";
   
   public static final String STATUS_TRANSFER_APPLICATION   = "IDESK-CAMEL-FACTORY";
   
   public static final String SUCESS_CODE                   = "SUCCESS";
   
   public static final String FAIL_CODE                     = "FAIL";
   
   public static final String TYPE_RULE_SEND = "RULE_SEND";
   
   public static final String TYPE_RULE_RECEIVE = "RULE_RECEIVE";
   
   public static final String TYPE_RULE_REGISTER = "RULE_REGISTER";
   
   public static final String TYPE_KNOBSTICK_EDOC = "edoc";
   
   public static final String TYPE_KNOBSTICK_STATUS = "status";
   
}
