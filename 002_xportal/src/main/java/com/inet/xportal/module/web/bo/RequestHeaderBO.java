/*
 * Keeps one record per username of the client's host address, user agent and a timer value, and
 * later checks a request against that record exactly once. headerStore first purges records whose
 * timer falls before the expiry cut-off, then writes the address, agent and timer onto the record
 * matching the username. headerMatched loads that record and deletes it before comparing, so each
 * stored record can satisfy at most one check. init indexes the three fields these queries filter
 * on.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.RequestHeader;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("RequestHeaderBO")
public class RequestHeaderBO extends MagicContentBO<RequestHeader> implements BeanInitiateInvoke{

    protected static final Logger logger = LoggerFactory.getLogger(RequestHeaderBO.class);
    
    @Inject
    public RequestHeaderBO(@ContentContext(context="CloudMngm")MagicContentBF bf) {
        super(bf,"cloudms-request-header");
    }
    
    public void headerStore(String username,long timer,String hostAddress,String hostAgent){
        // Purging first keeps stale entries from piling up, since a record is otherwise removed
        // only when headerMatched reads it.
        expiredRemove();
        Query query = new QueryImpl().field("username").equal(username);
        super.update((UpdateImpl<JSONDB>) new UpdateImpl().set("hostAddress", hostAddress).set("hostAgent", hostAgent).set("timer",timer), (QueryImpl<JSONDB>) query, true, false);
    }
    
    public boolean headerMatched(String username,long curr,String hostAddress,String hostAgent){
        RequestHeader requestHeader = loadByUser(username);
        if(requestHeader == null){
            logger.debug("headerMatched {} fail!", username);
            return false;
        }
        // Deleting before the comparison makes the record single-use: a later call for the same
        // user fails until headerStore runs again, whether this check passes or not.
        super.remove(requestHeader.getUuid());
        logger.debug("headerMatched host {} and agent {}",requestHeader.getHostAddress(),requestHeader.getHostAgent());
        if(!(requestHeader.getHostAddress().equals(hostAddress) && requestHeader.getHostAgent().equals(hostAgent))){
            // A mismatch also drops every record stored under the caller's address, not just this
            // user's.
            removeByAddress(hostAddress);
            return false;
        }
        logger.debug("Time {} is expired {}",requestHeader.getTimer(),curr);
        // The stored timer acts as a deadline: timer 5000 with curr 4999 returns true, while curr
        // 5000 returns false.
        return requestHeader.getTimer() > curr;
    }
    
    public void removeByAddress(String hostAddress) throws WebOSBOException{
        super.remove(new QueryImpl().field("hostAddress").equal(hostAddress));
    }
    
    public RequestHeader loadByUser(String username) throws WebOSBOException{
        return super.load(new QueryImpl().field("username").equal(username));    
    }
    
    public void expiredRemove() throws WebOSBOException{
        // The cut-off is now minus the configured SSO token expiry, in the units of
        // currentTimeMillis; with now 10000 and expiry 3000, records with timer below 7000 are
        // removed.
        super.remove((QueryImpl)new QueryImpl().field("timer").lessThan(System.currentTimeMillis() - ConfigureLoader.INSTANCE.ssoTokenExpired()));    
    }

    @Override
    protected Class<RequestHeader> getClassConvetor() {
        return RequestHeader.class;
    }

    @Override
    public void init() {
        ensureIndex("username");
        ensureIndex("hostAddress");
        ensureIndex("timer");
    }

}
