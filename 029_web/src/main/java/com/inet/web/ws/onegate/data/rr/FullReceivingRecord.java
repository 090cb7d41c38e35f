package com.inet.web.ws.onegate.data.rr;

/**
 * A receiving record with the procedure it was submitted for and the key its citizen looks it up with.
 */
public class FullReceivingRecord extends ReceivingRecord {

    private long adId;
    private String authKey;

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }
}
