/*
 * Tracks, per user and web context, whether access is trackable and which page was last visited on
 * each device, in icloudplatform-lastaccess. updateAccess and urlAccess write and read the page
 * URI keyed by web context, username and device. updateTrackable and trackable set and test the
 * trackable flag. recentlyAccess lists a user's records across several web contexts, and the three
 * indexes in init match these query shapes.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.UserLastAccess;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * For every webcontext access, track store object of user access
 *
 */
@Named("UserLastAccessBO")
public class UserLastAccessBO extends MagicContentBO<UserLastAccess> implements BeanInitiateInvoke {
    /**
     * Build with data of BFactory in your context
     *
     * @param bf
     */
    @Inject
    protected UserLastAccessBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-lastaccess");
    }

    public SearchDTO<UserLastAccess> recentlyAccess(String username, Collection<String> webContexts) {
        // Matches records of the username whose webContext is any member of the given collection.
        return query((QueryImpl) (Query) ((Query) new QueryImpl().field("webContext").in(webContexts)).field("username").equal(username));
    }

    //track user access function
    public void updateTrackable(String username, String webContext, boolean trackable) {
        Query query = (Query) ((Query) new QueryImpl().field("webContext").equal(webContext)).field("username").equal(username);
        // The flag is set on every record matching the query, one per device; with no record, one
        // is added with only the flag and the match query.
        super.update((UpdateImpl) new UpdateImpl().set("trackable", trackable), (QueryImpl) query, true, true);
    }

    public boolean trackable(String username) {
        // True if any record of the user, in any web context or on any device, has trackable set
        // to true.
        return super.count((QueryImpl) (Query) ((Query) new QueryImpl().field("username").equal(username)).field("trackable").equal(true)) > 0;
    }

    public void updateAccess(String username, String webContext, String pageUri, String device) {
        Query query = (Query) ((Query) ((Query) new QueryImpl().field("webContext").equal(webContext)).field("username").equal(username)).field("device").equal(device);
        // Uses the same flags as updateTrackable, but keys on device as well, so each device keeps
        // its own page URI and a record is added when none matches.
        super.update((UpdateImpl) new UpdateImpl().set("pageUri", pageUri), (QueryImpl) query, true, true);
    }

    public String urlAccess(String username, String webContext, String device) {
        Query query = (Query) ((Query) ((Query) new QueryImpl().field("webContext").equal(webContext)).field("username").equal(username)).field("device").equal(device);
        UserLastAccess ave = super.load((QueryImpl) query);
        // Returns an empty string, not null, when no record matches the three keys.
        return ave != null ? ave.getPageUri() : "";
    }

    @Override
    public void init() {
        this.ensureIndex("username,trackable");
        this.ensureIndex("username,webContext");
        this.ensureIndex("username,webContext,device");
    }

    @Override
    protected Class<UserLastAccess> getClassConvetor() {
        return UserLastAccess.class;
    }
}
