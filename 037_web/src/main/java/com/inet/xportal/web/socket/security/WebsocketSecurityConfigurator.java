/*
 * Authenticates a websocket handshake against a ticket and, on success, stores the returned user
 * info under SESSION_PRINCIPAL in the endpoint config's user properties. The ticket comes from the
 * query string, which may be decrypted first. It must match the remote address and user agent
 * recorded on the HTTP session's device. Broadcast-service tickets are checked in the local
 * TicketManager, and others by posting to the service URL.
 */
package com.inet.xportal.web.socket.security;

import com.inet.xportal.protocol.util.RequestSecuredUtil;
import com.inet.xportal.web.cache.TicketManager;
import com.inet.xportal.web.data.Browser;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.QueryStringParser;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticated and protect against Cross-Site Request Forgery/session hijack
 * attacks is done when the WebSocket connection is opened, as the HTTP session
 * is still active.
 *
 */
public class WebsocketSecurityConfigurator extends ServerEndpointConfig.Configurator {

    private final Logger logger = LoggerFactory.getLogger(WebsocketSecurityConfigurator.class);

    @Override
    public void modifyHandshake(ServerEndpointConfig sec, HandshakeRequest request, HandshakeResponse response) {
        // Cleared first so that a handshake failing any later check leaves behind no principal
        // from an earlier one.
        sec.getUserProperties().remove(WebsocketSecurityInterceptor.SESSION_PRINCIPAL);
        HttpSession session = (HttpSession) request.getHttpSession();
        if (session != null) {
            // Without an HTTP session or the "__device" attribute there is nothing to match the
            // request against, so no principal is set.
            final Browser device = (Browser) session.getAttribute("__device");
            final String queryText = request.getQueryString();
            logger.debug("modifyHandshake {}", queryText);
            if (device != null && StringUtils.hasLength(queryText)) {
                Map<String, Object> queryParam = QueryStringParser.queryToMap(queryText);
                if (HttpRequestUtil.secureQueryString(queryParam)) {
                    String secure = HttpRequestUtil.getSecuredValue(queryParam);
                    if (StringUtils.hasLength(secure)) {
                        // When the query is marked secure, the decrypted secured value replaces
                        // the parsed parameters wholesale. If that value is empty, the plain
                        // parameters are kept.
                        queryParam = QueryStringParser.queryToMap(TrippleDesManager.INSTANCE.secure().decrypt(null, secure));
                    }
                }
                // A null result means the parameters did not match this device's address and user
                // agent; otherwise element 0 is the ticket used below.
                String[] tsInfo = RequestSecuredUtil.requestMatched(queryParam, device.getRemoteAddr(), device.getUserAgent(), "");
                logger.debug("Request is nested from authenticated once {}.", tsInfo);
                if (tsInfo != null) {
                    String ticketUrl = XParamUtils.getString("_service", queryParam);
                    logger.debug("ticketUrl {} ", ticketUrl);
                    if (ticketUrl.startsWith(ConfigureLoader.INSTANCE.serviceContext().broadcast())) {
                        // A local ticket is removed once read, so each one authorizes a single
                        // handshake.
                        if (TicketManager.INSTANCE.ticket().contains(tsInfo[0])) {
                            String info = TicketManager.INSTANCE.ticket().getItem(tsInfo[0]);
                            TicketManager.INSTANCE.ticket().removeItem(tsInfo[0]);
                            logger.debug("Ticket {} is verified.", info);
                            sec.getUserProperties().put(WebsocketSecurityInterceptor.SESSION_PRINCIPAL, info);
                        }
                    } else {
                        // Other services verify the ticket remotely, and an empty response leaves
                        // the handshake unauthenticated.
                        String userInfo = RestEasy3Util.postJson(ticketUrl + "?ticket=" + tsInfo[0]);
                        logger.debug("Ticket {} is verified.", userInfo);
                        if (StringUtils.hasLength(userInfo)) {
                            sec.getUserProperties().put(WebsocketSecurityInterceptor.SESSION_PRINCIPAL, userInfo);
                        }
                    }
                }
            }
        }
    }

}
