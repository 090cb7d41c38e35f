/*
 * Result type of ReceivingRecordWebServiceClient.loadCitizen, which looks the citizen up by id
 * card number. It carries the same idCardNo and fullname pair as ReceivingRecord.
 */
package com.inet.web.ws.onegate.data.rr;

/**
 * A citizen known to a one-gate.
 */
public class Citizen {

    private String idCardNo;
    private String fullname;

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
}
