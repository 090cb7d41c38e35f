/*
 * Exposes the principal that WebsocketSecurityConfigurator stored at handshake time, returning an
 * empty string when none was set. The around-invoke hook only proceeds with the call.
 */
package com.inet.xportal.web.socket.security;

import com.inet.xportal.web.util.XParamUtils;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.websocket.Session;

public class WebsocketSecurityInterceptor {

    public static final String SESSION_PRINCIPAL = "websocket.security.principal";

    @AroundInvoke
    public Object intercept(InvocationContext ctx) throws Exception {
        return ctx.proceed();
    }

    public static String getPrincipal(Session session) {
        Object p = session.getUserProperties().get(SESSION_PRINCIPAL);
        return p == null ? "" : XParamUtils.getString(p);
    }
}
