/*
 * Exposes the push-service REST endpoints under /service. Every method except deviceKeys reads the
 * caller's principal from SecurityUtil, and some also read the alias or login session. Each one
 * then delegates to the injected PushCDIFactoryBO, so the resource keeps no state of its own. Path
 * segments and request bodies go through as received, apart from the web-device branch of
 * unregister and the empty-alias branch of groupOperator.
 */
package com.inet.xportal.unifiedpush.restapi;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.bo.PushCDIFactoryBO;
import com.inet.xportal.unifiedpush.data.FriendDTO;
import com.inet.xportal.unifiedpush.data.RegisterDTO;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.unifiedpush.model.GroupAddress;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.apache.shiro.util.CollectionUtils;

/**
 * All endpoints sit under /service, with access governed by the XPortalRESTfulRequest secure
 * setting "$community".
 */
@Path("/service")
@XPortalRESTfulRequest(secure = "$community")
public class UnifiedRestfulService extends RESTfulServiceMarker {

    @Inject
    private PushCDIFactoryBO utilBO;

    @POST
    @Path("/unregister/{device}/{deviceToken}")
    @Produces("application/json")
    public Installation unregister(@PathParam("device") String device, @PathParam("deviceToken") String deviceToken, String variantId) {
        // A "web" device (in any case) ignores the path token and the body, and unregisters with
        // empty token and variant strings.
        if ("web".equalsIgnoreCase(device)) {
            return this.utilBO.unregister(SecurityUtil.getPrincipal(), "", "");
        }
        // For every other device, the raw request body is taken as the variant id.
        return this.utilBO.unregister(SecurityUtil.getPrincipal(), deviceToken, variantId);
    }

    @POST
    @Path("/account/register")
    @Produces("application/json")
    public Installation register(RegisterDTO dto) {
        // Besides the DTO, the current caller's principal and alias are passed, both read from
        // SecurityUtil.
        return this.utilBO.register(SecurityUtil.getPrincipal(), dto, SecurityUtil.getAlias());
    }

    @POST
    @Path("/group/{address}")
    @Produces("application/json")
    public GroupAddress groupOperator(@PathParam("address") String address, List<String> alias) {
        // A null or empty alias body selects the two-argument groupOperator; otherwise the aliases
        // are passed along for that address.
        if (CollectionUtils.isEmpty(alias)) {
            return this.utilBO.groupOperator(SecurityUtil.getPrincipal(), address);
        }
        return this.utilBO.groupOperator(SecurityUtil.getPrincipal(), address, alias);
    }

    @GET
    @Path("/device/keys/{platform}")
    @Produces("application/json")
    public Variant deviceKeys(@PathParam("platform") String platform) {
        // The only endpoint that passes no caller identity; the lookup depends on the platform
        // path segment alone.
        return this.utilBO.deviceKeys(platform);
    }

    @GET
    @Path("/groups")
    @Produces("application/json")
    public SearchDTO<GroupAddress> group() {
        // Reuses the one-argument groupOperator overload to list the caller's groups.
        return this.utilBO.groupOperator(SecurityUtil.getPrincipal());
    }

    @GET
    @Path("/message/unread/{sender}")
    @Produces("application/json")
    public SearchDTO<AckMessageImpl> unreadMessage(@PathParam("sender") String sender) {
        return this.utilBO.unreadMessage(SecurityUtil.getPrincipal(), sender);
    }

    @GET
    @Path("/message/query/{sender}/{offset}/{limit}")
    @Produces("application/json")
    public SearchDTO<AckMessageImpl> queryMessage(@PathParam("sender") String sender, @PathParam("offset") int offset, @PathParam("limit") int limit) {
        // Offset and limit are bound from the path as ints, so a non-numeric segment fails JAX-RS
        // parameter conversion before this method runs.
        return this.utilBO.queryMessage(SecurityUtil.getPrincipal(), sender, offset, limit);
    }

    @POST
    @Path("/room")
    @Produces("application/json")
    public String createRoom(ConferenceGroup group) {
        return this.utilBO.createRoom(SecurityUtil.getPrincipal(), group);
    }

    @GET
    @Path("/room/{code}")
    @Produces("application/json")
    public ConferenceGroup loadRoom(@PathParam("code") String code) {
        return this.utilBO.loadRoom(SecurityUtil.getPrincipal(), code);
    }

    @GET
    @Path("/message/count")
    @Produces("application/json")
    public Map<String, Integer> unreadCount() {
        return this.utilBO.unreadCount(SecurityUtil.getPrincipal());
    }

    @POST
    @Path("/message/push")
    @Produces("application/json; charset=UTF-8")
    public String send(AckMessageImpl message) {
        // Also passes the caller's login session, which no other endpoint in this class uses.
        return this.utilBO.send(SecurityUtil.getPrincipal(), SecurityUtil.logginSession(), message);
    }

    @POST
    @Path("/mobile/update/devicetoken/{variantID}")
    @Produces("application/json")
    public String updateDeviceToken(@PathParam("variantID") String variantID, String deviceToken) {
        // The raw request body is the new device token; the variant comes from the path.
        return this.utilBO.updateDeviceToken(SecurityUtil.getPrincipal(), variantID, deviceToken);
    }

    @POST
    @Path("/mobile/verify/{variantID}")
    @Produces("application/json")
    public String verifyMobile(@PathParam("variantID") String variantID, String deviceToken) {
        return this.utilBO.verifyMobile(SecurityUtil.getPrincipal(), variantID, deviceToken);
    }

    @GET
    @Path("/mobile/logout")
    @Produces("application/json")
    public String logoutMobile() {
        return this.utilBO.logoutMobile(SecurityUtil.getPrincipal());
    }

    @GET
    @Path("/account/devices")
    @Produces("application/json")
    public SearchDTO<Installation> accountDevices() {
        return this.utilBO.accountDevices(SecurityUtil.getPrincipal());
    }

    @POST
    @Path("/update/profile")
    @Produces("application/json")
    public String updateProfile(String cellphone) {
        // The result of updateProfile is not returned; the endpoint answers "SUCCESS" whenever the
        // call does not throw.
        this.utilBO.updateProfile(SecurityUtil.getPrincipal(), SecurityUtil.getAlias(), cellphone);
        return "SUCCESS";
    }

    @GET
    @Path("/friends")
    @Produces("application/json")
    public SearchDTO<FriendDTO> queryFriends() {
        return this.utilBO.queryFriends(SecurityUtil.getPrincipal());
    }

    @GET
    @Path("/online")
    @Produces("application/json")
    public SearchDTO<TokenExpired> online() {
        return this.utilBO.online(SecurityUtil.getPrincipal());
    }
}
