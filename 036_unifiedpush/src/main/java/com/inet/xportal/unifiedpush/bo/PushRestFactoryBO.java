/*
 * REST implementation of PushFactory. Each method creates a new PushRestOperatorService for the
 * given account, builds the endpoint with serviceBuilder and issues one GET or POST. It then
 * converts the response text with JSONObject, JSONUtil or SearchDTOUtil, or returns the text as
 * is. No state is kept between calls. Every method catches Throwable, logs it and rethrows it
 * wrapped in WebOSBOException, so callers see only that exception type.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.unifiedpush.api.PushRestOperatorService;
import com.inet.xportal.unifiedpush.data.FriendDTO;
import com.inet.xportal.unifiedpush.data.RegisterDTO;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.unifiedpush.model.GroupAddress;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.util.JSONUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("PushRestFactoryBO")
public class PushRestFactoryBO implements PushFactory {

    private static final Logger logger = LoggerFactory.getLogger(PushRestFactoryBO.class);

    /**
     * A fresh service per call keeps the account binding local to that call. A null or empty
     * account falls back to the superclass's authorized user, as happens in deviceKeys, which
     * passes null.
     */
    private PushRestOperatorService getContext(String account) {
        return new PushRestOperatorService(account);
    }

    @Override
    public Variant deviceKeys(String platform) {

        // The Variant is created before the request, so the early return and a partial response
        // both give an object rather than null.
        Variant variant = new Variant();
        try {
            PushRestOperatorService iPushGateway = getContext(null);

            // String concatenation turns a null platform into the path segment "null".
            final String endpoint = iPushGateway.serviceBuilder("device/keys/" + platform);

            logger.debug("Execute {} service", endpoint);

            if (!StringUtils.hasLength(endpoint)) {
                return variant;
            }

            // Sent as a GET under the superclass's authorized user, since the service was built
            // with a null account.
            String data = iPushGateway.getRestfull(endpoint);

            // The response carries the variant secret, so its content is not logged
            logger.debug("Value received from {}", endpoint);

            // Text that is not a JSON object makes fromObject throw, and the catch turns that into
            // WebOSBOException.
            JSONObject result = JSONObject.fromObject(data);

            // Each field is copied only when present. Example: a response {"name":"n","type":"t"}
            // yields a Variant with name and type set, while variantID and secret keep their
            // defaults.
            if (result.has("name")) {
                variant.setName(result.getString("name"));
            }

            if (result.has("type")) {
                variant.setType(result.getString("type"));
            }

            if (result.has("variantID")) {
                variant.setVariantID(result.getString("variantID"));
            }

            if (result.has("secret")) {
                variant.setSecret(result.getString("secret"));
            }

            return variant;
        } catch (Throwable ex) {
            logger.error("deviceKeys fail!", ex);
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public Installation unregister(String usercode, String deviceToken, String variantId) {
        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            // The web route is used only when both the token and variantId are non-empty. Example:
            // token "abc" with an empty variantId gives "unregister/mobile/abc".
            final String endpoint = iPushGateway
                    .serviceBuilder(StringUtils.hasLength(deviceToken) && StringUtils.hasLength(variantId)
                            ? "unregister/web/" + deviceToken : "unregister/mobile/" + deviceToken);

            logger.debug("Execute {} service", endpoint);

            if (!StringUtils.hasLength(endpoint)) {
                return new Installation();
            }

            // variantId is the POST body.
            String data = iPushGateway.postRestfull(endpoint, variantId);

            logger.debug("Data of service executed: {} ", data);

            // JSONUtil.transfer maps the response text onto a new Installation; register uses the
            // same conversion.
            return (Installation) JSONUtil.transfer(data, Installation.class);
        } catch (Throwable ex) {
            logger.error("unregister fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public Installation register(String usercode, RegisterDTO dto, String fullname) {

        try {
            PushRestOperatorService iPushGateway = getContext(usercode);
            // The whole RegisterDTO is posted as the body to account/register, under usercode.
            final String endpoint = iPushGateway.serviceBuilder("account/register");

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.postRestfull(endpoint, dto);

            logger.debug("Data of service executed: {} ", data);

            return (Installation) JSONUtil.transfer(data, Installation.class);
        } catch (Throwable ex) {
            logger.error("register fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public String verifyMobile(String usercode, String variantId, String deviceToken) {

        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            // variantId is a path segment and deviceToken is the body.
            final String endpoint = iPushGateway.serviceBuilder("mobile/verify/" + variantId);

            logger.debug("Execute {} service", endpoint);

            // The raw response text is returned unchanged; nothing is parsed here.
            String data = iPushGateway.postRestfull(endpoint, deviceToken);

            logger.debug("Data of service executed: {} ", data);

            return data;
        } catch (Throwable ex) {
            logger.error("verifyMobile fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public String logoutMobile(String usercode) {
        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            // A plain GET; usercode, carried as the service's authorized user, is the only input.
            final String endpoint = iPushGateway.serviceBuilder("mobile/logout");

            logger.debug("Execute {} service", endpoint);

            return iPushGateway.getRestfull(endpoint);
        } catch (Throwable ex) {
            logger.error("logoutMobile fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public SearchDTO<Installation> accountDevices(String usercode) {
        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            final String endpoint = iPushGateway.serviceBuilder("account/devices");

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.getRestfull(endpoint);

            logger.debug("Data of service executed: {} ", data);

            // The response becomes a SearchDTO of Installation items. The same list conversion is
            // used below for groups, messages, friends and online tokens.
            return SearchDTOUtil.convert(data, Installation.class);
        } catch (Throwable ex) {
            logger.error("accountDevices fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public String updateDeviceToken(String usercode, String variantId, String deviceToken) {

        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            // The variantId goes in the path and deviceToken in the body.
            final String endpoint = iPushGateway.serviceBuilder("mobile/update/devicetoken/" + variantId);

            logger.debug("Execute {} service", endpoint);

            // Same call shape as verifyMobile; only the path prefix differs.
            String data = iPushGateway.postRestfull(endpoint, deviceToken);

            logger.debug("Data of service executed: {} ", data);

            return data;
        } catch (Throwable ex) {
            logger.error("updateDeviceToken fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public void updateProfile(String usercode, String fullname, String cellphone) {

        try {
            // The client account here is usercode, and only cellphone is posted.
            PushRestOperatorService iPushGateway = getContext(usercode);

            // The POST body is the cellphone string. The two-argument updateProfile in
            // PushMessageAPI passes "", and that empty body is still posted.
            final String endpoint = iPushGateway.serviceBuilder("update/profile");

            logger.debug("Execute {} service", endpoint);

            // The response is discarded, so success is known only by the absence of an exception.
            iPushGateway.postRestfull(endpoint, cellphone);

        } catch (Throwable ex) {
            logger.error("updateProfile fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public SearchDTO<GroupAddress> groupOperator(String username) {
        try {
            PushRestOperatorService iPushGateway = getContext(username);

            // A GET on "groups" under username; the result is parsed as a SearchDTO of
            // GroupAddress.
            final String endpoint = iPushGateway.serviceBuilder("groups");

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.getRestfull(endpoint);

            logger.debug("Data of service executed: {} ", data);

            return SearchDTOUtil.convert(data, GroupAddress.class);
        } catch (Throwable ex) {
            logger.error("groupOperator fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public GroupAddress groupOperator(String username, String groupName) {
        try {
            PushRestOperatorService iPushGateway = getContext(username);

            // This overload and the three-argument one post to the same group/<groupName> path and
            // differ only in the body: none here, the member list in the other. groupName is
            // appended as given, so "sales" gives ".../service/group/sales".
            final String endpoint = iPushGateway.serviceBuilder("group/" + groupName);

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.postRestfull(endpoint, null, null);

            logger.debug("Data of service executed: {} ", data);

            return (GroupAddress) JSONUtil.transfer(data, GroupAddress.class);
        } catch (Throwable ex) {
            logger.error("groupOperator fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public GroupAddress groupOperator(String username, String groupName, List<String> members) {
        try {
            PushRestOperatorService iPushGateway = getContext(username);

            final String endpoint = iPushGateway.serviceBuilder("group/" + groupName);

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.postRestfull(endpoint, members);

            logger.debug("Data of service executed: {} ", data);

            return (GroupAddress) JSONUtil.transfer(data, GroupAddress.class);
        } catch (Throwable ex) {
            logger.error("groupOperator fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public String createRoom(String usercode, ConferenceGroup group) {
        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            final String endpoint = iPushGateway.serviceBuilder("room");

            logger.debug("Execute {} service", endpoint);

            // The group is the POST body; the response is the room code.
            String data = iPushGateway.postRestfull(endpoint, group);

            logger.debug("Data of service executed: {} ", data);

            // The text is returned unchanged, so the "" result described in PushFactory comes
            // straight from the server.
            return data;
        } catch (Throwable ex) {
            logger.error("createRoom fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public ConferenceGroup loadRoom(String usercode, String code) {
        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            // The code starts with "#", so it is encoded as a path segment.
            final String endpoint = iPushGateway.serviceBuilder("room/" + URLEncoder.encode(code, "UTF-8"));

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.getRestfull(endpoint);

            logger.debug("Data of service executed: {} ", data);

            // A null or empty response gives null without parsing; any other text is mapped onto a
            // ConferenceGroup.
            return StringUtils.hasLength(data) ? (ConferenceGroup) JSONUtil.transfer(data, ConferenceGroup.class) : null;
        } catch (Throwable ex) {
            logger.error("loadRoom fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public SearchDTO<AckMessageImpl> queryMessage(String usercode, String senderID, int offset, int limit) {
        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            // The numbers are appended as decimal text. Example: senderID "u2", offset 20 and
            // limit 10 give ".../service/message/query/u2/20/10"; a null senderID becomes "null".
            final String endpoint = iPushGateway
                    .serviceBuilder("message/query/" + senderID + "/" + offset + "/" + limit);

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.getRestfull(endpoint);

            logger.debug("Data of service executed: {} ", data);

            return SearchDTOUtil.convert(data, AckMessageImpl.class);
        } catch (Throwable ex) {
            logger.error("queryMessage fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public SearchDTO<AckMessageImpl> unreadMessage(String usercode, String senderID) {

        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            // Same path shape as queryMessage but without paging: senderID "u2" gives
            // ".../service/message/unread/u2".
            final String endpoint = iPushGateway.serviceBuilder("message/unread/" + senderID);

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.getRestfull(endpoint);

            logger.debug("Data of service executed: {} ", data);

            return SearchDTOUtil.convert(data, AckMessageImpl.class);
        } catch (Throwable ex) {
            logger.error("unreadMessage fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public Map<String, Integer> unreadCount(String username) {

        try {
            PushRestOperatorService iPushGateway = getContext(username);

            final String endpoint = iPushGateway.serviceBuilder("message/count");

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.getRestfull(endpoint);

            logger.debug("Data of service executed: {} ", data);

            // The response is read as a JSON object into a Map; its keys and values come straight
            // from the server's reply.
            return (Map<String, Integer>) JSONUtil.transfer(data, Map.class);
        } catch (Throwable ex) {
            logger.error("unreadCount fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public String send(String accountID, String sessionID, AckMessageImpl message) {
        try {
            PushRestOperatorService iPushGateway = getContext(accountID);

            final String endpoint = iPushGateway.serviceBuilder("message/push");

            logger.debug("Execute {} service", endpoint);

            // The whole AckMessageImpl is the POST body to message/push, including the action and
            // msgID that PushMessageAPI adds.
            String data = iPushGateway.postRestfull(endpoint, message);

            logger.debug("Data of service executed: {} ", data);

            // The raw response text is returned, and PushMessageAPI hands it back to its own
            // callers.
            return data;
        } catch (Throwable ex) {
            logger.error("send fail!");
            throw new WebOSBOException(ex);
        }
    }

    /**
     * Get friends
     *
     * @param usercode
     * @return
     */
    @Override
    public SearchDTO<FriendDTO> queryFriends(String usercode) {
        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            // A GET on "friends" under usercode; each entry is parsed as a FriendDTO.
            final String endpoint = iPushGateway.serviceBuilder("friends");

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.getRestfull(endpoint);

            logger.debug("Data of service executed: {} ", data);

            return SearchDTOUtil.convert(data, FriendDTO.class);
        } catch (Throwable ex) {
            logger.error("queryFriends fail!");
            throw new WebOSBOException(ex);
        }
    }

    @Override
    public SearchDTO<TokenExpired> online(String usercode) {

        try {
            PushRestOperatorService iPushGateway = getContext(usercode);

            // A GET on "online" under usercode; each entry is parsed as a TokenExpired.
            final String endpoint = iPushGateway.serviceBuilder("online");

            logger.debug("Execute {} service", endpoint);

            String data = iPushGateway.getRestfull(endpoint);

            logger.debug("Data of service executed: {} ", data);

            return SearchDTOUtil.convert(data, TokenExpired.class);
        } catch (Throwable ex) {
            logger.error("online fail!");
            throw new WebOSBOException(ex);
        }
    }
}
