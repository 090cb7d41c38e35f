/*
 * Request bean carrying the three strings a device registration needs. It only holds them, with no
 * check that the secret matches the variant or that any field is non-null.
 */
package com.inet.xportal.unifiedpush.data;

/**
 * Device registration request: the variant, its secret and the device token.
 */
public class RegisterDTO {

    private String variantID;
    private String secret;
    private String deviceToken;

    public String getVariantID() {
        return variantID;
    }

    public void setVariantID(String variantID) {
        this.variantID = variantID;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
