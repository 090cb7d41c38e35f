/*
 * Holds shared string constants as interface fields: two role identifiers and three option key
 * names.
 */
package com.inet.xportal.thesis;

/**
 * Class contant
 */
public interface AnalysisConstant {

    public String ROLE_ANALYTIC = "$user_analytic";

    public String ROLE_AIUSER = "$user_ai";

    /* Options */
    public String KAFKA_TOPIC = "topic";

    public String DATASOURCE = "datasource";

    public String TIMESTAMP = "timestamp";
}
