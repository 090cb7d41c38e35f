/*
 * Plain data holder for one briefcase entry. It holds the owning firm's ID and name, the request
 * and additional IDs, an MsCore ID and a package payload. It also holds a long and a result string
 * for each of submit, update and delete. There is no behavior beyond getters and setters, and no
 * field is validated; the only defaults are the three longs starting at zero.
 */
package com.inet.xportal.frameapi.model;

import com.inet.xportal.frameapi.data.MsCorePackage;

public class MsCoreBriefcase {
    
    /**
     * Record key for the entry, kept separate from firmID, requestID and msCoreID.
     */
    private String uuid;
    
    private String firmID;
    private String firmName;
    private String requestID;
    private String additionalID;
    private String msCoreID;
    
    /**
     * Null by default; getPkgData returns the same reference that was set, not a copy.
     */
    private MsCorePackage pkgData;
    
    /**
     * Zero until set. Each of submit, updated and deleted is paired with the result string that
     * follows it, so an untouched entry shows zero with a null result in all three pairs.
     */
    private long submit = 0l;
    private String submitResult;
    
    private long updated = 0l;
    private String updateResult;
    
    private long deleted = 0l;
    private String deletedResult;
    
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public String getFirmID() {
        return firmID;
    }
    public void setFirmID(String firmID) {
        this.firmID = firmID;
    }
    public String getFirmName() {
        return firmName;
    }
    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }
    public String getRequestID() {
        return requestID;
    }
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }
    public String getAdditionalID() {
        return additionalID;
    }
    public void setAdditionalID(String additionalID) {
        this.additionalID = additionalID;
    }
    public String getMsCoreID() {
        return msCoreID;
    }
    public void setMsCoreID(String msCoreID) {
        this.msCoreID = msCoreID;
    }
    public MsCorePackage getPkgData() {
        return pkgData;
    }
    public void setPkgData(MsCorePackage pkgData) {
        this.pkgData = pkgData;
    }
    public long getSubmit() {
        return submit;
    }
    public void setSubmit(long submit) {
        this.submit = submit;
    }
    public String getSubmitResult() {
        return submitResult;
    }
    public void setSubmitResult(String submitResult) {
        this.submitResult = submitResult;
    }
    public long getUpdated() {
        return updated;
    }
    public void setUpdated(long updated) {
        this.updated = updated;
    }
    public String getUpdateResult() {
        return updateResult;
    }
    public void setUpdateResult(String updateResult) {
        this.updateResult = updateResult;
    }
    public long getDeleted() {
        return deleted;
    }
    public void setDeleted(long deleted) {
        this.deleted = deleted;
    }
    public String getDeletedResult() {
        return deletedResult;
    }
    public void setDeletedResult(String deletedResult) {
        this.deletedResult = deletedResult;
    }
    
}
