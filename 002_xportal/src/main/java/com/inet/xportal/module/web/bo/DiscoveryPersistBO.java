/*
 * Keeps CallbackPersist records in the "discovery-persist" collection, looked up by their synchkey
 * field. add checks for a stored record with the same synchkey before inserting, so repeated adds
 * for one key reuse a single record. loadByKey and removeByKey query that same field, and init
 * indexes it so these lookups and the duplicate check can use an index.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.CallbackPersist;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

import com.inet.xportal.xdb.persistence.JSONDB;
/**
 * The type Discovery persist bo.
 */
@Named("DiscoveryPersistBO")
public class DiscoveryPersistBO extends MagicContentBO<CallbackPersist> implements BeanInitiateInvoke {

    /**
     * Instantiates a new Discovery persist bo.
     *
     * @param bf the bf
     */
    @Inject
    public DiscoveryPersistBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "discovery-persist");
    }

    @Override
    public String add(CallbackPersist object) throws WebOSBOException {
        // The lookup runs before any insert; a match means no new record is created for this key.
        CallbackPersist existing = loadByKey(object.getSynchkey());
        if (existing != null) {
            // Only a non-empty statePath overwrites the stored one; a null or empty value keeps
            // the existing state and skips the write entirely.
            if (StringUtils.hasLength(object.getStatePath())) {
                existing.setStatePath(object.getStatePath());
                super.update(existing.getUuid(), existing);
            }
            // The stored uuid is returned whether or not an update happened, so callers get the
            // same id for the same key.
            return existing.getUuid();
        }
        return super.add(object);
    }

    /**
     * Load by key callback persist.
     *
     * @param syncKey the sync key
     * @return the callback persist
     */
    public CallbackPersist loadByKey(String syncKey) {
        Query query = new QueryImpl<>().field("synchkey").equal(syncKey);
        // A null result from this load is what add treats as "no record for this key yet".
        return super.load((QueryImpl<JSONDB>) query);
    }

    /**
     * Remove by key.
     *
     * @param syncKey the sync key
     */
    public void removeByKey(String syncKey) {
        Query<?> query = new QueryImpl<>().field("synchkey").equal(syncKey);
        // Uses the same synchkey match as loadByKey.
        super.remove((QueryImpl<JSONDB>) query);
    }

    @Override
    protected Class<CallbackPersist> getClassConvetor() {
        // Tells the base class which type to map stored documents into.
        return CallbackPersist.class;
    }

    @Override
    public void init() {
        ensureIndex("synchkey");
    }
}
