/*
 * Holds one restriction entry as four strings: a policy, the attribute it covers, and the value
 * set for the firm beside the value set for the user. All start null and are set separately
 * through the setters, so nothing here checks that they fit together or that either value is
 * present.
 */
package com.inet.xportal.module.web.data;

public class RestrictPairValue {

    private String policy;
    private String attribute;
    private String firmValue;
    private String userValue;
    
    public String getPolicy() {
        return policy;
    }
    
    public void setPolicy(String policy) {
        this.policy = policy;
    }
    
    public String getAttribute() {
        return attribute;
    }
    
    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getFirmValue() {
        return firmValue;
    }

    public void setFirmValue(String firmValue) {
        this.firmValue = firmValue;
    }

    public String getUserValue() {
        return userValue;
    }

    public void setUserValue(String userValue) {
        this.userValue = userValue;
    }
}
