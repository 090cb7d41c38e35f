/*
 * Lets one shared MagicFileServerBF serve files for different file-server settings by
 * reconfiguring it from a FileServerBase before each use. load pushes the descriptor's config and
 * replication into the facade, then loads the descriptor's content ID under its magic, with both
 * steps done while holding the facade's lock.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicFileServerBF;
import com.inet.xportal.nosql.web.data.FileServerBase;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONDB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MagicFileAbstraction {
	private static final Logger logger = LoggerFactory.getLogger(MagicFileAbstraction.class);
	protected final MagicFileServerBF businessFacade;
	protected MagicFileAbstraction(final MagicFileServerBF businessFacade) {
		this.businessFacade = businessFacade;
	}

	/**
	 * Mutates the shared facade, so the returned object is set up for qcFiles only until the next
	 * reconfiguration; qcFiles is dereferenced, so it must not be null.
	 */
	protected final MagicFileServerBF getBusinessFacade(final FileServerBase qcFiles) {
		logger.debug("Configure: {}", qcFiles.getConfig());
		businessFacade.setConfig(qcFiles.getConfig(), qcFiles.getReplication());
		return businessFacade;
	}
	public JSONDB load(final FileServerBase qcFiles) throws WebOSBOException {
		try {
			// Keeps setConfig and load together, so another load on the same facade cannot
			// reconfigure it between the two steps.
			synchronized (businessFacade) {
				return getBusinessFacade(qcFiles).load(qcFiles.getMagic(), qcFiles.getContentID());
			}
		} catch (Throwable e) {
			throw new WebOSBOException(e);
		}
	}
}
