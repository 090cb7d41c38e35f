/*
 * Reads calendar settings from cloud configuration. Values are stored under the
 * "cloud-calendar-config" key, and the base class is given the pair-value BO, that key and the
 * "cloud-calendar.properties" file name. Every getter goes through getConfig, which returns the
 * supplied default when a key is absent.
 */
package com.inet.xportal.calendar.bf;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@ApplicationContext(context = "CalConfig")
@Named("CalConfigBF")
@Default
@Singleton
public class CalConfigBF extends CloudConfigAbstraction {

    public static final String CLOUD_CALENDAR_KEY = "cloud-calendar-config";

    @Inject
    protected CalConfigBF(
            @ContentContext(context = "CloudPairValue") AbstractPairValueBO bo) {
        super(bo, CLOUD_CALENDAR_KEY, "cloud-calendar.properties");
    }

    public String getConfig(String key, String df) {
        return super.getProperty(CLOUD_CALENDAR_KEY, key, df);
    }

    public String getCalDomain() {
        // The default is the current full domain path from PageUtil; getCalRestDomain appends
        // "/restapi" to whichever value is returned here, so a configured domain D yields
        // D/restapi.
        return getConfig("calserver.domain", PageUtil.fullDomainPath(true));
    }

    public String getCalRestDomain() {
        return getCalDomain() + "/restapi";
    }

    public String getServer() {
        return getConfig("database.host", "127.0.0.1");
    }

    public int getPort() {
        // The port is stored as text and parsed by XParamUtils.getInteger, with 27017 given both
        // as the text default and as the fallback value.
        return XParamUtils.getInteger(getConfig("database.port", "27017"), 27017);
    }

    public String getUsername() {
        return getConfig("database.username", "");
    }

    public String getPassword() {
        return getConfig("database.password", "");
    }

    public String getDecryptPassword() {
        // getPassword returns the stored form; decryptData from the base class turns it into the
        // value used for the connection.
        return super.decryptData(getPassword());
    }
}
