/*
 * Fixed endpoints and identifiers for the mobile PKI signing service and the timestamp authority.
 * BCYToolkit takes VGCA_TSA_URL from this class, since the same-package Constants is the one it
 * resolves to, not the signature package's interface.
 */
package com.inet.xportal.protocol.signature.bcy;

public class Constants
{
    public static final String MSSP_ID = "http://hmssp.mobile-id.vn";

    /**
     * Each service port shares one host and port and differs only in the path after soap/services.
     */
    public static final String MSSP_SIGNATURE_URL = "https://mpki1.ca.gov.vn:18083/soap/services/MSS_SignaturePort";
    public static final String MSSP_STATUS_URL = "https://mpki1.ca.gov.vn:18083/soap/services/MSS_StatusQueryPort";
    public static final String MSSP_RECEIPT_URL = "https://mpki1.ca.gov.vn:18083/soap/services/MSS_ReceiptPort";
    public static final String MSSP_PROFILE_URL = "https://mpki1.ca.gov.vn:18083/soap/services/MSS_ProfileQueryPort";
    public static final String MSSP_REGISTRATION_URL = "https://mpki1.ca.gov.vn:18083/soap/services/MSS_RegistrationPort";
    public static final String MSSP_HANDSHAKE_URL = "http://nevermind";


    /**
     * Two signature profile URIs, one for digital signatures and one for authentication.
     */
    public static final String SIGNATURE_PROFILE_DIGITALSIGN = "http://mobile-id.vn/digitalSignature";
    public static final String SIGNATURE_PROFILE_AUTH = "http://mobile-id.vn/authentication";

    /**
     * TSA
     */
    public static final String VGCA_TSA_URL = "http://ca.gov.vn/tsa";


    /**
     * Signature URI
     */
    public static final String PKCS7 = "http://uri.etsi.org/TS102204/v1.1.2#PKCS7";
    /**
     * Signature format URIs; the PKCS1_PSS_ variants carry the hash algorithm in the path segment
     * before RSA.
     */
    public static final String PKCS1 = "http://uri.etsi.org/TS102204/v1.1.2#PKCS1";
    public static final String PKCS1_PSS = "http://uri.etsi.org/TS102204/v1.1.2#PKCS1_PSS";
    public static final String PKCS1_PSS_MD5 = "http://uri.etsi.org/TS102204/v1.1.2/sign/MD5/RSA#PKCS1_PSS";
    public static final String PKCS1_PSS_RIPEMD160 = "http://uri.etsi.org/TS102204/v1.1.2/sign/RIPEMD-160/RSA#PKCS1_PSS";
    public static final String PKCS1_PSS_SHA1 = "http://uri.etsi.org/TS102204/v1.1.2/sign/SHA-1/RSA#PKCS1_PSS";
    public static final String PKCS1_PSS_SHA224 = "http://uri.etsi.org/TS102204/v1.1.2/sign/SHA-224/RSA#PKCS1_PSS";
    public static final String PKCS1_PSS_SHA256 = "http://uri.etsi.org/TS102204/v1.1.2/sign/SHA-256/RSA#PKCS1_PSS";
    public static final String PKCS1_PSS_SHA384 = "http://uri.etsi.org/TS102204/v1.1.2/sign/SHA-384/RSA#PKCS1_PSS";
    public static final String PKCS1_PSS_SHA512 = "http://uri.etsi.org/TS102204/v1.1.2/sign/SHA-512/RSA#PKCS1_PSS";
}
