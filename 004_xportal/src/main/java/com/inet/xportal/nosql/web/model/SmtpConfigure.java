package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.data.SmtpFactoryDTO;

/**
 * SMTP settings of a mail account as stored.
 */
public class SmtpConfigure extends SmtpFactoryDTO {
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }
}
