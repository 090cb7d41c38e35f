/*
 * Tracks which hosts hold a socket session for each username, keeping records in the
 * cloud-socket-scale collection keyed by username and host IPv4 address so the system can run on
 * several hosts. register and unregister add or drop the record for the current host. verify asks
 * whether a user is registered on another host, and hostsMember groups host addresses by user.
 */
package com.inet.xportal.thesis.socket.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.model.CloudSocketScale;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * <p>CloudSocketScaleBO</p>
 *
 */
@Named("CloudSocketScaleBO")
public class CloudSocketScaleBO extends MagicContentBO<CloudSocketScale> implements BeanInitiateInvoke {

    @Inject
    protected CloudSocketScaleBO(@ContentContext(context = "CloudThesis")MagicContentBF bf) {
        super(bf, "cloud-socket-scale");
    }

    /**
     * Register an Host address that has this account's session.
     * It's to make sure that system is easy scaling while multi host be deployment
     * @param username
     */
    public void register(String username) {
        // The query matches this user on this host only. Calling register again for the same user
        // on the same host therefore targets the same record and refreshes time to the current
        // milliseconds.
        Query query = new QueryImpl().field("username").equal(username).field("hostAddress").equal(NetworkUtil.getIP4Address());
        super.update(
                (UpdateImpl) new UpdateImpl()
                        .set("time", System.currentTimeMillis())
        , (QueryImpl) query, true);
    }

    /**
     * Remove a host memory registered in cluster
     * @param username
     */
    public void unregister(String username) {
        super.remove(new QueryImpl().field("username").equal(username).field("hostAddress").equal(NetworkUtil.getIP4Address()));
    }

    /**
     * Check a message socket delivery matched with this user whether or not
     * @param username
     * @return true if it matched, and otherwise.
     */
    public boolean verify(String username) {
        // Only records on other hosts are counted, so a user registered solely on this host gives
        // false.
        long count = super.count(new QueryImpl().field("username").equal(username).field("hostAddress").notEqual(NetworkUtil.getIP4Address()));
        return count > 0;
    }

    public Map<String, List<String>> hostsMember(final List<String> users) {
        // Users with no records are absent from the map, and each record appends its host. For
        // example, user u1 with records on hosts A and B gives u1 mapped to [A, B], and no matches
        // give an empty map.
        Map<String, List<String>> guests = new HashMap<>();
        SearchDTO<CloudSocketScale> scales = super.query(new QueryImpl().field("username").in(users));
        if (scales != null && scales.getTotal() > 0) {
            for (CloudSocketScale scale : scales.getItems()) {
                if (!guests.containsKey(scale.getUsername())) {
                    guests.put(scale.getUsername(), new ArrayList<>());
                }
                guests.get(scale.getUsername()).add(scale.getHostAddress());
            }
        }
        return guests;
    }

    @Override
    public void init() {
        // The single-field index and the compound index back the username lookups and the
        // username-plus-hostAddress queries above.
        ensureIndex("username");
        ensureIndex("username,hostAddress");
    }

    @Override
    protected Class<CloudSocketScale> getClassConvetor() {
        return CloudSocketScale.class;
    }
}
