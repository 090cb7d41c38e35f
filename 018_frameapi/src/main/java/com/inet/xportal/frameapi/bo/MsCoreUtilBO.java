/*
 * Formats dates for records-core payloads and posts MsCorePackage objects as JSON to the records
 * core's submitInstance, updateInstance and deleteInstance functions. Each call appends the
 * function name to the configured base path and checks that the resulting URL is online; if that
 * check fails, the URL becomes empty. A failure while posting is logged as a warning and the
 * caller gets an empty string instead of an exception.
 */
package com.inet.xportal.frameapi.bo;

import com.inet.xportal.frameapi.MsCoreConstant;
import com.inet.xportal.frameapi.data.MsCorePackage;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.RestEasy3Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("MsCoreUtilBO")
public class MsCoreUtilBO {

    private final static Logger logger = LoggerFactory.getLogger(MsCoreUtilBO.class);

    public static String format(long time) {
        // Treats time as milliseconds since the epoch, and the empty pattern selects DATE_FORMAT.
        return format(new Date(time), "");
    }

    public static String format(Date value) {
        return format(value, "");
    }

    public static String format(Date value, String pattern) {
        // A null date gives null rather than an exception.
        if (value == null) {
            return null;
        }
        if (!StringUtils.hasLength(pattern)) {
            pattern = MsCoreConstant.DATE_FORMAT;
        }
        // Builds a new SimpleDateFormat on each call, because that class is not thread-safe and
        // this method is static.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String result = sdf.format(value);
        logger.debug("format {}: {}", value, result);
        return result;
    }

    /**
     * The records core named by "mscore.service.url" in the gateway's settings, else the fixed host.
     */
    private static String msCorePath() {
        Map<String, String> settings = PairValueManager.INSTANCE.reference().getItem("cloud-expressway-config");
        if (settings != null && StringUtils.hasLength(settings.get("mscore.service.url"))) {
            return settings.get("mscore.service.url");
        }
        return "http://records.example/core/";
    }

    private static String msCoreFunction(String function) {
        try {
            // The parts are joined with no separator, so the configured base URL must end with "/"
            // for the function name to form its own path segment, as the default does.
            String path = msCorePath() + function;
            if (NetworkUtil.online(path)) {
                return path;
            } else {
                logger.debug("MsCore service {} isn't found!", path);
            }
        } catch (Throwable e) {
            // unreachable service falls back to an empty path
        }
        // An empty string tells callers that the function path was unreachable or could not be
        // built.
        return "";
    }

    public String submitInstance(MsCorePackage pkg) throws WebOSBOException {
        try {
            String value = RestEasy3Util.postJson(msCoreFunction("submitInstance"), pkg);
            logger.debug("Value: {}", value);
            return value;
        } catch (Throwable e) {
            logger.warn("submitInstance fail! {}", e);
        }
        return "";
    }

    public String updateInstance(MsCorePackage pkg) {
        try {
            String value = RestEasy3Util.postJson(msCoreFunction("updateInstance"), pkg);
            logger.debug("Value: {}", value);
            return value;
        } catch (Throwable e) {
            logger.warn("updateInstance fail! {}", e);
        }
        return "";
    }

    public String deleteInstance(MsCorePackage pkg) {
        try {
            String value = RestEasy3Util.postJson(msCoreFunction("deleteInstance"), pkg);
            logger.debug("Value: {}", value);
            return value;
        } catch (Throwable e) {
            logger.warn("deleteInstance fail! {}", e);
        }
        return "";
    }

}
