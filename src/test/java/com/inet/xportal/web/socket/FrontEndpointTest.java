package com.inet.xportal.web.socket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.SocketManager;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.websocket.Session;

import org.junit.Test;

/** The WebSocket endpoint without socket or cluster-master mode in the settings: a client is not kept. */
public class FrontEndpointTest {

    @Test
    public void sessionIsClosedWhenNoSocketModeIsSet() {
        PlatformTestSupport.platform();
        assertFalse(ConfigureLoader.INSTANCE.socket() || ConfigureLoader.INSTANCE.clusterMaster());
        final AtomicBoolean closed = new AtomicBoolean();
        Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
                (proxy, method, args) -> {
                    if ("close".equals(method.getName())) {
                        closed.set(true);
                    }
                    return "getId".equals(method.getName()) ? "t037" : null;
                });
        FrontEndpoint endpoint = new FrontEndpoint();
        endpoint.onOpen(session);
        assertTrue(closed.get());
        closed.set(false);
        endpoint.onMessage(session, "{\"t037\":1}");
        assertTrue(closed.get());
        assertFalse(SocketManager.INSTANCE.socket().contains("CLUSTER:t037"));
    }
}
