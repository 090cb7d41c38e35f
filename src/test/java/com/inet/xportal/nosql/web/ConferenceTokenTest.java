/*
 * Checks the conference override. After the platform starts, the conference scale factory resolves
 * to CConferenceScaleService, whose register call signs a token for a member of a started session;
 * the token is read back here with the same key through jjwt. The session must be added to
 * ConferenceSessionBO and the [conference] settings written before register is called. The After
 * hook puts back a bare [main] section so later tests don't see the app id and key. The last test
 * covers ConferenceSessionBO.authorized binding a peer jid to one member.
 */
package com.inet.xportal.nosql.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.bo.ConferenceSessionBO;
import com.inet.xportal.nosql.web.conference.CConferenceScaleService;
import com.inet.xportal.nosql.web.data.ConferenceMember;
import com.inet.xportal.nosql.web.model.ConferenceSession;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.conference.ConferenceScaleService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.cache.factory.OverrideFactory;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The conference override signs an HS256 token for a member of a running conference. */
public class ConferenceTokenTest {

    /**
     * Shared HMAC key used both to sign and to check; Keys.hmacShaKeyFor rejects keys shorter than
     * 256 bits, so its UTF-8 bytes must stay at 32 or more.
     */
    private static final String SECRET = "t004-conference-secret-of-32-bytes!!";

    @After
    public void plainSettings() throws Exception {
        PlatformTestSupport.settings("[main]");
    }

    @Test
    public void memberOfARunningConferenceGetsASignedToken() throws Exception {
        PlatformTestSupport.platform();
        assertTrue(OverrideFactory.INSTANCE.override(ConferenceScaleService.FIRM_CONFERENCE_SCALE) instanceof CConferenceScaleService);
        ConferenceSession session = new ConferenceSession();
        session.setConferenceID("t004room");
        session.setMembers(new ArrayList<>(Arrays.asList(new ConferenceMember("u1"))));
        // A start time one second in the past marks the session as begun by the time register
        // looks it up.
        session.setStarted(System.currentTimeMillis() - 1000);
        WebContext.INSTANCE.cache().getBean(ConferenceSessionBO.class).add(session);
        PlatformTestSupport.settings("[conference]", "app.id = t004app", "app.secret = " + SECRET);

        // The room claim below equals the part of the jid before the @, and iss equals the app.id
        // setting.
        String token = (String) new CConferenceScaleService().register("org1", "u1", "t004room@conference.example").getData();
        Claims claims = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(SECRET.getBytes(StandardCharsets.UTF_8))).build().parseClaimsJws(token).getBody();
        assertEquals("t004app", claims.get("iss"));
        assertEquals("t004room", claims.get("room"));
    }

    @Test
    public void tokenExpiresWhenItsSessionDoes() throws Exception {
        PlatformTestSupport.platform();
        // 30 × 60 × 1000 = 1,800,000 ms past now, used as the session's expiry.
        long expires = System.currentTimeMillis() + 30 * 60 * 1000L;
        ConferenceSession session = new ConferenceSession();
        session.setConferenceID("t004meeting");
        session.setMembers(new ArrayList<>(Arrays.asList(new ConferenceMember("u2"))));
        session.setStarted(System.currentTimeMillis() - 1000);
        session.setEnd2end(false);
        // The token's exp claim is expected to follow this session value rather than a fixed
        // lifetime.
        session.setExipred(expires);
        WebContext.INSTANCE.cache().getBean(ConferenceSessionBO.class).add(session);
        PlatformTestSupport.settings("[conference]", "app.id = t004app", "app.secret = " + SECRET);

        String token = (String) new CConferenceScaleService().register("org1", "u2", "t004meeting@conference.example").getData();
        Claims claims = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(SECRET.getBytes(StandardCharsets.UTF_8))).build().parseClaimsJws(token).getBody();
        // the token standard counts seconds
        assertEquals(expires / 1000, claims.getExpiration().getTime() / 1000);
    }

    @Test
    public void authorizeBindsOnlyOneRegisteredMemberToTheJid() throws Exception {
        PlatformTestSupport.platform();
        ConferenceSessionBO sessions = WebContext.INSTANCE.cache().getBean(ConferenceSessionBO.class);
        ConferenceSession session = new ConferenceSession();
        session.setConferenceID("t064room");
        session.setMembers(new ArrayList<>(Arrays.asList(new ConferenceMember("ann"), new ConferenceMember("bob"))));
        // Both members are given a registration time, so the count below checks that only one of
        // two registered members takes the jid.
        for (ConferenceMember member : session.getMembers()) {
            member.setTimereg(System.currentTimeMillis());
        }
        session.setStarted(System.currentTimeMillis() - 1000);
        // add answers the uuid the session is stored under, used below to reload it and see what
        // authorized wrote.
        String uuid = sessions.add(session);

        assertTrue(sessions.authorized("t064room", "call1", "ann@jid.example"));
        int bound = 0;
        // Counting over the reloaded members: after authorized, exactly one may carry ann's jid.
        for (ConferenceMember member : sessions.load(uuid).getMembers()) {
            bound += "ann@jid.example".equals(member.getPeerJid()) ? 1 : 0;
        }
        assertEquals(1, bound);
    }
}
