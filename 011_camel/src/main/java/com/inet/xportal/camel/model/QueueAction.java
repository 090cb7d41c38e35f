package com.inet.xportal.camel.model;

/**
 * <p>
 * (QueueAction)</p>
 * Queue action for dynamic subscription queue.
 *
 */
public class QueueAction {

    private String uuid;// nhan dang queue

    private String profileID;// nhan dang profile (firm)

    private String packageID;// nhan dang goi giao dich

    private String bridgeCenter;// Uri xem ket qua
    private String transferFactory; // service this action need to do;
    /**
     * Epoch milliseconds. It is set when the action is created and changes only through
     * setLastUpdate.
     */
    private long lastUpdate;

    public QueueAction() {
        lastUpdate = System.currentTimeMillis();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getPackageID() {
        return packageID;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public String getBridgeCenter() {
        return bridgeCenter;
    }

    public void setBridgeCenter(String bridgeCenter) {
        this.bridgeCenter = bridgeCenter;
    }

    public String getTransferFactory() {
        return transferFactory;
    }

    public void setTransferFactory(String transferFactory) {
        this.transferFactory = transferFactory;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
