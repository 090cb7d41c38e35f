/*
 * Fetches Open Graph metadata for the page at the "url" parameter and returns its properties for
 * the opengraph/fetch request. The URL must first pass isPublicWebUrl, which demands http or https
 * and a host whose resolved addresses are all public. A rejected URL, a missing URL and any
 * failure while building the graph all yield the same empty MetaElement array, so the caller
 * cannot tell them apart.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.common.opengraph.MetaElement;
import com.inet.xportal.common.opengraph.OpenGraph;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.net.InetAddress;
import java.net.URI;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The open graph common service. Fetch all of the metadata of open graph for
 * the site marked，It will dump all of the meta information and return.
 */
@Named("opengraphfetch") //contract-name
@XPortalDataService(description = "Open Graph service")
@XPortalPageRequest(uri = "opengraph/fetch", inherit = true, result = "json-xstream")
public class OpenGraphDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(OpenGraphDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> original) throws WebOSBOException {
        String url = XParamUtils.getString("url", original);
        if (StringUtils.hasLength(url)) {
            logger.debug("Parsing {} url", url);
            // The check resolves the host before any fetch, so private or local targets are
            // refused without contacting them.
            if (!isPublicWebUrl(url)) {
                logger.warn("Fail to get {} site", url);
                return new ObjectWebDataservice(new MetaElement[0]);
            }
            // Any Throwable from building the graph or reading its properties is logged as a
            // warning and falls through to the empty result.
            try {
                OpenGraph graph = new OpenGraph(url);
                if (graph != null) {
                    return new ObjectWebDataservice(graph.getProperties());
                }
            } catch (Throwable th) {
                logger.warn("Fail to get {} site", url, th);
            }
        }
        return new ObjectWebDataservice(new MetaElement[0]);
    }

    /**
     * Returns true only for an http or https URL with a non-empty host whose every resolved
     * address is public. One private address among several is enough to reject.
     */
    private static boolean isPublicWebUrl(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return false;
            }
            String host = uri.getHost();
            if (host == null || host.isEmpty()) {
                return false;
            }
            for (InetAddress addr : InetAddress.getAllByName(host)) {
                if (addr.isAnyLocalAddress() || addr.isLoopbackAddress() || addr.isLinkLocalAddress()
                        || addr.isSiteLocalAddress() || addr.isMulticastAddress()) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
