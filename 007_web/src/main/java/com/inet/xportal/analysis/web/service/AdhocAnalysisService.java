/*
 * Consumes ad hoc analysis messages and records one page hit for each matching ad hoc definition.
 * The request URI is split into module parts and matched against ad hoc rules. Only after a match
 * does it resolve the GeoIP location and parse the user agent into browser and platform labels.
 * Any missing piece along the way ends delivery silently without recording anything.
 */
package com.inet.xportal.analysis.web.service;

import com.inet.xportal.analysis.web.bo.PageAdhocBO;
import com.inet.xportal.analysis.web.bo.PageStatiticsBO;
import com.inet.xportal.analysis.web.utils.RequestUtils;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.AdhocAnalysisMessage;
import com.maxmind.geoip.Location;
import com.maxmind.geoip.LookupService;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import nl.bitwalker.useragentutils.UserAgent;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("AdhocAnalysisProvider")
@XPortalEvent(clazz = AdhocAnalysisMessage.class)
public class AdhocAnalysisService implements EventProvider<AdhocAnalysisMessage> {
    private final Logger logger = LoggerFactory.getLogger(AdhocAnalysisService.class);

    @Inject
    private PageStatiticsBO pageBO;

    @Inject
    private PageAdhocBO adhocBO;

    @Override
    public void delivery(AdhocAnalysisMessage message) {
        // Without a user agent string there is nothing to classify, so the message is skipped.
        if (message == null || !StringUtils.hasLength(message.getUserAgent())) {
            return;
        }
        // The first two parts of this array become the module arguments of each increment below.
        String[] module = RequestUtils.getModule(message.getUri());
        if (module == null) {
            return;
        }
        // The secured value takes priority over the query string; if both are empty, matching runs
        // against an empty parameter string.
        String uriParam = "";
        if (StringUtils.hasLength(message.getSecuredValue())) {
            uriParam = message.getSecuredValue();
        } else if (StringUtils.hasLength(message.getQueryString())) {
            uriParam = message.getQueryString();
        }
        List<String> ids = adhocBO.adhocMatched(message.getUri(), uriParam);
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }

        // With no lookup service there can be no location, so nothing is recorded.
        LookupService service = ServiceLocation.INSTANCE.factory().getService();
        if (service == null) {
            return;
        }
        UserAgent ua = UserAgent.parseUserAgentString(message.getUserAgent());
        if (message == null || ua == null) {
            return;
        }
        Location l = service.getLocation(message.getRemoteAddress());
        if (l == null) {
            // Fallback to the location of the local address
            l = service.getLocation(ServiceLocation.INSTANCE.factory().getLocalAddress());
        }
        // The major version is appended only when the name does not already contain it: a name Foo
        // with version 5 becomes Foo 5, while Foo 5 stays unchanged.
        String browser = "unknown";
        if (ua.getBrowser() != null) {
            browser = ua.getBrowser().getName();
            if (ua.getBrowserVersion() != null) {
                String v = ua.getBrowserVersion().getMajorVersion();
                if (browser.indexOf(v) < 0) {
                    browser = browser + " " + v;
                }
            }
        }
        // Falls back to unknown when the operating system or its name is missing.
        String platform = "unknown";
        if (ua.getOperatingSystem() != null && StringUtils.hasLength(ua.getOperatingSystem().getName())) {
            platform = ua.getOperatingSystem().getName();
        }
        logger.debug("page :{} ", message.getUri());
        // Each matched id gets its own increment of 1. If even the local-address lookup found
        // nothing, country and city are passed as null.
        for (String id : ids) {
            pageBO.inc(module[0], module[1], message.getUri(), id, browser, platform,
                    l == null ? null : l.countryCode, l == null ? null : l.city,
                    message.getLoginUser(), message.getRequesTime(), 1);
        }
    }

}
