package com.inet.web.ws.onegate.data.rr;

/**
 * A receiving record as it goes through the one-gate.
 */
public class ReceivingRecordFlow {

    private FullReceivingRecord receivingRecord;

    public FullReceivingRecord getReceivingRecord() {
        return receivingRecord;
    }

    public void setReceivingRecord(FullReceivingRecord receivingRecord) {
        this.receivingRecord = receivingRecord;
    }
}
