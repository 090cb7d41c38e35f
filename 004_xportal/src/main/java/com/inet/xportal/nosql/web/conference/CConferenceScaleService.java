/*
 * Issues signed HS256 tokens for conference rooms and routes text commands about conference
 * sessions to the session business object. register builds a token only when the "conference" INI
 * section holds app.id and app.secret and sessionBO knows the session. In every other case, and
 * when signing throws, it falls back to super.register. command picks its action from params[0].
 * For join, left and endcall, a message returned by sessionBO is tagged with the VIDEO device type
 * and sent through the site profile proxy. Room ids are always passed through conferenceID first.
 */
package com.inet.xportal.nosql.web.conference;

import com.inet.xportal.nosql.web.bo.ConferenceSessionBO;
import com.inet.xportal.nosql.web.model.ConferenceSession;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.conference.ConferenceScaleService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.StringUtils;

@XPortalOverride(region = "firm-conference-scale")
public class CConferenceScaleService extends ConferenceScaleService {

    /**
     * Resolved once per instance from the web context cache and shared by register and command.
     */
    private final ConferenceSessionBO sessionBO = WebContext.INSTANCE.cache().getBean(ConferenceSessionBO.class);
    /**
     * Null when the loaded INI has no "conference" section; both public methods check for this
     * before doing anything.
     */
    private final Ini.Section secsion = ConfigureLoader.INSTANCE.ini().getSection("conference");

    private String conferenceID(String conference) {
        if(StringUtils.hasLength(conference)) {
            int index = conference.indexOf("@");
            return index > 0 ? conference.substring(0, index) : conference;
        }
        return conference;
    }

    @Override
    public WebDataService register(String id, String domain, String conference) {
        if (secsion != null && secsion.containsKey("app.id") && secsion.containsKey("app.secret")) {
            String appId = secsion.get("app.id").trim();
            String appSecret = secsion.get("app.secret").trim();
            // The lookup uses the stripped room id, and the token's room claim below uses the same
            // value. A null result means the session is unknown, and the method falls back to the
            // parent.
            ConferenceSession session = sessionBO.registered(id, domain, conferenceID(conference));
            if (session != null) {
                // Defaults for the subject and audience claims; non-empty app.sub or app.aud
                // entries override them after trimming.
                String sub = "conference.example";
                String aud = "jitsi";
                if (secsion.containsKey("app.sub")) {
                    sub = secsion.get("app.sub").trim();
                }
                if (secsion.containsKey("app.aud")) {
                    aud = secsion.get("app.aud").trim();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The session's own expiry, in milliseconds, is used only when it is positive and
                // the session is not end-to-end; otherwise the token lives one hour from now. The
                // exp claim is in seconds, so an expiry of 90000 ms becomes 90.
                if(session.getExipred() > 0 && !session.isEnd2end()) {
                    calendar.setTimeInMillis(session.getExipred());
                } else {
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                }
                try {
                    // Keys.hmacShaKeyFor rejects secrets shorter than 256 bits. That exception is
                    // caught below and leads to the parent fallback.
                    JwtBuilder jWtBuilder = Jwts.builder()
                            .setHeaderParam("alg", SignatureAlgorithm.HS256.getValue())
                            .setHeaderParam("typ", "JWT")
                            .claim("iss", appId)
                            .claim("room", conferenceID(conference))
                            .claim("sub", sub)
                            .claim("aud", aud)
                            .claim("exp", calendar.getTimeInMillis() / 1000L)
                            .signWith(Keys.hmacShaKeyFor(appSecret.getBytes(StandardCharsets.UTF_8)));
                    return new ObjectWebDataservice(jWtBuilder.compact());
                } catch (Throwable th) {
                    logger.warn("Authorized fail.", th);
                }
            }
        }
        return super.register(id, domain, conference);

    }

    /**
     * Expects params as [command, p1, p2, conference, optional extra], except startcall and
     * endcall, which take the conference from params[1]. Returns the BO result for registered,
     * authorize and startcall, and true for join, left and endcall only when a message was
     * produced and sent. An unknown command, a null section or null params gives false.
     */
    public final boolean command(final String[] params) {
        if (secsion != null && params != null) {
            if ("registered".equalsIgnoreCase(params[0])) {
                return sessionBO.authorized(conferenceID(params[3]), params[1], params[2]);
            } else if ("authorize".equalsIgnoreCase(params[0])) {
                return sessionBO.exists(conferenceID(params[3]), params[1], params[2]);
            } else if ("left".equalsIgnoreCase(params[0])) {
                // A missing fifth element is sent as an empty string; endcall does the same with
                // its optional third element.
                AckMessageImpl message = sessionBO.left(conferenceID(params[3]), params[1], params[2], params.length >= 5 ? params[4] : "");
                if (message != null) {
                    message.setDeviceTypes(new HashSet<String>(Arrays.asList("VIDEO")));
                    SiteProfileUtil.lotusProxy().messageSend(message);
                    return true;
                }
            } else if ("join".equalsIgnoreCase(params[0])) {
                AckMessageImpl message = sessionBO.join(conferenceID(params[3]), params[1], params[2]);
                if (message != null) {
                    message.setDeviceTypes(new HashSet<String>(Arrays.asList("VIDEO")));
                    SiteProfileUtil.lotusProxy().messageSend(message);
                    return true;
                }
            } else if ("startcall".equalsIgnoreCase(params[0])) {
                return sessionBO.startcall(conferenceID(params[1]));
            } else if ("endcall".equalsIgnoreCase(params[0])) {
                AckMessageImpl message = sessionBO.endcall(conferenceID(params[1]), params.length >= 3 ? params[2] : "");
                if (message != null) {
                    message.setDeviceTypes(new HashSet<String>(Arrays.asList("VIDEO")));
                    SiteProfileUtil.lotusProxy().messageSend(message);
                    return true;
                }
            }
        }
        return false;
    }
}
