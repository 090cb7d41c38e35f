package com.inet.xportal.protocol.signature.bcy;

import java.util.UUID;

/**
 * A Mobile-ID signing session of one phone: the time it was started (kept as "timeout", see
 * ApTransactionManager.getAppTx) and the certificate found for the phone.
 */
public class ApTransaction {
    private long timeout;
    private String cert;

    /**
     * A new transaction id for each request sent in this session.
     */
    public String txId() {
        return "TX" + UUID.randomUUID().toString().replace("-", "");
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
}
