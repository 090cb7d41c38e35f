package com.inet.xportal.unifiedpush.api;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.data.FriendDTO;
import com.inet.xportal.unifiedpush.data.RegisterDTO;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.unifiedpush.model.GroupAddress;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.module.web.model.Variant;

import java.util.List;
import java.util.Map;

/**
 * Operations against the push server, keyed by the owner account passed as usercode.
 * PushRestFactoryBO implements each one as a REST call and wraps any failure in WebOSBOException.
 */
public interface PushFactory {

    /**
     * Mobile device
     *
     * @param platform
     * @return
     */
    public Variant deviceKeys(String platform);

    /**
     * In PushRestFactoryBO, deviceToken is used as the token in the path. A non-empty token plus a
     * non-empty variantId selects the web route; otherwise the mobile route is used.
     */
    public Installation unregister(String usercode, String deviceToken, String variantId);

    public Installation register(String usercode, RegisterDTO dto, String fullname);

    public String verifyMobile(String usercode, String variantId, String deviceToken);

    public String logoutMobile(String usercode);

    public SearchDTO<Installation> accountDevices(String usercode);

    /**
     *
     * @param usercode owner
     * @param variantId
     * @return
     */
    public String updateDeviceToken(String usercode, String variantId, String deviceToken);

    /**
     *
     * @param usercode
     * @param fullname
     * @param cellphone
     */
    public void updateProfile(String usercode, String fullname, String cellphone);

    // ********************************Group operator ******************************//
    public SearchDTO<GroupAddress> groupOperator(String username);

    /**
     * Overloads: without a group name the groups are listed, with a name alone nothing is posted,
     * and with members the list is posted.
     */
    public GroupAddress groupOperator(String username, String groupName);

    public GroupAddress groupOperator(String username, String groupName, List<String> members);

    /**
     * Stores the room owned by usercode and returns its code, or "" when the code is taken.
     */
    public String createRoom(String usercode, ConferenceGroup group);

    /**
     * The room with the code, when usercode is one of its members; otherwise null.
     */
    public ConferenceGroup loadRoom(String usercode, String code);

    // ******************************* Message operator ***************//
    public SearchDTO<AckMessageImpl> unreadMessage(String usercode, String senderID);

    /**
     * One page of the stored messages from senderID to usercode, newest first; nothing is removed.
     */
    public SearchDTO<AckMessageImpl> queryMessage(String usercode, String senderID, int offset, int limit);

    public Map<String, Integer> unreadCount(String username);

    /**
     * Returns the raw response text from the server.
     */
    public String send(String accountID, String sessionID, AckMessageImpl message);

    /**
     * Retrieve the list of friends on push server
     *
     * @param usercode
     * @return
     */
    public SearchDTO<FriendDTO> queryFriends(String usercode);

    public SearchDTO<TokenExpired> online(String usercode);
}
