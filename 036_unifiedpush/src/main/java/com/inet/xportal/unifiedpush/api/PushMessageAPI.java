package com.inet.xportal.unifiedpush.api;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.cloud.bo.ClientPairKeyBO;
import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.UnifiedPushConstant;
import com.inet.xportal.unifiedpush.bf.UnifiedPushConfigBF;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.SecurityUtil;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("UnifiedPushMessageAPI")
public class PushMessageAPI {

    private static final Logger logger = LoggerFactory.getLogger(PushMessageAPI.class);

    /**
     * Same as the three-argument form, with an empty cellphone.
     */
    public String updateProfile(final String usercode, final String fullname) {
        return updateProfile(usercode, fullname, "");
    }

    public String updateProfile(final String usercode, final String fullname, String cellphone) {

        // When chatProfileUpdate is off, nothing is sent but the result is still "SUCCESS". With
        // PushRestFactoryBO, a failing call throws WebOSBOException instead of changing the
        // result.
        if (ConfigureLoader.INSTANCE.chatProfileUpdate()) {
            PushFactoryManager.INSTANCE.service().updateProfile(usercode, fullname, cellphone);
        }
        return "SUCCESS";
    }

    public String todo(AckMessageImpl message) {

        String accountID = SecurityUtil.getPrincipal();
        String sessionID = SecurityUtil.logginSession();
        // put replaces any action already in the map, so a message reused after notify is
        // re-marked as a to-do.
        message.getMessage().put(UnifiedPushConstant.ACTION_ATTRIBUTE, UnifiedPushConstant.TODO_MODE);
        return pushMessage(message, accountID, sessionID);
    }

    /**
     * Marks the message as a to-do, then sends it with the OAuth session stored for accountID.
     */
    public String todo(AckMessageImpl message, String accountID) {

        message.getMessage().put(UnifiedPushConstant.ACTION_ATTRIBUTE, UnifiedPushConstant.TODO_MODE);
        return pushMessage(message, accountID);
    }

    public String notify(AckMessageImpl message) {

        String accountID = SecurityUtil.getPrincipal();
        String sessionID = SecurityUtil.logginSession();
        return notify(message, accountID, sessionID);
    }

    public String notify(AckMessageImpl message, String accountID) {

        message.getMessage().put(UnifiedPushConstant.ACTION_ATTRIBUTE, UnifiedPushConstant.NOTIFY_MODE);
        return pushMessage(message, accountID);
    }

    public String notify(AckMessageImpl message, String accountID, String sessionID) {

        message.getMessage().put(UnifiedPushConstant.ACTION_ATTRIBUTE, UnifiedPushConstant.NOTIFY_MODE);
        return pushMessage(message, accountID, sessionID);
    }

    public String pushMessage(AckMessageImpl message) {

        String accountID = SecurityUtil.getPrincipal();
        String sessionID = SecurityUtil.logginSession();
        return pushMessage(message, accountID, sessionID);
    }

    /**
     * Finds the session through the configured client application and the stored OAuth pair key
     * for accountID. If any piece is missing, the result is "FAIL" and the server is never called.
     */
    public String pushMessage(AckMessageImpl message, String accountID) {

        // Fall back to the sender when no accountID is given
        if (!StringUtils.hasLength(accountID)) {
            accountID = message.getSender();
        }

        logger.debug("pushMessage with {} account {}", accountID);

        // Both an account and at least one alias are needed; a null or empty alias list returns
        // "FAIL" before any lookup.
        if (!StringUtils.hasLength(accountID) || CollectionUtils.isEmpty(message.getAlias())) {

            return "FAIL";
        }

        // getAppContext gives [domain, firmshare]; the length check guards the two indexes read
        // below.
        String[] vals = WebContext.INSTANCE.cache().getBean(UnifiedPushConfigBF.class).getAppContext();
        logger.debug("pushMessage with context {}", vals);

        if (vals == null || vals.length != 2) {
            return "FAIL";
        }

        ClientApplicationBO applicationBO = WebContext.INSTANCE.cache().getBean(ClientApplicationBO.class);
        // The arguments are passed in reverse order of the array: firmshare first, then domain.
        ClientApplication application = applicationBO.existedApplication(vals[1], vals[0]);

        logger.debug("pushMessage with client {}", application);

        if (application == null) {

            return "FAIL";
        }

        ClientPairKeyBO keyBO = WebContext.INSTANCE.cache().getBean(ClientPairKeyBO.class);
        // The key is found by the application's uuid together with the account, so each account
        // needs its own stored key for this application.
        ClientPairKey key = keyBO.loadByClientID(application.getUuid(), accountID);

        logger.debug("pushMessage with oauth key {}", key);

        if (key == null) {
            return "FAIL";
        }

        return pushMessage(message, accountID, key.getSessionID());
    }

    public String pushMessage(AckMessageImpl message, String accountID, String sessionID) {

        // msgID is filled from the uuid only when it is absent. Example: uuid "m1" with no msgID
        // adds msgID "m1". An existing msgID is kept, and an empty uuid adds nothing.
        if (StringUtils.hasLength(message.getUuid()) && !message.getMessage().containsKey("msgID")) {
            message.getMessage().put("msgID", message.getUuid());
        }

        // The server's raw response string is returned as is.
        return PushFactoryManager.INSTANCE.service().send(accountID, sessionID, message);
    }
}
