/*
 * Stores media server records in the "unified-media-server" collection and lists those whose
 * status is "OK". init indexes mediaUrl and status so that lookups and the status filter can use
 * an index.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.model.MediaServer;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("MediaServerBO")
public class MediaServerBO extends MagicContentBO<MediaServer> implements BeanInitiateInvoke {
    @Inject
    protected MediaServerBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "unified-media-server");
    }

    /**
     * Only an exact status of "OK" counts as running, so any other value, or a missing status,
     * leaves the server out.
     */
    public SearchDTO<MediaServer> running() throws WebOSBOException {
        return this.query((QueryImpl) new QueryImpl().field("status").equal("OK"));
    }

    @Override
    public void init() {
        ensureIndex("mediaUrl");
        ensureIndex("status");
    }

    @Override
    protected Class<MediaServer> getClassConvetor() {
        return MediaServer.class;
    }
}
