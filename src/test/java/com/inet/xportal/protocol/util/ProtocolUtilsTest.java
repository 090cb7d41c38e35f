/*
 * Checks the helpers that turn messages into other forms. Push payloads are built for APNs and FCM
 * from an AckMessageImpl's message map. Query strings are parsed into maps, and a signed request
 * is matched against its hash. AckMessageImpl is also sent to JSON and read back. Each test calls
 * static helpers and inspects the strings or maps they return.
 */
package com.inet.xportal.protocol.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.protocol.MessageType;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Push payloads built for APNs and FCM (the push services themselves can't be had here, so the job is tested up to
 * the payload handed to them), the realtime wire message and the signed request helpers of the realtime channel.
 */
public class ProtocolUtilsTest {

    @Test
    public void pushPayloadsCarryTheBodyTheRenamedTitleAndCustomValues() throws Exception {
        AckMessageImpl ack = new AckMessageImpl();
        // The keys show the builders' mapping: "content" becomes the alert body, "__alert" becomes
        // the title, "badge" becomes the numeric badge in aps, and any other key such as "room" is
        // copied to the payload's top level.
        Map<String, String> message = new LinkedHashMap<>();
        message.put("content", "Meeting at 9");
        message.put("__alert", "Calendar");
        message.put("badge", "3");
        message.put("room", "A1");
        ack.setMessage(message);
        ack.setApplication("calendar");

        JSONObject apns = JSONObject.fromObject(NotifyUtils.apnMsgBuilder(ack));
        JSONObject alert = apns.getJSONObject("aps").getJSONObject("alert");
        assertEquals("Meeting at 9", alert.getString("body"));
        assertEquals("Calendar", alert.getString("title"));
        // The badge is given as the string "3" and must come back as the number 3.
        assertEquals(3, apns.getJSONObject("aps").getInt("badge"));
        assertEquals("A1", apns.getString("room"));
        assertEquals("calendar", apns.getString("application"));

        String fcm = NotifyUtils.fcmMsgBuilder(ack, "device-token");
        // FCM keeps "content" under its own name and carries "__alert" as "alert", with the device
        // token inside the payload.
        assertTrue(fcm, fcm.contains("device-token") && fcm.contains("\"content\":\"Meeting at 9\"") && fcm.contains("\"alert\":\"Calendar\""));

        ack.setMessage(new HashMap<String, String>());
        // An empty message map yields an empty string rather than a payload.
        assertEquals("", NotifyUtils.apnMsgBuilder(ack));
    }

    @Test
    public void signedRequestIsMatchedOnlyWithItsOwnHash() throws Exception {
        // The ticket is derived from the agent, the client address, the service value and the
        // origin. The URL then carries it as _md5hex, the service value as _service and the origin
        // as _original.
        String ticket = RequestSecuredUtil.requestEncryptBuilder("agent", "client-address", "1700000000", "portal.example");
        Map<String, Object> params = QueryStringParser.urlToMap("http://portal.example/ws?_service=1700000000&_md5hex=" + ticket
                + "&_original=portal.example&tag=a&tag=b");
        // a repeated parameter keeps all its values
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), params.get("tag"));
        // On a match, the helper returns the hash and the service value, in that order.
        assertArrayEquals(new String[] { ticket, "1700000000" }, RequestSecuredUtil.requestMatched(params, "client-address", "agent", ""));
        // another address or a missing hash does not match
        assertNull(RequestSecuredUtil.requestMatched(params, "other-address", "agent", ""));
        params.remove("_md5hex");
        assertNull(RequestSecuredUtil.requestMatched(params, "client-address", "agent", ""));
    }

    @Test
    public void aRepeatedParameterLeftEmptyKeepsTheValuesReadBeforeIt() throws Exception {
        // The trailing "tag=" adds nothing and does not replace the two values read before it.
        Map<String, Object> params = QueryStringParser.urlToMap("http://portal.example/ws?tag=a&tag=b&tag=");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), params.get("tag"));
    }

    @Test
    public void ackMessageCrossesTheWireAsJsonWithItsType() {
        AckMessageImpl ack = new AckMessageImpl("chat", "alice", "org-1");
        ack.setMessageType(MessageType.Type.GEO);
        ack.setAlias(new HashSet<>(Arrays.asList("bob")));
        ack.setMessage(Collections.singletonMap("lat", "10.7"));
        String wire = JsonUtil.toJson(ack);
        // The enum is written by its name, and fromJson turns that name back into
        // MessageType.Type.GEO.
        assertTrue(wire, wire.contains("\"messageType\":\"GEO\""));
        AckMessageImpl read = JsonUtil.fromJson(wire, AckMessageImpl.class);
        assertEquals(MessageType.Type.GEO, read.getMessageType());
        assertEquals("alice", read.getSender());
        assertEquals(Collections.singleton("bob"), read.getAlias());
        assertEquals("10.7", read.getMessage().get("lat"));
    }
}
