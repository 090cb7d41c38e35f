/*
 * Keeps per-user push-session records (usercode, deviceToken, deviceType, tokenID, vertx host and
 * port) in the "unified-token-lastaccess" collection of the UnifiedPushContext store, and answers
 * presence and cleanup requests against them. Each method builds a QueryImpl filter and hands it
 * to the inherited MagicContentBO count, load, query, distinct or remove calls. unregister is the
 * one path that also deletes device installations, removing them through InstallationBO first and
 * then the matching session records. init declares the compound indexes those filters rely on.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.data.RegisterDTO;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("UnifiedPushTokenExpiredBO")
public class TokenExpiredBO extends MagicContentBO<TokenExpired> implements BeanInitiateInvoke {

    /**
     * Used only by unregister, to delete device installations before the session records go.
     */
    @Inject
    private InstallationBO installBO;

    @Inject
    protected TokenExpiredBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "unified-token-lastaccess");
    }

    public Installation unregister(String userCode, RegisterDTO item) {
        // The targeted branch needs a device token plus either a device type or a variant ID;
        // without them the user's web installation is removed instead.
        if (StringUtils.hasLength(item.getDeviceToken()) && (StringUtils.hasLength(item.getDeviceType()) || StringUtils.hasLength(item.getVariantID()))) {
            Query query = new QueryImpl().field("usercode").equal(userCode);
            query.field("deviceToken").equal(item.getDeviceToken());
            // Device type wins when both are given; the variant ID is only the fallback filter.
            if (StringUtils.hasLength(item.getDeviceType())) {
                query.field("deviceType").equal(item.getDeviceType());
            } else {
                query.field("variantID").equal(item.getVariantID());
            }
            installBO.remove((QueryImpl) query);
            // When only a variant ID was given, deviceType is empty here, so removeByUser drops
            // every session of the user with this token, whatever its device type.
            this.removeByUser(userCode, item.getDeviceToken(), item.getDeviceType());

        } else {
            Installation installation = installBO.loadWebInstallation(userCode);
            if (installation != null) {
                installBO.remove(installation.getUuid());
                // The empty token makes removeByUser match on usercode and deviceType only, so all
                // of the user's sessions of that device type go.
                this.removeByUser(userCode, "", installation.getDeviceType());
            }
        }
        // The result is always a fresh Installation rather than the removed one, and it tells the
        // caller nothing about whether anything matched.
        return new Installation();
    }

    /**
     * Check is user online or not
     *
     * @param usercode
     * @param udid
     */
    public boolean userIsOnline(String usercode, String udid) {
        // Any failure while building or counting is reported as offline instead of being thrown.
        try {
            Query query = new QueryImpl().field("usercode").equal(usercode);
            query.field("deviceToken").equal(udid);
            return this.count((QueryImpl) query) > 0;
        } catch (Exception ex) {
            return false;
        }
    }

    public TokenExpired loadByUser(String usercode) {
        Query query = new QueryImpl().field("usercode").equal(usercode);
        // Filters on usercode alone, so a user with several sessions still yields just one record.
        return this.load((QueryImpl) query);
    }

    public SearchDTO<TokenExpired> userOnline(Collection<String> usercodes) {
        Query query = new QueryImpl().field("usercode").in(usercodes);
        return this.query((QueryImpl) query);
    }

    /**
     * A List argument binds to the List overload further down at compile time, so this one is
     * reached only with other collections such as a Set.
     */
    public List<String> queryTokens(Collection<String> usercodes) throws WebOSBOException {
        Query query = new QueryImpl().field("usercode").in(usercodes);
        // The result is the distinct usercode values among the matches, i.e. which of the given
        // users have at least one session, not token strings.
        return this.distinct("usercode", (QueryImpl) query);
    }

    /**
     *
     * Remove token records with the same host and port
     *
     * @param vertXHost
     * @param vertXPort
     */
    public void removeByHost(String vertXHost, int vertXPort) {
        try {
            Query query = new QueryImpl().field("vertxHost").equal(vertXHost);
            query.field("vertxPort").equal(vertXPort);
            // Errors are swallowed, so callers get no signal when this cleanup fails.
            remove((QueryImpl) query);
        } catch (Exception ex) {
            //ignore
        }

    }

    /**
     * Remove token records of the user, optionally narrowed by token and device type
     *
     * @param usercode
     * @param token
     * @param deviceType
     */
    public void removeByUser(String usercode, String token, String deviceType) {
        // Each non-empty argument narrows the filter; with token and deviceType both empty, every
        // record of the user is removed.
        Query query = new QueryImpl().field("usercode").equal(usercode);
        if (StringUtils.hasLength(deviceType)) {
            query.field("deviceType").equal(deviceType);
        }
        if (StringUtils.hasLength(token)) {
            query.field("deviceToken").equal(token);
        }
        this.remove((QueryImpl) query);
    }

    /**
     * Any record of the user counts as online; storage errors are reported as offline.
     */
    public boolean userIsOnline(String usercode) {
        try {
            return this.count(new QueryImpl().field("usercode").equal(usercode)) > 0;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Removes the user's MOBILE session, or with isPC every other one.
     */
    public void removeByUsercode(String usercode, boolean isPC) {
        Query query = new QueryImpl().field("usercode").equal(usercode);
        if (isPC) {
            // Matches every session whose tokenID differs from MOBILE.
            query.field("tokenID").notEqual("MOBILE");
        } else {
            query.field("tokenID").equal("MOBILE");
        }
        this.remove((QueryImpl) query);
    }

    /**
     * The sessions of the users, with only usercode and tokenID read.
     */
    public SearchDTO<TokenExpired> queryTokens(List<String> usercodes) throws WebOSBOException {
        // retrievedFields limits the loaded documents to usercode and tokenID, so other fields of
        // the results are not filled from storage.
        return this.query((QueryImpl) new QueryImpl().field("usercode").in(usercodes).retrievedFields(true, "usercode", "tokenID"));
    }

    @Override
    protected Class<TokenExpired> getClassConvetor() {
        return TokenExpired.class;
    }

    @Override
    public void init() {
        // usercode,tokenID backs removeByUsercode; usercode,deviceToken,deviceType backs
        // unregister, removeByUser and the two-argument userIsOnline; vertxHost,vertxPort backs
        // removeByHost.
        this.ensureIndex("usercode,tokenID,vertxHost");
        this.ensureIndex("usercode,deviceToken,deviceType");
        this.ensureIndex("vertxHost,vertxPort");
        this.ensureIndex("vertxHost,tokenID");
    }
}
