/*
 * Exercises FrontEndpoint's open, message and close handlers with Session proxies built by
 * java.lang.reflect.Proxy instead of a WebSocket container. It reads SocketManager.INSTANCE to see
 * which clients were kept. The mode is switched per test through PlatformTestSupport.settings on
 * the [main] section and reset to an empty section in finally, so socket or cluster-master mode
 * does not leak into the next test. Each fake session records what is sent to it in a list and a
 * close call in a flag.
 */
package com.inet.xportal.web.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.SocketManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.socket.security.WebsocketSecurityInterceptor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The WebSocket endpoint: without socket or cluster-master mode a client is not kept; in socket mode a message goes to the addressed user. */
public class FrontEndpointTest {

    @Test
    public void sessionIsClosedWhenNoSocketModeIsSet() {
        PlatformTestSupport.platform();
        // Precondition: the default settings enable neither mode; otherwise the closing checks
        // below would prove nothing.
        assertFalse(ConfigureLoader.INSTANCE.socket() || ConfigureLoader.INSTANCE.clusterMaster());
        final AtomicBoolean closed = new AtomicBoolean();
        // Minimal session: only close is recorded and getId gives t037; every other method returns
        // null, including getUserProperties.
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
        // A message on the session that was not kept closes it again and registers nothing under
        // the CLUSTER: key.
        endpoint.onMessage(session, "{\"t037\":1}");
        assertTrue(closed.get());
        assertFalse(SocketManager.INSTANCE.socket().contains("CLUSTER:t037"));
    }

    /** A client's session: its signed-in user (as the handshake puts it) and what is sent to it. */
    private static Session client(String user, final List<Object> sent, final AtomicBoolean closed) {
        final Map<String, Object> properties = new HashMap<>();
        properties.put(WebsocketSecurityInterceptor.SESSION_PRINCIPAL, user);
        // Any send method stores its first argument, so both text and object sends land in the
        // list.
        final RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(Session.class.getClassLoader(),
                new Class<?>[] { RemoteEndpoint.Basic.class }, (proxy, method, args) -> {
                    if (method.getName().startsWith("send")) {
                        sent.add(args[0]);
                    }
                    return null;
                });
        return (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getUserProperties": return properties;
                    case "getBasicRemote": return remote;
                    // getId returns the user name, so the ids of two clients differ.
                    case "getId": return user;
                    case "close": closed.set(true); return null;
                    // equals and hashCode work by identity so the session can serve as a map key
                    // or set member; a null returned for them would throw on unboxing.
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return null;
                    }
                });
    }

    private static void settings(String main) {
        PlatformTestSupport.settings("[main]", main);
    }

    @Test
    public void socketModeDeliversAMessageToTheAddressedUser() {
        PlatformTestSupport.platform();
        // Socket mode is switched on only for this test; the finally block writes an empty [main]
        // back.
        settings("socket = true\n");
        try {
            List<Object> toBob = new ArrayList<>();
            AtomicBoolean closed = new AtomicBoolean();
            Session alice = client("t037alice", new ArrayList<>(), closed);
            Session bob = client("t037bob", toBob, closed);
            FrontEndpoint endpoint = new FrontEndpoint();
            endpoint.onOpen(alice);
            endpoint.onOpen(bob);
            assertTrue(SocketManager.INSTANCE.socket().contains("t037bob"));

            // The incoming JSON names the receiver under address; bob gets a new JSON with sender
            // taken from alice's signed-in user and the body under message.content.
            endpoint.onMessage(alice, "{\"address\":\"t037bob\",\"body\":\"hello bob\"}");
            assertEquals(1, toBob.size());
            JSONObject message = JSONObject.fromObject(toBob.get(0));
            assertEquals("t037alice", message.getString("sender"));
            assertEquals("hello bob", message.getJSONObject("message").getString("content"));

            // a client without a signed-in user is not kept
            endpoint.onOpen(client("", new ArrayList<>(), closed));
            assertTrue(closed.get());
            // After close, bob's item in the socket cache holds no sessions.
            endpoint.onClose(bob, null);
            assertTrue(SocketManager.INSTANCE.socket().getItem("t037bob").isEmpty());
        } finally {
            settings("");
        }
    }

    @Test
    public void clusterMasterRelaysANodesMessageToTheOtherNodesOnly() {
        PlatformTestSupport.platform();
        settings("cluster.master = true\n");
        try {
            List<Object> toFirst = new ArrayList<>();
            List<Object> toSecond = new ArrayList<>();
            AtomicBoolean closed = new AtomicBoolean();
            Session first = client("t037node1", toFirst, closed);
            Session second = client("t037node2", toSecond, closed);
            FrontEndpoint endpoint = new FrontEndpoint();
            endpoint.onOpen(first);
            endpoint.onOpen(second);

            String message = "{\"sender\":\"t037alice\",\"alias\":[\"t037carol\"]}";
            // what onMessage returns the container sends back to the sending node
            assertNull(endpoint.onMessage(first, message));
            // The second node gets exactly the text the first one sent, and the first node gets
            // nothing, so the master does not echo back to the node it came from.
            assertEquals(Arrays.asList(message), toSecond);
            assertTrue(toFirst.isEmpty());
            // Both sessions are closed so that neither stays in SocketManager for later tests.
            endpoint.onClose(first, null);
            endpoint.onClose(second, null);
        } finally {
            settings("");
        }
    }
}
