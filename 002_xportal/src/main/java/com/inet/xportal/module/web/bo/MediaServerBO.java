/*
 * Stores media server entries in the "unified-media-server" collection, indexed by URL and status.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.MediaServer;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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
	 * Returns only servers whose status equals "OK" exactly. No limit is set, so every matching
	 * entry is returned.
	 */
	public SearchDTO<MediaServer> running() throws WebOSBOException {
		return query(new QueryImpl().field("status").equal("OK"));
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
